/*
 * Lists the ways compensated exception data can be handled; each constant holds only a bridge that
 * yields its display label.
 */
package kd.ssc.exception.enums;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * 异常补偿数据处置方式枚举
 *
 */
public enum DealTypeEnum {
    /**
     * 自动处理
     */
    AutoDeal(new MultiLangEnumBridge("自动处理","ExceptionCompensateDealType_0","ssc-task-common")),

    /**
     * 手动处理
     */
    ManualDeal(new MultiLangEnumBridge("手动处理","ExceptionCompensateDealType_1","ssc-task-common")),

    /**
     * 手动标过
     */
    MarkPass(new MultiLangEnumBridge("手动标过","ExceptionCompensateDealType_3","ssc-task-common")),

    /**
     * 工作流撤回
     */
    WorkFlowWithdraw(new MultiLangEnumBridge("工作流撤回","ExceptionCompensateDealType_2","ssc-task-common")),

    ;
    /**
     * Resource keys do not follow declaration order: MarkPass uses suffix _3 and WorkFlowWithdraw
     * _2, so the key, not the ordinal, ties a constant to its text.
     */
    private MultiLangEnumBridge bridge;

    DealTypeEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    public String getValue() {
        return bridge.loadKDString();
    }

}
