/*
 * Static entry points that turn a business request into a dispatched event. Each method registers
 * the handlers through SscSendEventFactory.init and looks up the handler for its fixed
 * EventTypeEnum. It then builds an SscEventContext with the request's fields and calls sendEvent.
 * Only cancelPendVerify returns the handler's result map. The other methods discard it, so their
 * failures show only in the logs the context writes.
 */
package kd.ssc.eventSend.core;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.eventSend.entity.EventTypeEnum;
import kd.ssc.eventSend.entity.PersonChangeTypeEnum;
import kd.ssc.eventSend.event.SscSendEvent;

public class SscEventDistributor {

    private static final Log logger = LogFactory.getLog(SscEventDistributor.class);

    /**
     * 任务数据同步
     * @param taskEntityNumber 任务实体编码
     * @param dataChangeType 变更类型
     * @param sscId 任务共享中心Id
     * @param taskId 任务Id
     */
    public static void taskSyncData(String taskEntityNumber, DataChangeTypeEnum dataChangeType, Long sscId, Long taskId) {
        // Wraps the single id in a list and delegates; a null taskId still yields a one-element
        // list, so the emptiness check in the list overload lets it through.
        List<Long> taskIdList = new ArrayList<>();
        taskIdList.add(taskId);
        SscEventDistributor.taskSyncData(taskEntityNumber, dataChangeType, sscId, taskIdList);
    }

    public static void taskSyncData(String taskEntityNumber, DataChangeTypeEnum dataChangeType, Long sscId, List<Long> taskIdList) {
        // A missing entity number, sscId or id list is only logged at error level; the method then
        // returns without sending anything or throwing.
        if (StringUtils.isEmpty(taskEntityNumber) || sscId == null || CollectionUtils.isEmpty(taskIdList)) {
            logger.error("taskEntityNumber = {}, sscId = {}, taskIdList = {}", taskEntityNumber, sscId, JSONObject.toJSONString(taskIdList));
        } else{
            EventTypeEnum event = EventTypeEnum.TASK_SYN;
            // init runs on every dispatch and replaces the registered handlers with new instances
            // before the lookup.
            SscSendEventFactory.init();
            SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(event);
            SscEventContext context = new SscEventContext(event, sscSendEvent);
            context.setTaskEntityNumber(taskEntityNumber);
            /**
             * 是否全量同步标识
             * true 全量同步
             * false 增量同步
             */
            context.setFullSync(false);
            // Task-sync dispatches from here are always incremental, because isFullSync is set to
            // false just above.
            context.setDataChangeType(dataChangeType);
            context.setTaskIdList(taskIdList);
            context.setSscId(sscId);
            context.sendEvent();
        }
    }

    /**
     * 取消待核验
     * @param taskId 任务Id
     * @param paramMap 参数
     */
    public static Map<String, Object> cancelPendVerify(Long taskId, Map<String, Object> paramMap) {
        // Unlike the other dispatchers, this one hands the result map back to its caller,
        // including the failure map sendEvent builds when the handler throws.
        EventTypeEnum event = EventTypeEnum.CANCEL_PEND_VERIFY;
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(event);
        SscEventContext context = new SscEventContext(event, sscSendEvent, taskId);
        context.setParamMap(paramMap);
        return context.sendEvent();
    }

    /**
     * 人员变动通知
     * @param taskId 任务Id
     * @param personChangeType 人员变动类型
     */
    public static void personChangeNotify(Long taskId, PersonChangeTypeEnum personChangeType) {
        // taskId and personChangeType go into the context unchecked, so null values reach the
        // handler as they are.
        EventTypeEnum event = EventTypeEnum.PERSON_CHANGE;
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(event);
        SscEventContext context = new SscEventContext(event, sscSendEvent, taskId);
        context.setPersonChangeType(personChangeType);
        context.sendEvent();
    }

    /**
     * 人员变动通知
     * @param taskInfoDo 任务单
     * @param personChangeType 人员变动类型
     */
    public static void personChangeNotify(DynamicObject taskInfoDo, PersonChangeTypeEnum personChangeType) {
        EventTypeEnum event = EventTypeEnum.PERSON_CHANGE;
        SscSendEventFactory.init();
        SscSendEvent sscSendEvent = SscSendEventFactory.getSscSendEvent(event);
        // A null task record sends nothing, although init and the handler lookup above have
        // already run.
        if (taskInfoDo != null) {
            // The context's taskId is read from the record's id field, and the record itself is
            // attached so the handler has it as well.
            Long taskId = taskInfoDo.getLong("id");
            SscEventContext context = new SscEventContext(event, sscSendEvent, taskId);
            context.setTaskInfoDo(taskInfoDo);
            context.setPersonChangeType(personChangeType);
            context.sendEvent();
        }
    }
}
