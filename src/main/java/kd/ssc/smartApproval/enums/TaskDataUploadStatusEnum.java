/*
 * Maps upload states to the status codes "0", "1" and "2". There is no reverse lookup from a code.
 */
package kd.ssc.smartApproval.enums;

/**
 * 智能审核数据上传状态枚举(task_approval_tempdata.status)
 */
public enum TaskDataUploadStatusEnum {
    /**
     * 未上传
     */
    NotUpload("0"),

    /**
     * 已上传
     */
    Uploaded("1"),

    /**
     * 失败重试
     */
    ErrorRetry("2"),

    ;
    private String value;

    TaskDataUploadStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
