/*
 * Pairs each event kind with a type code and a three-digit case number, both kept as strings and
 * read through getters.
 */
package kd.ssc.eventSend.entity;

public enum EventTypeEnum {

    TASK_SYN("1", "001"),
    CANCEL_PEND_VERIFY("2", "002"),
    PERSON_CHANGE("3", "003");

    private String type;

    private String caseNumber;

    EventTypeEnum(String type, String caseNumber) {
        this.type = type;
        this.caseNumber = caseNumber;
    }

    public String getType() {
        return type;
    }

    public String getCaseNumber() {
        return caseNumber;
    }
}
