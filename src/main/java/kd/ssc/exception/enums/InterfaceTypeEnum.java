/*
 * Names the interface types of shared exception compensation, each giving its label through its
 * bridge.
 */
package kd.ssc.exception.enums;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * 共享异常补偿接口类型枚举
 *
 */
public enum InterfaceTypeEnum {
    /**
     * 共享任务
     */
    SSCTask(new MultiLangEnumBridge("共享任务","ExceptionCompensateIntfType_0","ssc-task-common")),
    /**
     * 状态同步
     */
    StasSyn(new MultiLangEnumBridge("状态同步","ExceptionCompensateIntfType_1","ssc-task-common")),

    ;
    private MultiLangEnumBridge bridge;

    InterfaceTypeEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Returns the resolved label, not the constant name that name() and valueOf use.
     */
    public String getValue() {
        return bridge.loadKDString();
    }
}
