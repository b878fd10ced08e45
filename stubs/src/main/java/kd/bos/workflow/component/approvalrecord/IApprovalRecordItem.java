// Stand-in for the Kingdee platform type kd.bos.workflow.component.approvalrecord.IApprovalRecordItem: one line of a workflow's approval record.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {

    void setActivityId(String activityId);

    void setActivityName(String activityName);

    void setTime(String time);

    void setNodeType(String nodeType);

    void setResult(String result);

    void setTaskId(String taskId);

    void setCurrentUserId(String currentUserId);

    void setAssignee(String assignee);

    void setAvatar(String avatar);

    void setMessage(String message);
}
