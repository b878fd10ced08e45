package kd.ssc.smartcs.enums;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * 智能客服网关操作枚举
 */
public enum OperationEnum {
    /**
     * 新增问题组
     */
    ADD_QUESTIONGROUP(new MultiLangEnumBridge("新增问题组", "OperationEnum_0", "ssc-task-common")),

    /**
     * 删除问题组
     */
    DEL_QUESTIONGROUP(new MultiLangEnumBridge("删除问题组", "OperationEnum_1", "ssc-task-common")),

    ;
    private MultiLangEnumBridge bridge;

    OperationEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    public String getOperate() {
        return bridge.loadKDString();
    }
}
