/*
 * Task source type codes: "1" and "2" for the two HR kinds and "0" for ELSE, with a reverse lookup
 * from the code.
 */
package kd.ssc.enums;

/**
 * description: 任务来源类型
 *
 */
public enum TaskSourceTypeEnum {

    HR_ACTIVITY("1"),
    HR_NOT_ACTIVITY("2"),
    ELSE("0")
    ;

    private String value;

    TaskSourceTypeEnum(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }

    /**
     * An unmatched code, including null, yields null rather than ELSE, so callers that want a
     * fallback must apply ELSE themselves.
     */
    public static TaskSourceTypeEnum getTaskSourceType(String value) {
        for (TaskSourceTypeEnum taskSourceTypeEnum : TaskSourceTypeEnum.values()){
            if (taskSourceTypeEnum.getValue().equals(value)) {
                return taskSourceTypeEnum;
            }
        }

        return null;
    }
}
