// Stand-in for the Kingdee platform type kd.bos.mq.MQFactory: gives publishers of the message queue.
package kd.bos.mq;

public class MQFactory {

    public static MQFactory get() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
