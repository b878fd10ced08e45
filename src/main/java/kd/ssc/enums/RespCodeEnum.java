/*
 * Maps task-log response codes to their string values, and create_task_error carries "500".
 */
package kd.ssc.enums;

/**
 * 任务日志响应码
 */
public enum RespCodeEnum {

    /**
     * 创建任务失败
     */
    create_task_error("500"),
    ;

    private final String value;

    RespCodeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
