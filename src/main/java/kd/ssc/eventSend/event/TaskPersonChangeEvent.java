/*
 * Notifies a business extension microservice that the person handling a shared-service task has
 * changed, passing the task's bill, person, pool and state with the change type. event obtains the
 * task row, from the context for deletions or by query otherwise, taskPersonChange applies the
 * quality-judge and HR-source filters, and doBizService resolves the enabled extension
 * configuration, stores the request JSON on the event object and dispatches it with retries.
 * Skipped cases return the helper's success result with null data.
 */
package kd.ssc.eventSend.event;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.SSCTypeEnum;
import kd.ssc.enums.Source;
import kd.ssc.enums.TaskSourceTypeEnum;
import kd.ssc.eventSend.core.SscEventContext;
import kd.ssc.eventSend.entity.PersonChangeTypeEnum;
import kd.ssc.eventSend.entity.SscEventDo;
import kd.ssc.eventSend.util.DutyManageDataHelper;
import kd.ssc.eventSend.util.SscEventResultHelper;

public class TaskPersonChangeEvent implements SscSendEvent {

    private static final Log logger = LogFactory.getLog(TaskPersonChangeEvent.class);

    @Override
    public Map<String, Object> event(SscEventContext sscEventContext) {
        Long taskId = sscEventContext.getTaskId();
        PersonChangeTypeEnum personChangeType = sscEventContext.getPersonChangeType();
        SscEventDo sscEventDo = sscEventContext.getSscEventDo();
        // personChangeType must not be null, since its value is already read for this log line.
        logger.info("TaskPersonChangeEvent.event() start, taskId = {}, personChangeType = {}", taskId, personChangeType.getValue());
        DynamicObject taskDo;
        // For DELETE the task row comes from the context's task info instead of a query; that
        // object must carry the fields the query below selects, because later steps read them by
        // these names.
        if (PersonChangeTypeEnum.DELETE == personChangeType) {
            taskDo = sscEventContext.getTaskInfoDo();
        } else {
            String taskMetaDataName = "task_task";
            // The task is looked for in task_task first and in task_taskhistory when absent there;
            // if neither holds it, queryOne returns null and taskPersonChange ends as success.
            boolean isExists = QueryServiceHelper.exists(taskMetaDataName, taskId);
            if (!isExists) {
                taskMetaDataName = "task_taskhistory";
            }
            QFilter idFilter = new QFilter("id", "=", taskId);
            String selectPros = "id, sscid, billlongid, billtype.bindbill.number, personid.id, pooltype, state, source, sourcetype, tasktypeid.qualityjudge";
            taskDo = QueryServiceHelper.queryOne(taskMetaDataName, selectPros, new QFilter[]{idFilter});
        }
        return taskPersonChange(sscEventDo, taskDo, personChangeType);
    }

    private Map<String, Object> taskPersonChange(SscEventDo sscEventDo, DynamicObject taskDo, PersonChangeTypeEnum personChangeType) {
        if (taskDo == null) {
            logger.error("TaskPersonChangeEvent.event() end：共享任务不存在");
            return SscEventResultHelper.getSuccessResult(null);
        }
        // 判断任务的质检属性，为1时不处理
        String taskProperty = taskDo.getString("tasktypeid.qualityjudge");
        // Tasks whose type has qualityjudge equal to "1" are skipped; any other value proceeds.
        if ("1".equals(taskProperty)){
            logger.info("TaskPersonChangeEvent.event() end，taskProperty = {}：该任务属性不支持", taskProperty);
            return SscEventResultHelper.getSuccessResult(null);
        }
        long sscid = taskDo.getLong("sscid");
        String sscType = DutyManageDataHelper.getSSCType(sscid);
        // HR中台需根据任务来源 判断是否执行
        if (SSCTypeEnum.HR.getValue().equals(sscType)) {
            int source = taskDo.getInt("source");
            String sourceType = taskDo.getString("sourcetype");
            if (Source.MService.getValue() != source || !TaskSourceTypeEnum.HR_ACTIVITY.getValue().equals(sourceType)) {
                logger.info("TaskPersonChangeEvent.event() end，source = {}，sourceType = {}：该场景无需通知HR中台", source, sourceType);
                return SscEventResultHelper.getSuccessResult(null);
            }
            return doBizService(sscEventDo, taskDo, personChangeType, sscType);
        }
        // Both branches make the same call; the HR branch differs only by the source filter above.
        return doBizService(sscEventDo, taskDo, personChangeType, sscType);
    }

