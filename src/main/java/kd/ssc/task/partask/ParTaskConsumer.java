/*
 * Handles one queued message by creating the next node task and reacting to the outcome. A
 * returned 0 fails the instance. KDException codes -2 and -3 are logged at info level and
 * swallowed. Code -4 fails the instance and is rethrown. Any other KDException is rethrown
 * unchanged, and exceptions of other types propagate without touching the instance.
 */
package kd.ssc.task.partask;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.task.partask.service.impl.ParTaskNodeServiceImpl;
import kd.ssc.task.partask.util.CreateNewPartask;

/**
 * 多级任务队列（ssc / kd.ssc.task.partask）的消费者：每条ParTaskMessage由CreateNewPartask.createNewTask创建节点任务。
 * 重复消息（-2）与已失败或打回的实例（-3）确认后不处理；任务未创建（0）或创建异常（-4）时实例置为失败，异常消息留在队列中。
 */
public class ParTaskConsumer {

    private static final Log log = LogFactory.getLog(ParTaskConsumer.class);

    public void onMessage(ParTaskMessage message) {
        try {
            long taskId = CreateNewPartask.createNewTask(message);
            // A result of 0 means no task was created even though nothing was thrown, for example
            // when the organization is not applicable or a duplicate exists.
            if (taskId == 0L) {
                failInstance(message);
            }
        } catch (KDException e) {
            String code = e.getErrorCode().getCode();
            if ("-2".equals(code) || "-3".equals(code)) {
                log.info("ParTaskConsumer: " + e.getMessage() + ", instanceId: " + message.getInstanceId());
                // Returning normally ends handling without failing the instance.
                return;
            }
            if ("-4".equals(code)) {
                failInstance(message);
            }
            // Every KDException that reaches this point propagates, including code -4 after its
            // instance has been failed.
            throw e;
        }
    }

    /**
     * Logs the instance id and the next node definition id, then updates the tables through a new
     * ParTaskNodeServiceImpl.
     */
    private static void failInstance(ParTaskMessage message) {
        log.error(ResManager.loadKDString("多级任务节点任务创建失败，流程实例置为失败。", "ParTaskConsumer_2", "ssc-task-formplugin")
                + " instanceId: " + message.getInstanceId() + ", nextNodeDefId: " + message.getNextNodeDefId());
        new ParTaskNodeServiceImpl().updateTableAfterCreateParTaskFailed(message.getInstanceId(), message.getNextNodeDefId());
    }
}
