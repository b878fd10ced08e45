/*
 * Two constants encode pass as code "1" and fail as "0", each with a localized label.
 */
package kd.ssc.smartApproval.enums;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * 是否通过枚举(task_idischema_result.schemapass)
 */
public enum IsPassEnum {

    // 通过
    pass("1", new MultiLangEnumBridge("通过", "IsPassEnum_0", "ssc-task-common")),

    // 不通过
    unPass("0", new MultiLangEnumBridge("不通过", "IsPassEnum_1", "ssc-task-common"));

    private String code;
    private MultiLangEnumBridge bridge;

    IsPassEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return code;
    }

    /**
     * Loads the localized text through the bridge on every call.
     */
    public String getText() {
        return bridge.loadKDString();
    }
}
