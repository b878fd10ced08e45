/*
 * Codes two origins, form as "1" and list as "2", readable as text through getValue.
 */
package kd.ssc.enums.approveRebuild;

/**
 * @Description: 来源枚举
 */
public enum ApproveOriginEnum {

    FORM("1"),
    LIST("2");

    private String value;

    ApproveOriginEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
