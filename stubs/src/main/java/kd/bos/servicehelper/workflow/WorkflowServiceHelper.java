// Stand-in for the Kingdee platform type kd.bos.servicehelper.workflow.WorkflowServiceHelper: the workflow engine's helpers.
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.task.ThirdCommentInfo;

public class WorkflowServiceHelper {

    public static ThirdCommentInfo createNewTrdComment() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static void addTrdComment(ThirdCommentInfo comment) {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static void updateTrdComment(ThirdCommentInfo comment) {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static void completeTask(Long taskId, Long userId, String decisionNumber, String message,
            Map<String, Object> variables) {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static List<WFFlowElement> getProcElementsByProcDefId(Long processDefinitionId) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
