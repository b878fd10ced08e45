/*
 * Immutable record of an application id, an error message and a stack text. It can only be built
 * through the nested Builder. builder() returns a fresh Builder, each setter returns the same
 * builder for chaining, and build copies the current values into a new instance; any field left
 * unset is null.
 */
package kd.ssc.task.domain;

/**
 * 例外记录：远程服务的异常返回
 */
public class RecordExceptionDO {
    /**应用*/
    private String appId;
    /**错误信息*/
    private String errorMsg;
    /**错误堆栈*/
    private String errorStack;

    /**
     * Private, so build() is the only way to get an instance.
     */
    private RecordExceptionDO(Builder builder) {
        this.appId = builder.appId;
        this.errorMsg = builder.errorMsg;
        this.errorStack = builder.errorStack;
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

    public static class Builder {
        private String appId;
        private String errorMsg;
        private String errorStack;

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

        /**
         * Each call creates a new object from the builder's current values, so one builder can
         * produce several records.
         */
        public RecordExceptionDO build() {
            return new RecordExceptionDO(this);
        }
    }
}
