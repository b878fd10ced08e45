/*
 * Lists the task pool types, each pairing a string code with a localized name. getTaskPoolType
 * looks a type up by its code, and getName resolves the name in the current language on each call.
 */
package kd.ssc.enums;

/**
 * 任务池类型
 */
public enum TaskPoolTypeEnum {

    TO_BE_DIS("0", new MultiLangEnumBridge("待分配", "TaskPoolTypeEnum_0", "ssc-task-common")),
    PROCESSING("1", new MultiLangEnumBridge("处理中", "TaskPoolTypeEnum_1", "ssc-task-common")),
    COMPLETED("2", new MultiLangEnumBridge("已完成", "TaskPoolTypeEnum_2", "ssc-task-common")),
    TO_UPLOAD_IMAGE("3", new MultiLangEnumBridge("待上传影像", "TaskPoolTypeEnum_3", "ssc-task-common")),
    ;

    private final String value;

    private final MultiLangEnumBridge bridge;

    TaskPoolTypeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * A linear search over the constants compares each stored code with the argument, so an
     * unknown or null code returns null.
     */
    public static TaskPoolTypeEnum getTaskPoolType(String value) {
        for (TaskPoolTypeEnum poolType : TaskPoolTypeEnum.values()) {
            if (poolType.getValue().equals(value)) {
                return poolType;
            }
        }
        return null;
    }
}
