/*
 * Task sources, each carrying the int code 1 to 6 returned by getValue, in declaration order.
 */
package kd.ssc.enums;

/**
 * 任务来源
 */
public enum Source {
    WorkFlow(1),
    BillOperation(2),
    PreTask(3),
    ExternalSystem(4),
    ParTask(5),
    MService(6);

    private int intValue;

    Source(int value) {
        intValue = value;
    }

    public int getValue() {
        return intValue;
    }
}
