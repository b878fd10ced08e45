/*
 * Compensation status codes stored in the exception record: "0" for failed or pending and "1" for
 * succeeded.
 */
package kd.ssc.exception.enums;

/**
 * 异常补偿状态枚举(task_exceptionrecord.compensatestatus)
 */
public enum CompensateStatusEnum {
    /**
     * 失败
     */
    FAILURE("0"),

    /**
     * 成功
     */
    SUCCESS("1"),

    ;
    private String value;

    CompensateStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
