/*
 * Holds a single call-source constant whose text value is "ssc", with no lookup from text.
 */
package kd.ssc.enums.approveRebuild;

/**
 * @Description: 调用来源枚举
 */
public enum CallSourceEnum {

    SSC_INDEPENDENT("ssc");

    private String value;

    CallSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
