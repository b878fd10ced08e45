/*
 * Names smart customer service exception kinds; each constant's value string equals its own name.
 */
package kd.ssc.smartcs.enums;

/**
 * 智能客服异常类型枚举
 */
public enum ExcpStateEnum {
    /**
     * 调用网关接口失败
     */
    CallTPAPIErr("CallTPAPIErr"),

    ;
    private String value;

    ExcpStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
