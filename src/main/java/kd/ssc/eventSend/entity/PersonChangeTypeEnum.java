/*
 * Gives each person change kind a numeric string code, running from "1" for PEND through "9" for
 * DELETE.
 */
package kd.ssc.eventSend.entity;

public enum PersonChangeTypeEnum {

    PEND("1"),
    CANCEL_PEND("2"),
    RECYCLE("3"),
    CANCEL_RECYCLE("4"),
    AUTO_DIS("5"),
    MANUAL_DIS("6"),
    MANUAL_GET("7"),
    NOPASS_DIS("8"),
    DELETE("9")
    ;

    private String value;

    PersonChangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
