/*
 * Names the systems that compensated exception data can come from, each constant resolving its
 * label through its bridge.
 */
package kd.ssc.exception.enums;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * 异常补偿来源系统枚举
 *
 */
public enum SourceSystemEnum {
    /**
     * 苍穹
     */
    NextGeneration(new MultiLangEnumBridge("苍穹","ExceptionCompensateSourceSys_0","ssc-task-common")),
    /**
     * EAS
     */
    EAS(new MultiLangEnumBridge("EAS","ExceptionCompensateSourceSys_1","ssc-task-common")),

    ;
    private MultiLangEnumBridge bridge;

    SourceSystemEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * The label is resolved on each call, while the constant name stays fixed and is what valueOf
     * matches.
     */
    public String getValue() {
        return bridge.loadKDString();
    }


}
