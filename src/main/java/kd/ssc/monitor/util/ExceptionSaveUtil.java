package kd.ssc.monitor.util;

/**
 * 监控异常保存工具类
 */
public class ExceptionSaveUtil {

    /**
     * 将异常按给定场景记入台账，不抛出异常
     */
    public static void saveMonitorException(Long scenarioId, Long taskId, Long sscId, Long billTypeId, Long taskTypeId,
                                            String billId, String billNumber, Exception e, String monitorRetry,
                                            String bizAttribute) {
        throw new UnsupportedOperationException("pending: Deleting tasks (job J7)");
    }
}
