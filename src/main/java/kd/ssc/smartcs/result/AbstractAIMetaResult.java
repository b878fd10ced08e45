/*
 * Holds the outcome of one gateway call: a success flag, a message, the trace id and the id of a
 * newly created object. Each product installs its own subclass before parsing, and callers read
 * isCallSuccess to decide whether to use the output.
 */
package kd.ssc.smartcs.result;

/**
 * 智能客服网关调用结果
 */
public abstract class AbstractAIMetaResult {
    /**
     * Defaults to false, so a result that was never filled in reads as a failed call.
     */
    private boolean callSuccess;
    private String message;
    private String traceId;
    /**
     * Boxed, so it stays null until it is set.
     */
    private Long id;

    public boolean isCallSuccess() {
        return callSuccess;
    }

    public void setCallSuccess(boolean callSuccess) {
        this.callSuccess = callSuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return AI全链路id
     */
    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * @return 网关侧新增对象的id
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
