package kd.ssc.task.partask;

/**
 * 多级任务队列（ssc / kd.ssc.task.partask）的消费者：每条ParTaskMessage由CreateNewPartask.createNewTask创建节点任务。
 */
public class ParTaskConsumer {
}
