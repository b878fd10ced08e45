/*
 * Result codes for a task pause operation, each paired with a localized message.
 * getTaskPauseResultEnum maps a returned code back to its constant, and getName yields the text to
 * show.
 */
package kd.ssc.enums;

public enum TaskPauseResultEnum {

    /**
     * SUCCESS uses "0", while every failure uses a code from "101" to "105", so a caller can tell
     * success apart by comparing with "0".
     */
    SUCCESS("0", new MultiLangEnumBridge("成功", "TaskPauseResultEnum_0","ssc-task-common")), UNKNOW_OPERATE("101", new MultiLangEnumBridge("未知操作类型", "TaskPauseResultEnum_1","ssc-task-common")),
    NO_PAUSE_REASON("102", new MultiLangEnumBridge("暂挂原因未填写。", "TaskPauseResultEnum_2","ssc-task-common")),
    TASK_NOT_FOUND("103", new MultiLangEnumBridge("任务未找到", "TaskPauseResultEnum_3","ssc-task-common")), ALREADY_TARGET_STATE("104", new MultiLangEnumBridge("任务已经是目标状态。", "TaskPauseResultEnum_4","ssc-task-common")),
    STATE_ERROR("105", new MultiLangEnumBridge("只有“待处理”或“影像重传”状态的任务才能暂挂。", "TaskPauseResultEnum_5","ssc-task-common")),;
    private String value = null;
    private MultiLangEnumBridge bridge = null;

    private TaskPauseResultEnum(String value,MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * Loads the localized message through the bridge on every call.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Matches by code with equals; for an unknown or null code it returns null rather than a
     * failure constant, so callers must handle null.
     */
    public static TaskPauseResultEnum getTaskPauseResultEnum(String value) {
        for (TaskPauseResultEnum taskPauseResultEnum : TaskPauseResultEnum.values()) {
            if (taskPauseResultEnum.getValue().equals(value)) {
                return taskPauseResultEnum;
            }
        }
        return null;
    }


}
