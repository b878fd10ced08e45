/*
 * Defines every task state as a code string with a localized name, and getTaskState maps stored
 * codes back to constants. ALLOCATE_STATE_SET groups the allocation states ("12", "10", "8") and
 * PROCESS_STATE_SET the processing states ("13", "0", "2", "7"). Both lists come from
 * Arrays.asList, so they are fixed-size. getAllTaskState lists every code, the deprecated FLOWBACK
 * included.
 */
package kd.ssc.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum TaskStateEnum {

    TO_UPLOAD_IMAGE("11", new MultiLangEnumBridge("待上传影像", "TaskStateEnum_11", "ssc-task-common")),
    TO_BE_DIS("12", new MultiLangEnumBridge("待分配", "TaskStateEnum_12", "ssc-task-common")),
    TO_BE_MANUAL_DIS("22", new MultiLangEnumBridge("待手工分配", "TaskStateEnum_22", "ssc-task-common")),
    DIS_EXCEPTION("10", new MultiLangEnumBridge("分配异常", "TaskStateEnum_10", "ssc-task-common")),
    RECYCLE("8", new MultiLangEnumBridge("回收", "TaskStateEnum_8", "ssc-task-common")),
    TO_BE_AUDIT("13", new MultiLangEnumBridge("待处理", "TaskStateEnum_13", "ssc-task-common")),
    PAUSE("0", new MultiLangEnumBridge("暂挂", "TaskStateEnum_0", "ssc-task-common")),
    RESCAN("2", new MultiLangEnumBridge("退回重扫", "TaskStateEnum_2", "ssc-task-common")),
    REUPLOAD_IMAGE("7", new MultiLangEnumBridge("影像重传", "TaskStateEnum_7", "ssc-task-common")),
    AUDIT_PASSED("3", new MultiLangEnumBridge("审核通过", "TaskStateEnum_3", "ssc-task-common")),
    AUDIT_NOTPASSED("4", new MultiLangEnumBridge("审核不通过", "TaskStateEnum_4", "ssc-task-common")),
    CANCEL("20", new MultiLangEnumBridge("取消", "TaskStateEnum_20", "ssc-task-common")),
    CHECKING("14", new MultiLangEnumBridge("待质检", "TaskStateEnum_14", "ssc-task-common")),
    RECTIFYING("15", new MultiLangEnumBridge("待整改", "TaskStateEnum_15", "ssc-task-common")),
    REVIEW("16", new MultiLangEnumBridge("待复核", "TaskStateEnum_16", "ssc-task-common")),
    PAUSE_CHECKING("17", new MultiLangEnumBridge("质检暂挂", "TaskStateEnum_17", "ssc-task-common")),
    PAUSE_RECTIFYING("18", new MultiLangEnumBridge("整改暂挂", "TaskStateEnum_18", "ssc-task-common")),
    PAUSE_REVIEW("19", new MultiLangEnumBridge("复核暂挂", "TaskStateEnum_19", "ssc-task-common")),
    QUA_CHECK_COMPLETED("21", new MultiLangEnumBridge("质检完成", "TaskStateEnum_21", "ssc-task-common")),
    /**
     * For DISCARD, PROCESSED and TERMINATED the resource key suffix (23, 24, 25) differs from the
     * state code (24, 25, 26), so keys must be read from here and never built from the code.
     */
    DISCARD("24", new MultiLangEnumBridge("废弃", "TaskStateEnum_23", "ssc-task-common")),
    PROCESSED("25", new MultiLangEnumBridge("已处理", "TaskStateEnum_24", "ssc-task-common")),
    TERMINATED("26", new MultiLangEnumBridge("已终止", "TaskStateEnum_25", "ssc-task-common")),
    /**
     * "99" is the highest code, and the codes are not contiguous ("1", "5" and "9" are never
     * used).
     */
    TO_BE_TRACKED("99", new MultiLangEnumBridge("待跟进", "TaskStateEnum_99", "ssc-task-common")),

    /**
     * 打回，已废弃
     */
    @Deprecated
    FLOWBACK("6", new MultiLangEnumBridge("打回", "TaskStateEnum_6", "ssc-task-common"))
    ;

    private TaskStateEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    private String value;

    private MultiLangEnumBridge bridge = null;

    /**
     * 分配状态
     */
    public final static List<String> ALLOCATE_STATE_SET = Arrays.asList(TaskStateEnum.TO_BE_DIS.getValue(),
            TaskStateEnum.DIS_EXCEPTION.getValue(), TaskStateEnum.RECYCLE.getValue());

    /**
     * 处理状态
     */
    public final static List<String> PROCESS_STATE_SET = Arrays.asList(TaskStateEnum.TO_BE_AUDIT.getValue(),
            TaskStateEnum.PAUSE.getValue(), TaskStateEnum.RESCAN.getValue(), TaskStateEnum.REUPLOAD_IMAGE.getValue());

    /**
     * Returns the persisted code string, for example "13" for TO_BE_AUDIT; the static state lists
     * above are built from these values.
     */
    public String getValue(){
        return value;
    }

    /**
     * 返回本来意思的名称
     */
    public String getName() {
        // Loads the localized name through the bridge each time it is called.
        return bridge.loadKDString();
    }


    /**
     * Linear scan comparing codes with equals; for example, "7" returns REUPLOAD_IMAGE, while an
     * unknown or null code returns null.
     */
    public static TaskStateEnum getTaskState(String value) {
        for (TaskStateEnum taskState : TaskStateEnum.values()) {
            if (taskState.getValue().equals(value)) {
                return taskState;
            }
        }
        return null;

    }

    /**
     * Builds a new mutable list on each call with all 24 codes in declaration order, "6" for
     * FLOWBACK included; the initial capacity of 32 is above that count, so the list does not
     * resize.
     */
    public static List<String> getAllTaskState() {
        List<String> taskStateList = new ArrayList<>(32);
        for (TaskStateEnum taskState : TaskStateEnum.values()) {
            taskStateList.add(taskState.getValue());
        }
        return taskStateList;
    }


}
