// Stand-in for the Kingdee platform type kd.bos.mq.MQFactory: gives publishers of the message queue.
package kd.bos.mq;

import kd.bos.standin.Queues;

/** Publishers hand each message to the queue (kd.bos.standin.Queues). */
public class MQFactory {
    private static final MQFactory FACTORY = new MQFactory();

    public static MQFactory get() {
        return FACTORY;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher() {
            public void publish(Object message) {
                Queues.deliver(region, queue, message);
            }

            public void close() {
            }
        };
    }
}
