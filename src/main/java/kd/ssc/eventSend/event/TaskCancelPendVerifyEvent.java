/*
 * Forwards a cancel-pending-verification event for one shared-service task to a business extension
 * microservice configured for the task's service-center type. event unpacks the context,
 * taskCancelPendVerify loads the task and filters it, and doBizService resolves the enabled
 * extension configuration, records the request JSON on the event object and calls the service with
 * retries. Every skip path returns the helper's success result with null data rather than an
 * error, so a skipped event reads as success to the caller.
 */
package kd.ssc.eventSend.event;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.eventSend.core.SscEventContext;
import kd.ssc.eventSend.entity.SscEventDo;
import kd.ssc.eventSend.util.DutyManageDataHelper;
import kd.ssc.eventSend.util.SscEventResultHelper;

public class TaskCancelPendVerifyEvent implements SscSendEvent {

    private static final Log logger = LogFactory.getLog(TaskCancelPendVerifyEvent.class);


    @Override
    public Map<String, Object> event(SscEventContext sscEventContext) {
        Long taskId = sscEventContext.getTaskId();
        SscEventDo sscEventDo = sscEventContext.getSscEventDo();
        Map<String, Object> paramMap = sscEventContext.getParamMap();
        logger.info("TaskCancelPendVerifyEvent.event() start, taskId = {}", taskId);
        return taskCancelPendVerify(sscEventDo, taskId, paramMap);
    }

    /**
     * Looks up the task only in the live entity task_task by id; a task not found there ends the
     * event as success with no remote call.
     */
    private Map<String, Object> taskCancelPendVerify(SscEventDo sscEventDo, Long taskId, Map<String, Object> paramMap) {
        QFilter idFilter = new QFilter("id", "=", taskId);
        String taskMetaDataName = "task_task";
        String selectPros = "id, sscid, billlongid, billtype.bindbill.number, personid.id, pooltype, state, source, sourcetype, tasktypeid.qualityjudge";
        DynamicObject taskDo = QueryServiceHelper.queryOne(taskMetaDataName, selectPros, new QFilter[]{idFilter});
        if (taskDo == null) {
            logger.error("TaskCancelPendVerifyEvent.event() end：共享任务不存在");
            return SscEventResultHelper.getSuccessResult(null);
        }
        // 判断任务的质检属性，为1时不处理
        String taskProperty = taskDo.getString("tasktypeid.qualityjudge");
        // Tasks whose type has qualityjudge equal to the string "1" are skipped; any other value,
        // including null or empty, goes on to the service call.
        if ("1".equals(taskProperty)){
            logger.info("TaskCancelPendVerifyEvent.event() end，taskProperty = {}：该任务属性不支持", taskProperty);
            return SscEventResultHelper.getSuccessResult(null);
        }
        return doBizService(sscEventDo, taskDo, paramMap);
    }

    private Map<String, Object> doBizService(SscEventDo sscEventDo, DynamicObject taskDo, Map<String, Object> subParamMap) {
        Long taskId = taskDo.getLong("id");
        Long sscId = taskDo.getLong("sscid");
        String sscType = DutyManageDataHelper.getSSCType(sscId);
        // The extension row must match three filters: the case number of this event's type, the
        // service-center type derived from the task's sscid, and enable = '1'; queryOne yields one
        // configured row or null.
        String eventCaseNumber = sscEventDo.getEventType().getCaseNumber();
        QFilter caseFilter = new QFilter("bizextcase.number", "=", eventCaseNumber);
        QFilter sscTypeFilter = new QFilter("sscbusinesstype", "=", sscType);
        QFilter enableFilter = new QFilter("enable", "=", '1');
        DynamicObject bizExtServiceDo = QueryServiceHelper.queryOne("ssc_bizextservice", "id,servicename,methodname,cloudid.number,appid.number",
                new QFilter[]{caseFilter, sscTypeFilter, enableFilter});
        if (bizExtServiceDo == null) {
            logger.info("TaskCancelPendVerifyEvent.event() end，sscType = {}，caseNumber = {}：未找到相关业务扩展微服务无需执行",
                    sscType, eventCaseNumber);
            return SscEventResultHelper.getSuccessResult(null);
        }

        String servicename = bizExtServiceDo.getString("servicename");
        String methodname = bizExtServiceDo.getString("methodname");
        String cloudidNumber = bizExtServiceDo.getString("cloudid.number");
        String appidNumber = bizExtServiceDo.getString("appid.number");
        // All four values are needed to address the remote call; if any is null or empty the event
        // counts as nothing to do, not as a failure.
        if (StringUtils.isEmpty(servicename) || StringUtils.isEmpty(methodname) || StringUtils.isEmpty(cloudidNumber) || StringUtils.isEmpty(appidNumber)) {
            logger.info("TaskCancelPendVerifyEvent.event() end，业务扩展微服务相关配置为空");
            return SscEventResultHelper.getSuccessResult(null);
        }
        // Only the cloud number is lowercased before dispatch; the app number is passed as stored.
        cloudidNumber = cloudidNumber.toLowerCase();

        // This map only feeds the stored detail JSON; the service itself receives idList and the
        // caller's parameter map as two separate arguments.
        Map<String, Object> paramMap = new HashMap<>(8);
        List<Long> idList = new ArrayList<>(8);
        idList.add(taskId);
        paramMap.put("taskIds", idList);
        paramMap.put("paramMap", subParamMap);

        // WriteMapNullValue keeps null entries, e.g. a null subParamMap, as explicit nulls in the
        // stored JSON.
        String paramMapJson = JSONObject.toJSONString(paramMap, SerializerFeature.WriteMapNullValue);
        // The detail JSON is set before the first attempt, so it is on the event object even when
        // every attempt fails.
        sscEventDo.setEventDetailJson(paramMapJson);
        int maxCount = sscEventDo.getMaxCount();
        // Tries up to maxCount times: with maxCount 3, failures on attempts 1 and 2 are logged and
        // retried, a failure on attempt 3 is rethrown, and the first success returns the service's
        // map at once.
        for (int i = 1; i <= maxCount; i++) {
            try {
                logger.info("TaskCancelPendVerifyEvent.event(), paramMap=" + paramMapJson);
                Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(cloudidNumber, appidNumber,
                        servicename, methodname, idList, subParamMap);
                logger.info("TaskCancelPendVerifyEvent.event(), resultMap=" + JSONObject.toJSONString(resultMap, SerializerFeature.WriteMapNullValue));
                return resultMap;
            } catch (Exception ex) {
                logger.error("TaskCancelPendVerifyEvent.event() failed ", ex);
                if (i == maxCount) {
                    throw ex;
                }
            }
        }
        // Reached only when maxCount is zero or negative, so the loop never runs and no call is
        // made.
        return SscEventResultHelper.getSuccessResult(null);
    }

}
