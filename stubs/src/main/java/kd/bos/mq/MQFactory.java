// Stand-in for the Kingdee platform type kd.bos.mq.MQFactory: gives publishers of the message queue.
package kd.bos.mq;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.Queues;

/** Publishers hand each message to the queue (kd.bos.standin.Queues) until they are closed. */
public class MQFactory {
    private static final MQFactory FACTORY = new MQFactory();

    public static MQFactory get() {
        return FACTORY;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher() {
            private boolean closed;

            public void publish(Object message) {
                if (closed) {
                    throw new KDException(new ErrorCode("mq.closed", "The publisher of " + queue + " is closed"));
                }
                Queues.deliver(region, queue, message);
            }

            public void close() {
                closed = true;
            }
        };
    }
}
