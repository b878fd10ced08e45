/*
 * Immutable task log record, assembled through the nested Builder and written field by field by
 * TaskLogFacadeImpl into one task_recordexcept row. builder() returns a fresh Builder, each setter
 * returns that builder for chaining, and build copies its current values into a new record. Text
 * fields left unset are null, and retry is false.
 */
package kd.ssc.task.dto;

import java.util.Map;

/**
 * 任务日志记录
 */
public class TaskLogRecordDTO {
    /**应用*/
    private String appId;
    /**错误信息*/
    private String errorMsg;
    /**错误堆栈*/
    private String errorStack;
    /**响应码*/
    private String respCode;
    /**单据类型*/
    private String voucher;
    /**单据ID*/
    private String voucherId;
    /**方法*/
    private String method;
    /**请求参数*/
    private Map<String, Object> param;
    /**是否重试*/
    private boolean retry;
    /**类型*/
    private String type;

    /**
     * Values are copied field by field from the builder, and the param map is shared by reference
     * rather than duplicated.
     */
    private TaskLogRecordDTO(Builder builder) {
        this.appId = builder.appId;
        this.errorMsg = builder.errorMsg;
        this.errorStack = builder.errorStack;
        this.respCode = builder.respCode;
        this.voucher = builder.voucher;
        this.voucherId = builder.voucherId;
        this.method = builder.method;
        this.param = builder.param;
        this.retry = builder.retry;
        this.type = builder.type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAppId() {
        return appId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getErrorStack() {
        return errorStack;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getVoucher() {
        return voucher;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the same map given to the builder, so changes made to it after build show up here
     * and in the saved JSON.
     */
    public Map<String, Object> getParam() {
        return param;
    }

    /**
     * False unless the builder set it explicitly.
     */
    public boolean isRetry() {
        return retry;
    }

    public String getType() {
        return type;
    }

    /**
     * Fields start as null, and retry as false, so build() works even when only some setters were
     * called.
     */
    public static class Builder {
        private String appId;
        private String errorMsg;
        private String errorStack;
        private String respCode;
        private String voucher;
        private String voucherId;
        private String method;
        private Map<String, Object> param;
        private boolean retry;
        private String type;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder errorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder errorStack(String errorStack) {
            this.errorStack = errorStack;
            return this;
        }

        public Builder respCode(String respCode) {
            this.respCode = respCode;
            return this;
        }

        public Builder voucher(String voucher) {
            this.voucher = voucher;
            return this;
        }

        public Builder voucherId(String voucherId) {
            this.voucherId = voucherId;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * Only the reference is kept, so the caller should finish filling the map before the
         * record is saved.
         */
        public Builder param(Map<String, Object> param) {
            this.param = param;
            return this;
        }

        public Builder retry(boolean retry) {
            this.retry = retry;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        /**
         * Each call builds a new record from the builder's current state, so later setter calls do
         * not change records already built.
         */
        public TaskLogRecordDTO build() {
            return new TaskLogRecordDTO(this);
        }
    }
}
