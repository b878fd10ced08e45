package kd.ssc.task.partask.enums;

/**
 * 多级任务运行时节点状态（task_partaskcurnode.status）
 */
public enum CurNodeEnum {

    /** 处理中 */
    PROCESSING(1),
    /** 已完成 */
    COMPLETED(2);

    private final int value;

    CurNodeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
