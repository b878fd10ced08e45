/*
 * Creates publishers for the queue "kd.ssc.task.partask" under "ssc" through the platform's
 * MQFactory.
 */
package kd.ssc.task.partask.factory;

import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * 多级任务消息发布者工厂
 */
public class PublisherFactory {

    /**
     * 多级任务队列的发布者，每次调用新建，用后关闭
     */
    public static MessagePublisher getParTaskPub() {
        return MQFactory.get().createSimplePublisher("ssc", "kd.ssc.task.partask");
    }
}
