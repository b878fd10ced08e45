/*
 * Sends a batch of shared-service task ids to a business extension microservice so it can
 * synchronise task data, in full or incrementally, for one change type. event unpacks the context,
 * taskSyncData checks the entity name, the service center and the id list, and doBizService
 * resolves the enabled extension configuration, stores the request JSON on the event object and
 * dispatches it with retries. Each failed check returns the helper's success result with null data
 * instead of an error.
 */
package kd.ssc.eventSend.event;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.eventSend.core.SscEventContext;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.eventSend.entity.SscEventDo;
import kd.ssc.eventSend.util.DutyManageDataHelper;
import kd.ssc.eventSend.util.SscEventResultHelper;

public class TaskSyncDataEvent implements SscSendEvent {

    private static final Log logger = LogFactory.getLog(TaskSyncDataEvent.class);

    @Override
    public Map<String, Object> event(SscEventContext sscEventContext) {
        String taskEntityNumber = sscEventContext.getTaskEntityNumber();
        DataChangeTypeEnum dataChangeType = sscEventContext.getDataChangeType();
        boolean isFullSync = sscEventContext.isFullSync();
        Long sscId = sscEventContext.getSscId();
        List<Long> taskIdList = sscEventContext.getTaskIdList();
        SscEventDo sscEventDo = sscEventContext.getSscEventDo();
        logger.info("TaskSyncDataEvent.event() start, taskEntityNumber = {}, fullSync = {}, dataChangeType = {}, sscId = {}, taskIdList = {}",
                taskEntityNumber, isFullSync, dataChangeType, sscId, JSONObject.toJSONString(taskIdList));
        return taskSyncData(sscEventDo, taskEntityNumber, isFullSync, dataChangeType, sscId, taskIdList);
    }

    private Map<String, Object> taskSyncData(SscEventDo sscEventDo, String taskEntityNumber, boolean isFullSync, DataChangeTypeEnum dataChangeType,
                                             Long sscId, List<Long> taskIdList) {
        // Only the two task entities are accepted; any other name, null included, ends as success
        // before any query runs.
        if (!"task_task".equals(taskEntityNumber) && !"task_taskhistory".equals(taskEntityNumber)) {
            logger.error("TaskSyncDataEvent.event() end：taskEntityNumber = {} , 只支持共享任务实体", taskEntityNumber);
            return SscEventResultHelper.getSuccessResult(null);
        }
        // The service center id must exist as a bos_org row; the returned fields are not used, so
        // this query only checks existence.
        DynamicObject sscDo = QueryServiceHelper.queryOne("bos_org", "id, number",
                new QFilter("id", "=", sscId).toArray());
        if (sscDo == null) {
            logger.error("TaskSyncDataEvent.event() end：sscId = {} , 共享中心不存在", sscId);
            return SscEventResultHelper.getSuccessResult(null);
        }
        // A null or empty id list also ends as success, so the service is never called with
        // nothing to sync.
        if (CollectionUtils.isEmpty(taskIdList)) {
            logger.error("TaskSyncDataEvent.event() end：taskIdList为空");
            return SscEventResultHelper.getSuccessResult(null);
        }
        return doBizService(sscEventDo, taskEntityNumber, isFullSync, dataChangeType, sscId, taskIdList);
    }

    private Map<String, Object> doBizService(SscEventDo sscEventDo, String taskEntityNumber, boolean isFullSync, DataChangeTypeEnum dataChangeType,
                                             Long sscId, List<Long> taskIdList) {
        // The service-center type comes from sscId rather than from any task row, so every id in
        // the batch is routed to the one service configured for that center's type.
        String sscType = DutyManageDataHelper.getSSCType(sscId);
        String eventCaseNumber = sscEventDo.getEventType().getCaseNumber();
        // The extension row must match this event's case number, the service-center type and
        // enable = '1'; queryOne yields one configured row or null.
        QFilter caseFilter = new QFilter("bizextcase.number", "=", eventCaseNumber);
        QFilter sscTypeFilter = new QFilter("sscbusinesstype", "=", sscType);
        QFilter enableFilter = new QFilter("enable", "=", '1');
        DynamicObject bizExtServiceDo = QueryServiceHelper.queryOne("ssc_bizextservice", "id,servicename,methodname,cloudid.number,appid.number",
                new QFilter[]{caseFilter, sscTypeFilter, enableFilter});
        if (bizExtServiceDo == null) {
            logger.info("TaskSyncDataEvent.event() end，sscType = {}，caseNumber = {}：未找到相关业务扩展微服务无需执行",
                    sscType, eventCaseNumber);
            return SscEventResultHelper.getSuccessResult(null);
        }

        String servicename = bizExtServiceDo.getString("servicename");
        String methodname = bizExtServiceDo.getString("methodname");
        String cloudidNumber = bizExtServiceDo.getString("cloudid.number");
        String appidNumber = bizExtServiceDo.getString("appid.number");
        // All four values are needed to address the remote call; if any is null or empty the sync
        // counts as nothing to do.
        if (StringUtils.isEmpty(servicename) || StringUtils.isEmpty(methodname) || StringUtils.isEmpty(cloudidNumber) || StringUtils.isEmpty(appidNumber)) {
            logger.info("TaskSyncDataEvent.event() end，业务扩展微服务相关配置为空");
            return SscEventResultHelper.getSuccessResult(null);
        }
        cloudidNumber = cloudidNumber.toLowerCase();

        // The same map is stored as detail JSON and sent as the only call argument; dataChangeType
        // must not be null because its value is read here.
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("taskEntityNumber", taskEntityNumber);
        paramMap.put("isFullSync", isFullSync);
        paramMap.put("dataChangeType", dataChangeType.getValue());
        paramMap.put("idList", taskIdList);

        String paramMapJson = JSONObject.toJSONString(paramMap, SerializerFeature.WriteMapNullValue);
        // The detail JSON is set before the first attempt, so it is present on the event object
        // even when every attempt fails.
        sscEventDo.setEventDetailJson(paramMapJson);
        int maxCount = sscEventDo.getMaxCount();
        // Tries up to maxCount times: with maxCount 3, failures on attempts 1 and 2 are logged and
        // retried, a failure on attempt 3 is rethrown, and the first success returns the service's
        // map.
        for (int i = 1; i <= maxCount; i++) {
            try {
                logger.info("TaskSyncDataEvent.event(), paramMap=" + paramMapJson);
                Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(cloudidNumber, appidNumber,
                        servicename, methodname, paramMap);
                logger.info("TaskSyncDataEvent.event(), resultMap=" + JSONObject.toJSONString(resultMap, SerializerFeature.WriteMapNullValue));
                return resultMap;
            } catch (Exception ex) {
                logger.error("TaskSyncDataEvent.event() failed ", ex);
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
