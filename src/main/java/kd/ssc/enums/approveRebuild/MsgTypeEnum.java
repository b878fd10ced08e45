/*
 * A message type enum whose single constant WARN carries the string value "warn".
 */
package kd.ssc.enums.approveRebuild;

/**
 * @Description: 消息类型枚举
 */
public enum MsgTypeEnum {

    WARN("warn"),

    ;

    private final String value;

    MsgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
