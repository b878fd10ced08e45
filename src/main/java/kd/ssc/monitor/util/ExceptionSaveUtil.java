/*
 * Records an exception against an SSC monitoring scenario, but only when ssc_scenario_def has that
 * scenario with enable "1". The stack trace and the current request's trace id, login IP and user
 * go into one monitor record. That record is wrapped in a trace entry keyed by bill, bill type,
 * scenario, task type, SSC and task, and SSCTraceInfos saves it. Any failure inside, including a
 * bad bill id, ends up in the log rather than with the caller.
 */
package kd.ssc.monitor.util;

import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.exception.ExceptionUtil;
import kd.ssc.monitor.pojo.MonitorRecord;
import kd.ssc.monitor.pojo.SSCTraceInfo;
import kd.ssc.monitor.pojo.SSCTraceInfos;

/**
 * 监控异常保存工具类
 */
public class ExceptionSaveUtil {

    private static final Log log = LogFactory.getLog(ExceptionSaveUtil.class);

    /**
     * 将异常按给定场景记入台账，不抛出异常；场景(ssc_scenario_def)未启用时不记录
     */
    public static void saveMonitorException(Long scenarioId, Long taskId, Long sscId, Long billTypeId, Long taskTypeId,
                                            String billId, String billNumber, Exception e, String monitorRetry,
                                            String bizAttribute) {
        try {
            QFilter idFilter = new QFilter("id", "=", scenarioId);
            QFilter enableFilter = new QFilter("enable", "=", "1");
            // Both filters must match, so a missing scenario and a disabled one are treated alike
            // and nothing at all is written.
            if (!QueryServiceHelper.exists("ssc_scenario_def", new QFilter[]{idFilter, enableFilter})) {
                log.info("监控场景不存在或未启用，scenarioId：" + scenarioId);
                return;
            }
            // One timestamp serves as both the record's monitor time and the entry's latest time,
            // so the two always agree.
            Date monitorTime = new Date();
            String stackTrace = ExceptionUtil.getStackTrace(e, 5000);
            // Trace id, login IP and executor are read from RequestContext.get(), so this needs a
            // request context on the calling thread.
            MonitorRecord monitorRecord = MonitorRecord.builder()
                    .monitorTime(monitorTime)
                    .executeMethod("2")
                    .traceId(RequestContext.get().getTraceId())
                    .ip(RequestContext.get().getLoginIP())
                    .log(stackTrace)
                    .executor(RequestContext.get().getCurrUserId()).build();
            // Long.parseLong throws for a null or non-numeric billId; the catch below logs that
            // and nothing is saved. The entry holds exactly one monitor record.
            SSCTraceInfo info = SSCTraceInfo.builder()
                    .billId(Long.parseLong(billId))
                    .billType(billTypeId)
                    .scenario(scenarioId)
                    .taskTypeId(taskTypeId)
                    .latestTime(monitorTime)
                    .billNo(billNumber)
                    .retry(monitorRetry)
                    .ssc(sscId)
                    .taskId(taskId)
                    .bizAttribute(bizAttribute)
                    .monitorRecordList(Collections.singletonList(monitorRecord)).build();
            new SSCTraceInfos().saveTranceInfo(info);
        } catch (Exception ex) {
            // The task id is logged so a lost monitor entry can be matched to its task.
            log.error("保存监控异常失败，任务id：" + taskId, ex);
        }
    }
}
