/*
 * Keeps a static, thread-safe map from event type strings to the handler for that event. init puts
 * one handler each for task sync, cancel pending verify and person change, and getSscSendEvent
 * looks one up by EventTypeEnum.getType().
 */
package kd.ssc.eventSend.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ssc.eventSend.entity.EventTypeEnum;
import kd.ssc.eventSend.event.SscSendEvent;
import kd.ssc.eventSend.event.TaskCancelPendVerifyEvent;
import kd.ssc.eventSend.event.TaskPersonChangeEvent;
import kd.ssc.eventSend.event.TaskSyncDataEvent;

public class SscSendEventFactory {
    private static Map<String, SscSendEvent> eventMap = new ConcurrentHashMap<>();

    public static void init(){
        eventMap.put(EventTypeEnum.TASK_SYN.getType(), new TaskSyncDataEvent());
        eventMap.put(EventTypeEnum.CANCEL_PEND_VERIFY.getType(), new TaskCancelPendVerifyEvent());
        eventMap.put(EventTypeEnum.PERSON_CHANGE.getType(), new TaskPersonChangeEvent());
    }

    public static SscSendEvent getSscSendEvent(EventTypeEnum eventType) {
        // Returns null for a type that init has not registered, and before any init call the map
        // is empty.
        return eventMap.get(eventType.getType());
    }
}
