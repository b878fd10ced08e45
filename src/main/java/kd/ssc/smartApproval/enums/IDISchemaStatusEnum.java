/*
 * Maps the status strings of the IDI check result to constants, with fromValue for the reverse
 * lookup.
 */
package kd.ssc.smartApproval.enums;

/**
 * 智能洞察(IDI)检查状态枚举(task_idischema_result.schemastatus)
 */
public enum IDISchemaStatusEnum {
    /**
     * 检查成功
     */
    SUCCESS("success"),

    /**
     * 旧版本服务，未返回状态
     */
    OLD_VERSION("old_version"),

    /**
     * 调用异常
     */
    CALL_ERROR("call_error"),

    /**
     * 无法解析的结果
     */
    NO_RESULT("no_result"),

    ;
    private String value;

    IDISchemaStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return 值对应的枚举，未知值为null
     */
    public static IDISchemaStatusEnum fromValue(String value) {
        // A linear, case-sensitive scan over the four constants. The comparison starts from the
        // constant's value, so a null argument returns null instead of throwing.
        for (IDISchemaStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
