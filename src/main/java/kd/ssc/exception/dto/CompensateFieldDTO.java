/*
 * Bundles the retry time, retry count and compensation status to write back onto an exception
 * record after a compensation attempt. The notify fields have getters but no constructor argument
 * or setter, so they stay null.
 */
package kd.ssc.exception.dto;

import java.util.Date;

/**
 * 补偿后要更新到异常记录上的字段
 */
public class CompensateFieldDTO {
    private Date retryTime;
    private Integer retryCounts;
    private String compensateStatus;
    private Integer isNotified;
    private String notifyType;
    private String notifyMember;

    /**
     * retryCounts arrives as an int and is boxed, so unlike the notify fields it is never null.
     */
    public CompensateFieldDTO(Date retryTime, int retryCounts, String compensateStatus) {
        this.retryTime = retryTime;
        this.retryCounts = retryCounts;
        this.compensateStatus = compensateStatus;
    }

    public Date getRetryTime() {
        return retryTime;
    }

    public Integer getRetryCounts() {
        return retryCounts;
    }

    public String getCompensateStatus() {
        return compensateStatus;
    }

    public Integer getIsNotified() {
        return isNotified;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public String getNotifyMember() {
        return notifyMember;
    }

    @Override
    public String toString() {
        return "CompensateFieldDTO{retryTime=" + retryTime + ", retryCounts=" + retryCounts
                + ", compensateStatus=" + compensateStatus + ", isNotified=" + isNotified
                + ", notifyType=" + notifyType + ", notifyMember=" + notifyMember + '}';
    }
}