    private Map<String, Object> doBizService(SscEventDo sscEventDo, DynamicObject taskDo, PersonChangeTypeEnum personChangeType, String sscType) {
        String eventCaseNumber = sscEventDo.getEventType().getCaseNumber();
        // The extension row must match this event's case number, the service-center type and
        // enable = '1'; queryOne yields one configured row or null.
        QFilter caseFilter = new QFilter("bizextcase.number", "=", eventCaseNumber);
        QFilter sscTypeFilter = new QFilter("sscbusinesstype", "=", sscType);
        QFilter enableFilter = new QFilter("enable", "=", '1');
        DynamicObject bizExtServiceDo = QueryServiceHelper.queryOne("ssc_bizextservice", "id,servicename,methodname,cloudid.number,appid.number",
                new QFilter[]{caseFilter, sscTypeFilter, enableFilter});
        if (bizExtServiceDo == null) {
            logger.info("TaskPersonChangeEvent.event() end，sscType = {}，caseNumber = {}：未找到相关业务扩展微服务无需执行",
                    sscType, eventCaseNumber);
            return SscEventResultHelper.getSuccessResult(null);
        }

        String servicename = bizExtServiceDo.getString("servicename");
        String methodname = bizExtServiceDo.getString("methodname");
        String cloudidNumber = bizExtServiceDo.getString("cloudid.number");
        String appidNumber = bizExtServiceDo.getString("appid.number");
        // All four values are needed to address the remote call; if any is null or empty the event
        // counts as nothing to do.
        if (StringUtils.isEmpty(servicename) || StringUtils.isEmpty(methodname) || StringUtils.isEmpty(cloudidNumber) || StringUtils.isEmpty(appidNumber)) {
            logger.info("TaskPersonChangeEvent.event() end，业务扩展微服务相关配置为空");
            return SscEventResultHelper.getSuccessResult(null);
        }
        cloudidNumber = cloudidNumber.toLowerCase();

        // This map is both the stored detail JSON and the single argument of the remote call, so a
        // key renamed here changes what the receiving service reads.
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("billEntityType", taskDo.getString("billtype.bindbill.number"));
        paramMap.put("billId", taskDo.getLong("billlongid"));
        paramMap.put("taskId", taskDo.getLong("id"));
        paramMap.put("personId", taskDo.getLong("personid.id"));
        paramMap.put("poolType", taskDo.getString("pooltype"));
        paramMap.put("state", taskDo.getString("state"));
        // eventTime is the moment of dispatch, not the moment the person change happened.
        paramMap.put("eventTime", new Date());
        paramMap.put("eventType", personChangeType.getValue());

        String paramMapJson = JSONObject.toJSONString(paramMap, SerializerFeature.WriteMapNullValue);
        sscEventDo.setEventDetailJson(paramMapJson);
        int maxCount = sscEventDo.getMaxCount();
        // Tries up to maxCount times: with maxCount 2, a failure on attempt 1 is logged and
        // retried, a failure on attempt 2 is rethrown, and any success returns the service's map
        // immediately.
        for (int i = 1; i <= maxCount; i++) {
            try {
                logger.info("TaskPersonChangeEvent.event(), paramMap=" + paramMapJson);
                Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(cloudidNumber, appidNumber,
                        servicename, methodname, paramMap);
                logger.info("TaskPersonChangeEvent.event(), resultMap=" + JSONObject.toJSONString(resultMap, SerializerFeature.WriteMapNullValue));
                return resultMap;
            } catch (Exception ex) {
                logger.error("TaskPersonChangeEvent.event() failed", ex);
                if (i == maxCount) {
                    throw ex;
                }
            }
        }
        // Reached only when maxCount is zero or negative, so no call is made.
        return SscEventResultHelper.getSuccessResult(null);
    }

}
