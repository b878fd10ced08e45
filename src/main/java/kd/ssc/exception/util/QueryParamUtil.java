package kd.ssc.exception.util;

/**
 * 异常补偿请求参数工具类：记录可重放的请求参数
 */
public class QueryParamUtil {

    public static String getWfTaskQryParam(String billId, String billTypeId, String taskTypeId, String assignId) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    public static String getSynWfStasQryParam(String taskId, String msg, boolean isCheckperson) {
        throw new UnsupportedOperationException("pending: Recording and compensating failures (job J10)");
    }
}
