/*
 * Carries the inputs for one shared-service event and runs it. A distributor builds the context
 * from an event type and the SscSendEvent handler chosen for it, fills in whichever fields that
 * event uses, then calls sendEvent, which passes the whole context to the handler's event method.
 * The handler reads its inputs back through the getters. Which fields are set depends on the event
 * type, and the rest stay null or false. sendEvent turns any throwable from the handler into a
 * failure result map instead of propagating it.
 */
package kd.ssc.eventSend.core;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.enums.approveRebuild.ErrCodeConstant;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.eventSend.entity.EventTypeEnum;
import kd.ssc.eventSend.entity.PersonChangeTypeEnum;
import kd.ssc.eventSend.entity.SscEventDo;
import kd.ssc.eventSend.event.SscSendEvent;
import kd.ssc.eventSend.event.TaskPersonChangeEvent;
import kd.ssc.eventSend.util.SscEventResultHelper;

public class SscEventContext {

    private static final Log logger = LogFactory.getLog(TaskPersonChangeEvent.class);

    private SscSendEvent sscSendEvent;//具体方法

    private SscEventDo sscEventDo;//提交的参数

    private Long taskId; //任务Id

    /**
     * 是否全量同步标识
     * true 全量同步
     * false 增量同步
     */
    private boolean isFullSync;

    private List<Long> taskIdList; //任务Id列表

    /**
     * Entity number of the task type being synchronized; only the task-sync dispatch in
     * SscEventDistributor sets it.
     */
    private String taskEntityNumber;

    private DataChangeTypeEnum dataChangeType;

    private Long sscId;

    /**
     * Free-form parameters forwarded to the handler; the cancel-pending-verify dispatch fills it.
     */
    private Map<String, Object> paramMap;

    private PersonChangeTypeEnum personChangeType;

    /**
     * Already-loaded task record, set when a person-change notification starts from a
     * DynamicObject rather than a bare id.
     */
    private DynamicObject taskInfoDo;

    /**
     * The SscEventDo is created here from the event type, so callers only choose the type and the
     * handler; taskId stays null.
     */
    public SscEventContext(EventTypeEnum eventTypeEnum, SscSendEvent sscSendEvent){
        SscEventDo sscEventDo = new SscEventDo(eventTypeEnum);
        this.sscEventDo = sscEventDo;
        this.sscSendEvent = sscSendEvent;
    }

    /**
     * Same as the two-argument form, but also records the single task id that sendEvent writes to
     * its log lines.
     */
    public SscEventContext(EventTypeEnum eventTypeEnum, SscSendEvent sscSendEvent, Long taskId){
        SscEventDo sscEventDo = new SscEventDo(eventTypeEnum);
        this.sscEventDo = sscEventDo;
        this.sscSendEvent = sscSendEvent;
        this.taskId = taskId;
    }

    /**
     * 发送事件
     * @return 事件处理结果，异常时返回失败结果
     */
    public Map<String, Object> sendEvent() {
        // Catching Throwable rather than Exception means errors from the handler also become a
        // result map, so this method never throws to its caller; a null handler fails with a
        // NullPointerException here and is returned as a failure too.
        try {
            // The SscEventDo is serialized with fastjson before and after the call, so any change
            // the handler makes to it appears in the end log line.
            logger.info("SscEventContext.sendEvent() start , taskId = {}, sscEventDo = {}", taskId, JSONObject.toJSONString(sscEventDo));
            Map<String, Object> resultMap = this.sscSendEvent.event(this);
            logger.info("SscEventContext.sendEvent() end , taskId = {}, sscEventDo = {}", taskId, JSONObject.toJSONString(sscEventDo));
            return resultMap;
        } catch (Throwable e) {
            logger.error("SscEventContext.sendEvent() retry failed at this point ：", e);
            logger.error("SscEventContext.sendEvent() end , taskId = {}, sscEventDo = {}", taskId, JSONObject.toJSONString(sscEventDo));
            // The failure result carries the EVENT_EXCEPTION code and the throwable's message,
            // which can be null.
            return SscEventResultHelper.getFailureResult(ErrCodeConstant.EVENT_EXCEPTION, e.getMessage());
        }
    }

    public SscSendEvent getSscSendEvent() {
        return sscSendEvent;
    }

    public void setSscSendEvent(SscSendEvent sscSendEvent) {
        this.sscSendEvent = sscSendEvent;
    }

    public SscEventDo getSscEventDo() {
        return sscEventDo;
    }

    public void setSscEventDo(SscEventDo sscEventDo) {
        this.sscEventDo = sscEventDo;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getTaskEntityNumber() {
        return taskEntityNumber;
    }

    public void setTaskEntityNumber(String taskEntityNumber) {
        this.taskEntityNumber = taskEntityNumber;
    }

    /**
     * Returns false when never set, because the field is a primitive boolean.
     */
    public boolean isFullSync() {
        return isFullSync;
    }

    public void setFullSync(boolean fullSync) {
        isFullSync = fullSync;
    }

    public DataChangeTypeEnum getDataChangeType() {
        return dataChangeType;
    }

    public void setDataChangeType(DataChangeTypeEnum dataChangeType) {
        this.dataChangeType = dataChangeType;
    }

    public Long getSscId() {
        return sscId;
    }

    public void setSscId(Long sscId) {
        this.sscId = sscId;
    }

    public List<Long> getTaskIdList() {
        return taskIdList;
    }

    public void setTaskIdList(List<Long> taskIdList) {
        this.taskIdList = taskIdList;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public PersonChangeTypeEnum getPersonChangeType() {
        return personChangeType;
    }

    public void setPersonChangeType(PersonChangeTypeEnum personChangeType) {
        this.personChangeType = personChangeType;
    }

    public DynamicObject getTaskInfoDo() {
        return taskInfoDo;
    }

    public void setTaskInfoDo(DynamicObject taskInfoDo) {
        this.taskInfoDo = taskInfoDo;
    }
}
