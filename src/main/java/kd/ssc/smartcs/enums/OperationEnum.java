/*
 * Lists the smart customer service gateway operations. Each constant pairs a localized operation
 * name with the path that AbstractAIMetaProduct.invoke appends to the configured gateway address.
 * The name goes into the call log's operate field, and the path becomes the recorded method name.
 */
package kd.ssc.smartcs.enums;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * 智能客服网关操作枚举：操作名称和网关接口路径
 */
public enum OperationEnum {
    /**
     * 新增问题组
     */
    ADD_QUESTIONGROUP(new MultiLangEnumBridge("新增问题组", "OperationEnum_0", "ssc-task-common"), "/question/add"),

    /**
     * 删除问题组
     */
    DEL_QUESTIONGROUP(new MultiLangEnumBridge("删除问题组", "OperationEnum_1", "ssc-task-common"), "/question/batchdelete"),

    /**
     * Each constant has its own resource key in ssc-task-common, numbered in declaration order
     * from OperationEnum_0 to OperationEnum_15.
     */
    ADD_ROBOT(new MultiLangEnumBridge("新增机器人", "OperationEnum_2", "ssc-task-common"), "/robot/add"),

    ASSOCIATE_SKILL(new MultiLangEnumBridge("技能绑定机器人", "OperationEnum_3", "ssc-task-common"), "/robot/associate"),

    ADD_SKILL(new MultiLangEnumBridge("新增技能", "OperationEnum_4", "ssc-task-common"), "/skill/add"),

    ADD_AREA(new MultiLangEnumBridge("新增知识领域", "OperationEnum_5", "ssc-task-common"), "/domain/add"),

    UPDATE_AREA(new MultiLangEnumBridge("修改知识领域", "OperationEnum_6", "ssc-task-common"), "/domain/update"),

    /**
     * The delete operations all target batchdelete paths, and the parameter base class carries a
     * list of ids for deletion.
     */
    DEL_AREA(new MultiLangEnumBridge("删除知识领域", "OperationEnum_7", "ssc-task-common"), "/domain/batchdelete"),

    ADD_SUBJECT(new MultiLangEnumBridge("新增知识主题", "OperationEnum_8", "ssc-task-common"), "/category/add"),

    UPDATE_SUBJECT(new MultiLangEnumBridge("修改知识主题", "OperationEnum_9", "ssc-task-common"), "/category/update"),

    DEL_SUBJECT(new MultiLangEnumBridge("删除知识主题", "OperationEnum_10", "ssc-task-common"), "/category/batchdelete"),

    QUERY_KEYWORD(new MultiLangEnumBridge("查询关键词", "OperationEnum_11", "ssc-task-common"), "/keyword/query"),

    ADD_KEYWORD(new MultiLangEnumBridge("新增关键词", "OperationEnum_12", "ssc-task-common"), "/keyword/add"),

    QUERY_LEADINGWORDS(new MultiLangEnumBridge("查询引导语", "OperationEnum_13", "ssc-task-common"), "/leadingword/query"),

    ADD_LEADINGWORD(new MultiLangEnumBridge("新增引导语", "OperationEnum_14", "ssc-task-common"), "/leadingword/add"),

    DEL_LEADINGWORDS(new MultiLangEnumBridge("删除引导语", "OperationEnum_15", "ssc-task-common"), "/leadingword/batchdelete"),

    ;
    private MultiLangEnumBridge bridge;
    private String path;

    OperationEnum(MultiLangEnumBridge bridge, String path) {
        this.bridge = bridge;
        this.path = path;
    }

    /**
     * Loads the localized name through the bridge on each call instead of caching it.
     */
    public String getOperate() {
        return bridge.loadKDString();
    }

    /**
     * @return 网关接口路径（拼在网关地址之后）
     */
    public String getPath() {
        // Joined by plain string concatenation: a gateway address U gives U + "/question/add", so
        // a trailing slash on U yields a doubled slash.
        return path;
    }
}
