/*
 * Pairs each instance node state with its persisted integer, 1 to 5; getValue, not ordinal(),
 * gives the stored code.
 */
package kd.ssc.task.partask.enums;

/**
 * 多级任务实例节点状态（task_partaskinstnode.state），每个父节点一行：创建时1；任务完成时2；
 * 实例失败时处理中的节点3；flowInstFinish时当前节点3或4、其余处理中的节点5。
 */
public enum InstNodeEnum {

    /** 处理中 */
    PROCESSING(1),
    /** 已完成 */
    COMPLETED(2),
    /** 失败 */
    FAILED(3),
    /** 驳回 */
    RETURN(4),
    /** 终止 */
    TERMINATION(5);

    private final int value;

    InstNodeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
