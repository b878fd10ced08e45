/*
 * Pairs each flow instance state with its persisted integer, 1 to 4; store getValue, not
 * ordinal(), which is one lower.
 */
package kd.ssc.task.partask.enums;

/**
 * 多级任务流程实例状态（task_partaskinst.ptstatus）：创建时1；结束消息且全部节点完成、或最后节点审核通过时2；
 * 节点任务未创建（消费者）、同一单据被另一工作流任务重新发起时3；flowInstFinish置为传入的状态。
 * 3、4的实例不再创建节点，其任务不能审核。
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
