/*
 * Lists the smart-approval algorithm models. Each constant pairs a model number string with a
 * multilingual bridge holding its Chinese default name and resource key.
 */
package kd.ssc.smartApproval.enums;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * 智能审核算法模型枚举(task_algri_mode.number)
 */
public enum AlgriModelNameEnum {
    /**
     * 审核结果预测
     */
    UNPASS("unpass", new MultiLangEnumBridge("审核结果预测", "AlgriModelNameEnum_0", "ssc-task-common")),

    /**
     * 批退原因推荐
     */
    WITHDRAWAL("withdrawal", new MultiLangEnumBridge("批退原因推荐", "AlgriModelNameEnum_1", "ssc-task-common")),

    /**
     * 操作类型推荐
     */
    OPERATION("operation", new MultiLangEnumBridge("操作类型推荐", "AlgriModelNameEnum_2", "ssc-task-common")),

    /**
     * 信用扣分项推荐
     */
    BREAKRULE("breakrule", new MultiLangEnumBridge("信用扣分项推荐", "AlgriModelNameEnum_3", "ssc-task-common")),

    ;
    private String number;
    private MultiLangEnumBridge bridge;

    AlgriModelNameEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Returns the bridge itself, not loaded text, so callers load the localized name when they
     * need it.
     */
    public MultiLangEnumBridge getBridge() {
        return bridge;
    }
}
