// Stand-in for the Kingdee platform type kd.bos.servicehelper.workflow.WorkflowServiceHelper: the workflow engine's helpers.
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.Map;

import kd.bos.standin.Workflow;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.task.ThirdCommentInfo;

public class WorkflowServiceHelper {

    public static ThirdCommentInfo createNewTrdComment() {
        return new ThirdCommentInfo();
    }

    public static void addTrdComment(ThirdCommentInfo comment) {
        Workflow.saveTrdComment(comment);
    }

    public static void updateTrdComment(ThirdCommentInfo comment) {
        Workflow.saveTrdComment(comment);
    }

    public static void completeTask(Long taskId, Long userId, String decisionNumber, String message,
            Map<String, Object> variables) {
        Workflow.completeTask(taskId, userId, decisionNumber, message, variables);
    }

    public static List<WFFlowElement> getProcElementsByProcDefId(Long processDefinitionId) {
        return Workflow.elements(processDefinitionId);
    }
}
