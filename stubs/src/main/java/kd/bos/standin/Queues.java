// Stand-in machinery (no platform counterpart): the message queues behind kd.bos.mq, and the messages they keep.
package kd.bos.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Consumers are registered in mq/*.json on the classpath as {"region": {"queue": "consumer class"}}. A consumer has
 * a public no-arg constructor and a public method {@code onMessage(message)} of one parameter. A published message
 * travels as a serialized copy and is handed at once, on the publisher's thread, to a new instance of its queue's
 * consumer; a normal return acknowledges it. A message whose queue has no consumer, or whose consumer threw, is
 * kept in the queue until the host takes it.
 */
public final class Queues {
    private static final Log log = LogFactory.getLog(Queues.class);
    private static final Map<String, List<Object>> KEPT = new HashMap<>();
    private static Map<String, String> consumers;

    private Queues() {
    }

    /** Delivers a copy of the message to the queue's consumer, or keeps it. */
    public static void deliver(String region, String queue, Object message) {
        Object copy = copy(message);
        String consumer = consumers().get(region + "/" + queue);
        if (consumer == null) {
            keep(region, queue, copy);
            return;
        }
        try {
            Class<?> type = Class.forName(consumer);
            for (Method method : type.getMethods()) {
                if ("onMessage".equals(method.getName()) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(copy)) {
                    method.invoke(type.newInstance(), copy);
                    return;
                }
            }
            throw new KDException(new ErrorCode("mq.noConsumerMethod", consumer + " has no onMessage(" + copy.getClass().getName() + ")"));
        } catch (InvocationTargetException e) {
            log.error("MQ " + region + "/" + queue + ": " + consumer + " failed, the message stays in the queue", e.getCause());
            keep(region, queue, copy);
        } catch (ReflectiveOperationException e) {
            throw new KDException(e, new ErrorCode("mq.badConsumer", consumer + ": " + e));
        }
    }

    /** Takes the messages kept in the queue (none consumed them), oldest first. */
    public static synchronized List<Object> take(String region, String queue) {
        List<Object> messages = KEPT.remove(region + "/" + queue);
        return messages == null ? new ArrayList<>() : messages;
    }

    private static synchronized void keep(String region, String queue, Object message) {
        KEPT.computeIfAbsent(region + "/" + queue, key -> new ArrayList<>()).add(message);
    }

    private static Object copy(Object message) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(message);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new KDException(e, new ErrorCode("mq.serialize", "The message cannot travel: " + e));
        }
    }

    private static synchronized Map<String, String> consumers() {
        if (consumers == null) {
            consumers = new HashMap<>();
            for (String text : Meta.files("mq").values()) {
                JSONObject regions = JSON.parseObject(text);
                for (String region : regions.keySet()) {
                    JSONObject queues = regions.getJSONObject(region);
                    for (String queue : queues.keySet()) {
                        consumers.put(region + "/" + queue, queues.getString(queue));
                    }
                }
            }
        }
        return consumers;
    }
}
