/*
 * Serializes the arguments of a failed call into the JSON string stored as the exception record's
 * request parameter, which the compensation handlers parse back using the same key names.
 */
package kd.ssc.exception.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 异常补偿请求参数工具类：记录可重放的请求参数
 */
public class QueryParamUtil {

    /**
     * 工作流创建任务的请求参数：JSON {"billId", "billTypeId", "taskTypeId", "assignId"}
     */
    public static String getWfTaskQryParam(String billId, String billTypeId, String taskTypeId, String assignId) {
        // LinkedHashMap keeps the keys in insertion order. The ids are stored as strings, and
        // WfTaskCompensateHandler reads the type ids back as numbers.
        Map<String, Object> param = new LinkedHashMap<>(8);
        param.put("billId", billId);
        param.put("billTypeId", billTypeId);
        param.put("taskTypeId", taskTypeId);
        param.put("assignId", assignId);
        return SerializationUtils.toJsonString(param);
    }

    /**
     * 同步工作流状态的请求参数：JSON {"taskId", "msg", "isCheckperson"}
     */
    public static String getSynWfStasQryParam(String taskId, String msg, boolean isCheckperson) {
        Map<String, Object> param = new LinkedHashMap<>(4);
        param.put("taskId", taskId);
        param.put("msg", msg);
        // Stored as a JSON boolean, which WfSynStasCompensateHandler reads with getBooleanValue.
        param.put("isCheckperson", isCheckperson);
        return SerializationUtils.toJsonString(param);
    }
}
