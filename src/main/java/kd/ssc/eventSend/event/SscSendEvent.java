/*
 * Declares one operation that maps an SscEventContext to a String-keyed result map.
 */
package kd.ssc.eventSend.event;

import java.util.Map;

import kd.ssc.eventSend.core.SscEventContext;

public interface SscSendEvent {

    Map<String, Object> event(SscEventContext sscEventContext);

}
