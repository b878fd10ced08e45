// Stand-in for the Kingdee platform type kd.bos.mq.MessagePublisher: publishes messages to one queue.
package kd.bos.mq;

public interface MessagePublisher {

    void publish(Object message);

    void close();
}
