package kd.ssc.task.partask.enums;

/**
 * 多级任务流程实例状态（task_partaskinst.ptstatus）
 */
public enum FlowInstEnum {

    /** 处理中 */
    PROCESSING(1),
    /** 成功 */
    SUCCESS(2),
    /** 失败 */
    FAILED(3),
    /** 打回 */
    REPULSE(4);

    private final int value;

    FlowInstEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
