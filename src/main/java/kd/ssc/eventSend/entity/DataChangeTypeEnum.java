/*
 * Maps each of the three data change kinds to a lowercase string code returned by getValue.
 */
package kd.ssc.eventSend.entity;

public enum DataChangeTypeEnum {

    INSERT("insert"),
    UPDATE("update"),
    DELETE("delete")
    ;

    private String value;

    DataChangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
