/*
 * Maps the lowercase strings "ssc" and "hstc" to enum constants and back, for code that receives
 * the application type as text.
 */
package kd.ssc.enums.approveRebuild;

/**
 * @Description: 来源应用枚举
 */
public enum AppTypeEnum {

    SSC("ssc"),
    HSTC("hstc"),

    ;

    private final String value;

    AppTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AppTypeEnum getAppTypeByValue(String value){
        for (AppTypeEnum type : AppTypeEnum.values()) {
            if (type.getValue().equals(value)){
                return type;
            }
        }
        // Matching is case-sensitive, so "SSC", unknown text or null all return null.
        return null;
    }
}
