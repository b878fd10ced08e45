/*
 * Mutable bean for one approval record of a multi-level task node. It holds the ids, the approval
 * message, the handling date and the handler, plus the task type and approval state as display
 * names. Fields start as null until they are set.
 */
package kd.ssc.task.dto;

import java.util.Date;

/**
 * 多级任务节点的一条审批记录
 */
public class AuditRecordDTO {
    /**业务单据ID*/
    private Long billId;
    /**任务ID*/
    private Long taskId;
    /**工作流任务ID*/
    private Long workflowId;
    /**审批意见*/
    private String auditMsg;
    /**处理日期*/
    private Date dealDate;
    /**处理人*/
    private Long person;
    /**任务类型名称*/
    private String taskType;
    /**审批状态名称*/
    private String taskState;

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Long workflowId) {
        this.workflowId = workflowId;
    }

    public String getAuditMsg() {
        return auditMsg;
    }

    public void setAuditMsg(String auditMsg) {
        this.auditMsg = auditMsg;
    }

    public Date getDealDate() {
        return dealDate;
    }

    /**
     * The Date object passed in is stored as is, so later changes to it show through getDealDate.
     */
    public void setDealDate(Date dealDate) {
        this.dealDate = dealDate;
    }

    public Long getPerson() {
        return person;
    }

    /**
     * The handler is held as a numeric id, not as a user object.
     */
    public void setPerson(Long person) {
        this.person = person;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * Holds a name string, not a task type object or id; the same applies to taskState.
     */
    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }
}
