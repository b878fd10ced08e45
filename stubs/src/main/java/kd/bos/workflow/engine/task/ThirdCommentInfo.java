// Stand-in for the Kingdee platform type kd.bos.workflow.engine.task.ThirdCommentInfo: an approval record of a third-party system (here the SSC) shown in the workflow.
package kd.bos.workflow.engine.task;

/**
 * Plain holder of a third-party approval record; Workflow.saveTrdComment writes all ten fields to
 * a wf_trdhicomment row keyed by the id. The audit time is a primitive long, so an unset one reads
 * as 0, while the ids stay null.
 */
public class ThirdCommentInfo {

    private Long id;
    private Long taskId;
    private Long userId;
    private long auditTime;
    private String sourceSystem;
    private String auditMesssage;
    private String subactivityName;
    private String resultName;
    private String resultNumber;
    private String decisiontype;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public long getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(long auditTime) {
        this.auditTime = auditTime;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(String sourceSystem) {
        this.sourceSystem = sourceSystem;
    }

    public String getAuditMesssage() {
        return auditMesssage;
    }

    public void setAuditMesssage(String auditMesssage) {
        this.auditMesssage = auditMesssage;
    }

    public String getSubactivityName() {
        return subactivityName;
    }

    public void setSubactivityName(String subactivityName) {
        this.subactivityName = subactivityName;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public String getResultNumber() {
        return resultNumber;
    }

    public void setResultNumber(String resultNumber) {
        this.resultNumber = resultNumber;
    }

    public String getDecisiontype() {
        return decisiontype;
    }

    public void setDecisiontype(String decisiontype) {
        this.decisiontype = decisiontype;
    }
}
