/*
 * Maps each audit state code string to a label that is looked up through MultiLangEnumBridge.
 * getValueByState turns a stored code back into that label, so the codes themselves, not the
 * ordinals, are the persistent identity.
 */
package kd.ssc.enums;

public enum AuditStateEnum {
    /**
     * The codes are not in declaration order ("7" comes between "2" and "3", then "8" to "14"), so
     * nothing may rely on ordinal() matching the code.
     */
    TODEL("0",  new MultiLangEnumBridge("待分配", "AuditStateEnum_0", "ssc-task-common")),
    INPROCESS("1",  new MultiLangEnumBridge("处理中", "AuditStateEnum_1", "ssc-task-common")),
    PASS("2",  new MultiLangEnumBridge("审核通过", "AuditStateEnum_2", "ssc-task-common")),
    NOPASS("7",  new MultiLangEnumBridge("审核不通过", "AuditStateEnum_7", "ssc-task-common")),
    NOIMAGE("3",  new MultiLangEnumBridge("待上传影像", "AuditStateEnum_3", "ssc-task-common")),
    IMAGE("8",  new MultiLangEnumBridge("影像上传成功", "AuditStateEnum_8", "ssc-task-common")),
    RESCANIMAGE("9",  new MultiLangEnumBridge("影像退扫", "AuditStateEnum_9", "ssc-task-common")),
    CANCELRESCAN("10",  new MultiLangEnumBridge("取消退扫", "AuditStateEnum_10", "ssc-task-common")),
    REPULSE("11",  new MultiLangEnumBridge("打回", "AuditStateEnum_11", "ssc-task-common")),
    RETURN("12",  new MultiLangEnumBridge("驳回共享审核", "AuditStateEnum_12", "ssc-task-common")),
    CANCEL("13",  new MultiLangEnumBridge("取消", "AuditStateEnum_13", "ssc-task-common")),
    SYSTEM_REJECT("14",  new MultiLangEnumBridge("系统驳回", "AuditStateEnum_14", "ssc-task-common")),
    ;

    AuditStateEnum(String state, MultiLangEnumBridge value) {
        this.state = state;
        this.bridge = value;
    }

    private String state;

    private MultiLangEnumBridge bridge;

    public String getState() {
        return state;
    }

    public String getValue() {
        // Each call asks the bridge to load the label again instead of caching it, so the text
        // returned depends on how loadKDString resolves it at that moment.
        return bridge.loadKDString();
    }



    /**
     * Scans every constant and compares codes with equals, so "7" returns the NOPASS label, while
     * an unknown code or null returns "" instead of throwing.
     */
    public static String getValueByState(String giveState) {
        for (AuditStateEnum state : AuditStateEnum.values()
        ) {
            if (state.getState().equals(giveState)) {
                return state.getValue();
            }
        }
        return "";

    }
}
