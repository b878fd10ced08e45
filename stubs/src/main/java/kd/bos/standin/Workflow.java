// Stand-in machinery (no platform counterpart of this name): the workflow engine, keeping its tasks, comments and third-party approval records in the store.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.ThirdCommentInfo;

/**
 * Tasks are rows of wf_task, comments rows of wf_comment, third-party approval records rows of wf_trdhicomment
 * (keyed by the id the caller gives), process elements rows of wf_flowelement.
 */
public class Workflow implements IWorkflowService {

    @Override
    public Comment createNewComment() {
        return new Comment();
    }

    @Override
    public void addComment(Comment comment) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("wf_comment");
        row.set("taskid", comment.getTaskId());
        row.set("userid", comment.getUserId());
        row.set("time", comment.getTime());
        row.set("message", comment.getMessage());
        row.set("activityname", comment.getActivityName());
        row.set("resultname", comment.getResultName());
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    @Override
    public TaskInfo findTaskById(Long taskId) {
        DynamicObject row = task(taskId);
        if (row == null) {
            return null;
        }
        TaskInfo info = new TaskInfo();
        info.setId(taskId);
        info.setHandleState(row.getString("handlestate"));
        info.setName(row.getString("name"));
        return info;
    }

    @Override
    public void updateTaskInfoAndParticipant(TaskInfo taskInfo, List<Long> userIds) {
        DynamicObject row = required(taskInfo.getId());
        row.set("handlestate", taskInfo.getHandleState());
        row.set("name", taskInfo.getName());
        row.set("participant", userIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /** Writes the record under its id: a new row, or the row of that id overwritten. */
    public static void saveTrdComment(ThirdCommentInfo comment) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("wf_trdhicomment");
        row.set("id", comment.getId());
        row.set("taskid", comment.getTaskId());
        row.set("userid", comment.getUserId());
        row.set("audittime", comment.getAuditTime());
        row.set("sourcesystem", comment.getSourceSystem());
        row.set("auditmessage", comment.getAuditMesssage());
        row.set("subactivityname", comment.getSubactivityName());
        row.set("resultname", comment.getResultName());
        row.set("resultnumber", comment.getResultNumber());
        row.set("decisiontype", comment.getDecisiontype());
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /**
     * Completes the task with the user's decision; a missing or already completed task is refused. A dynamic
     * rejection (variables dynType "dynReject") keeps the node it sends the process back to (nextNodeId).
     */
    public static void completeTask(Long taskId, Long userId, String decision, String message, Map<String, Object> variables) {
        DynamicObject row = required(taskId);
        if (row.getBoolean("completed")) {
            throw new KDException(new ErrorCode("bos.wf.task.taskCompleted", "The workflow task " + taskId + " is already completed."));
        }
        row.set("completed", true);
        row.set("userid", userId);
        row.set("decision", decision);
        row.set("message", message);
        if ("dynReject".equals(variables.get("dynType"))) {
            row.set("nextnodeid", variables.get("nextNodeId"));
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    public static List<WFFlowElement> elements(Long processDefinitionId) {
        List<WFFlowElement> elements = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("wf_flowelement", "type",
                new QFilter[] {new QFilter("procdefid", "=", processDefinitionId)})) {
            WFFlowElement element = new WFFlowElement();
            element.setType(row.getString("type"));
            elements.add(element);
        }
        return elements;
    }

    private static DynamicObject task(Long taskId) {
        return taskId == null ? null : BusinessDataServiceHelper.loadSingle(taskId, "wf_task");
    }

    private static DynamicObject required(Long taskId) {
        DynamicObject row = task(taskId);
        if (row == null) {
            throw new KDException(new ErrorCode("bos.wf.task.taskNotExist", "No workflow task " + taskId + "."));
        }
        return row;
    }
}
