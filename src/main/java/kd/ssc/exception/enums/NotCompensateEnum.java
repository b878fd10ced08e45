/*
 * Values of the record's compensate flag: "1" marks a record as needing compensation, and "0" as
 * not needing it.
 */
package kd.ssc.exception.enums;

/**
 * 是否需要补偿枚举(task_exceptionrecord.iscompensate)
 */
public enum NotCompensateEnum {
    /**
     * 需要补偿
     */
    Y_COMPENSATE("1"),

    /**
     * 不需要补偿
     */
    N_COMPENSATE("0"),

    ;
    private String value;

    NotCompensateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
