/*
 * Carries one bill's exception details under one monitoring scenario, plus the monitor records
 * gathered for it, to SSCTraceInfos.saveTranceInfo, which writes them into the ssc_exception
 * ledger. Fields can be set only through the nested Builder, because the class declares no
 * setters.
 */
package kd.ssc.monitor.pojo;

import java.util.Date;
import java.util.List;

/**
 * 异常台账信息：一张单据在一个监控场景下的异常及其监控记录
 */
public class SSCTraceInfo {
    private long billId;
    private long billType;
    /**
     * Boxed so it can hold the null that ScenarioLocator.findScenario returns when no known method
     * is on the stack. The other ids are primitives and read 0 when the builder never sets them.
     */
    private Long scenario;
    private long taskTypeId;
    private Date latestTime;
    private String billNo;
    private String retry;
    private long ssc;
    private long taskId;
    private String bizAttribute;
    /**
     * Held by reference, not copied. saveTranceInfo iterates it directly, so it must be non-null
     * before saving. An empty list updates the ledger row without adding a record.
     */
    private List<MonitorRecord> monitorRecordList;

    public static Builder builder() {
        return new Builder();
    }

    public long getBillId() {
        return billId;
    }

    public long getBillType() {
        return billType;
    }

    public Long getScenario() {
        return scenario;
    }

    public long getTaskTypeId() {
        return taskTypeId;
    }

    public Date getLatestTime() {
        return latestTime;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getRetry() {
        return retry;
    }

    public long getSsc() {
        return ssc;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getBizAttribute() {
        return bizAttribute;
    }

    public List<MonitorRecord> getMonitorRecordList() {
        return monitorRecordList;
    }

    public static class Builder {
        /**
         * Every setter writes straight into this single instance, and build returns that same
         * object. Setter calls made after build change the object already handed out.
         */
        private final SSCTraceInfo info = new SSCTraceInfo();

        public Builder billId(long billId) {
            info.billId = billId;
            return this;
        }

        public Builder billType(long billType) {
            info.billType = billType;
            return this;
        }

        public Builder scenario(Long scenario) {
            info.scenario = scenario;
            return this;
        }

        public Builder taskTypeId(long taskTypeId) {
            info.taskTypeId = taskTypeId;
            return this;
        }

        public Builder latestTime(Date latestTime) {
            info.latestTime = latestTime;
            return this;
        }

        public Builder billNo(String billNo) {
            info.billNo = billNo;
            return this;
        }

        public Builder retry(String retry) {
            info.retry = retry;
            return this;
        }

        public Builder ssc(long ssc) {
            info.ssc = ssc;
            return this;
        }

        public Builder taskId(long taskId) {
            info.taskId = taskId;
            return this;
        }

        public Builder bizAttribute(String bizAttribute) {
            info.bizAttribute = bizAttribute;
            return this;
        }

        public Builder monitorRecordList(List<MonitorRecord> monitorRecordList) {
            info.monitorRecordList = monitorRecordList;
            return this;
        }

        public SSCTraceInfo build() {
            return info;
        }
    }
}
