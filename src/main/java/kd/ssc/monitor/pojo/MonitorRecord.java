/*
 * Describes one monitored exception occurrence: when it happened, which method ran, its trace id,
 * host address, log text and executing user id. Fields are set only through the nested Builder, as
 * the class has no setters.
 */
package kd.ssc.monitor.pojo;

import java.util.Date;

/**
 * 监控记录：一次异常的发生
 */
public class MonitorRecord {
    private Date monitorTime;
    private String executeMethod;
    private String traceId;
    private String ip;
    private String log;
    /**
     * A primitive long, so an executor that was never set reads as 0 rather than null.
     */
    private long executor;

    public static Builder builder() {
        return new Builder();
    }

    public Date getMonitorTime() {
        return monitorTime;
    }

    public String getExecuteMethod() {
        return executeMethod;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getIp() {
        return ip;
    }

    public String getLog() {
        return log;
    }

    public long getExecutor() {
        return executor;
    }

    /**
     * Fills one record in place, and build returns that same object, so reusing one builder
     * changes records already built.
     */
    public static class Builder {
        private final MonitorRecord record = new MonitorRecord();

        public Builder monitorTime(Date monitorTime) {
            record.monitorTime = monitorTime;
            return this;
        }

        public Builder executeMethod(String executeMethod) {
            record.executeMethod = executeMethod;
            return this;
        }

        public Builder traceId(String traceId) {
            record.traceId = traceId;
            return this;
        }

        public Builder ip(String ip) {
            record.ip = ip;
            return this;
        }

        public Builder log(String log) {
            record.log = log;
            return this;
        }

        public Builder executor(long executor) {
            record.executor = executor;
            return this;
        }

        public MonitorRecord build() {
            return record;
        }
    }
}
