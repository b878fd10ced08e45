/*
 * Exception type codes stored in the record. CompensateCreateFactory supplies handlers for task_wf
 * and wf_syn_stas, while task_createmethod gets none.
 */
package kd.ssc.exception.enums;

/**
 * 异常补偿的异常类型枚举(task_exceptionrecord.exceptiontype)
 */
public enum ExceptionTypeEnum {
    /**
     * 工作流创建任务失败
     */
    EXCEPTION_TYPE_TASK_WF("task_wf"),

    /**
     * 单据的任务创建方式配置错误，不补偿
     */
    EXCEPTION_TYPE_TASK_CREATEMETHOD("task_createmethod"),

    /**
     * 同步工作流状态失败
     */
    EXCEPTION_TYPE_WF_SYN_STAS("wf_syn_stas"),

    ;
    private String code;

    ExceptionTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
