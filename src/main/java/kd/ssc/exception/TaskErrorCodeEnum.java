/*
 * Defines task-creation error results, each pairing a short code with a message from a
 * MultiLangEnumBridge. getCode returns the fixed code and getMessage resolves the text through the
 * bridge.
 */
package kd.ssc.exception;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * @Description:业务下单错误结果枚举
 */
public enum TaskErrorCodeEnum {
    // code 以C开头,C20xx为外部系统错误；
    C_BILLTYPE_NOTEXISTS("C1001", new MultiLangEnumBridge("业务单据不存在","TaskErrorCodeEnum_0","ssc-task-common")),
    C_TASKTYPE_NOTEXISTS("C1002", new MultiLangEnumBridge("任务类型不存在","TaskErrorCodeEnum_1","ssc-task-common")),
    C_BILLIMAGE_NOTEXISTS("C1003", new MultiLangEnumBridge("业务单据未上传影像","TaskErrorCodeEnum_2","ssc-task-common")),
    C_GETDATAENTITYTYPE_EXCEPTION("C1004", new MultiLangEnumBridge("获取元数据类型异常","TaskErrorCodeEnum_3","ssc-task-common")),
    C_BILLTASK_EXISTS("C1005", new MultiLangEnumBridge("重复创建任务","TaskErrorCodeEnum_4","ssc-task-common")),



    //code 以C20xx为外部系统错误并与上面分开；
    C_EXTERNALSYSTEM_SYNCATTA_EXCEPTION("C2001", new MultiLangEnumBridge("同步外部系统附件异常","TaskErrorCodeEnum_5","ssc-task-common")),
    C_EXTERNALSYSTEM_SAVEPARAM_EXCEPTION("C2002", new MultiLangEnumBridge("保存外部系统扩展参数异常","TaskErrorCodeEnum_6","ssc-task-common")),

    C_REFLECT_EXCEPTION("C3001", new MultiLangEnumBridge("反射异常","TaskErrorCodeEnum_7","ssc-task-common"))



    ;

    private String code;
    private MultiLangEnumBridge bridge;

    public String getCode() {
        return code;
    }

    /**
     * The bridge is asked on every call, so no message text is kept in the constant itself.
     */
    public String getMessage() {
        return this.bridge.loadKDString();
    }

    TaskErrorCodeEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }


}
