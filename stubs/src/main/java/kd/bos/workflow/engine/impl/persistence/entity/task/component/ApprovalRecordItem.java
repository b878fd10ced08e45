// Stand-in for the Kingdee platform type kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem: one line of a workflow's approval record.
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

/**
 * Plain holder for one line of an approval record: each setter only stores its value, with no
 * check or conversion, and this stub offers getters for every field except the activity id and the
 * time.
 */
public class ApprovalRecordItem implements IApprovalRecordItem {

    private String activityId;
    private String activityName;
    private String time;
    private String nodeType;
    private String result;
    private String taskId;
    private String currentUserId;
    private String assignee;
    private String avatar;
    private String message;


    @Override
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    @Override
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }


    @Override
    public void setTime(String time) {
        this.time = time;
    }

    public String getNodeType() {
        return nodeType;
    }

    @Override
    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void setResult(String result) {
        this.result = result;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    @Override
    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getAssignee() {
        return assignee;
    }

    @Override
    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }
}
