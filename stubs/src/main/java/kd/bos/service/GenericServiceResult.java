// Stand-in for the Kingdee platform type kd.bos.service.GenericServiceResult: a service's answer (success, code, message, data).
package kd.bos.service;

import java.io.Serializable;

public class GenericServiceResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;
    private String code;
    private String message;
    private T data;

    public GenericServiceResult(Boolean success, String code, String message) {
        this(success, code, message, null);
    }

    public GenericServiceResult(Boolean success, String code, String message, T data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "{success=" + success + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
