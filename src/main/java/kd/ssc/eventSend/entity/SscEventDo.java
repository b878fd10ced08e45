/*
 * Carries one event to be sent: a generated id, its event type, a JSON detail string, the creation
 * time and a count limit. Every field can be read and replaced through its getter and setter.
 */
package kd.ssc.eventSend.entity;

import java.util.Date;

import kd.ssc.task.util.UUIDUtil;

public class SscEventDo {

    private String eventId;

    private EventTypeEnum eventType;

    private String eventDetailJson;

    private Date firstTime;

    /**
     * Defaults to 3, and setMaxCount accepts any int, including zero or a negative value.
     */
    private int maxCount = 3;

    /**
     * Sets the id from UUIDUtil and firstTime to the current time, while eventDetailJson stays
     * null until setEventDetailJson is called.
     */
    public SscEventDo(EventTypeEnum eventType) {
        this.eventId = UUIDUtil.generateUuid();
        this.eventType = eventType;
        this.firstTime = new Date();
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public EventTypeEnum getEventType() {
        return eventType;
    }

    public void setEventType(EventTypeEnum eventType) {
        this.eventType = eventType;
    }

    public String getEventDetailJson() {
        return eventDetailJson;
    }

    public void setEventDetailJson(String eventDetailJson) {
        this.eventDetailJson = eventDetailJson;
    }

    public Date getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(Date firstTime) {
        this.firstTime = firstTime;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
