// Stand-in for the Kingdee platform type kd.bos.workflow.engine.task.Comment: a comment written on a workflow task.
package kd.bos.workflow.engine.task;

import java.util.Date;

/**
 * Plain holder of a task comment's six fields; Workflow.addComment copies each of them, unchecked,
 * into a new wf_comment row.
 */
public class Comment {

    private Long taskId;
    private Long userId;
    private Date time;
    private String message;
    private String activityName;
    private String resultName;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }
}
