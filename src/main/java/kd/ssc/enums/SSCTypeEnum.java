/*
 * Maps the shared-service type codes "1", "2" and "3" to constants, with a reverse lookup from a
 * code string.
 */
package kd.ssc.enums;

/**
 * @ClassName: 掌管共享服务类型的枚举
 */
public enum SSCTypeEnum {

    GM("1"), FI("2"), HR("3");

    private final String value;

    SSCTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Linear scan by code; an unmatched or null value returns null, so callers must check for
     * null.
     */
    public static SSCTypeEnum getSSCTypeByValue(String value) {
        for (SSCTypeEnum sscTypeEnum : SSCTypeEnum.values()) {
            if (sscTypeEnum.getValue().equals(value)) {
                return sscTypeEnum;
            }
        }

        return null;
    }
}
