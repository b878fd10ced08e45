/*
 * Ties each runtime node state to the integer code persisted for it; getValue yields that code, 1
 * or 2.
 */
package kd.ssc.task.partask.enums;

/**
 * 多级任务运行时节点状态（task_partaskcurnode.status），当前节点到每个下级节点一行（结束节点的下级为空）：
 * 创建时1，当前节点任务完成时2；下级节点的父节点行都为2时才创建下级节点，创建后删除这些行。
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
