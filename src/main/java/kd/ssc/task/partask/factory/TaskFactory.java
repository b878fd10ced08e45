/*
 * Turns a multi-level task node into a task through CreateParTaskByWorkFlow.
 */
package kd.ssc.task.partask.factory;

import kd.ssc.task.create.CreateParTaskByWorkFlow;

/**
 * 多级任务节点的任务创建工厂
 */
public class TaskFactory {

    /**
     * 创建多级任务节点的任务
     *
     * @return 任务ID，未创建返回0
     */
    public static long createTaskByParTask(long taskTypeId, long billTypeId, String billId, String workFlowId) {
        // The other createTask arguments are fixed at 0L or empty strings.
        return new CreateParTaskByWorkFlow().createTask(taskTypeId, billTypeId, billId, 0L, "", "", 0L, workFlowId);
    }
}
