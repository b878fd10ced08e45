/*
 * Creates a shared-service task for a business bill when a workflow asks for one, filling in the
 * abstract creation template with the bill type and task type records, the loaded bill, the source
 * and the external system. The public createTask first checks that the bill type's entry for the
 * given task type points to a child setting whose taskoriginal is "0". Only if that holds does it
 * run the inherited createTask; otherwise it throws a KDException coded fi.ssc.taskCreateMethod.
 * The assignID overload wraps that call and, on any exception, writes a task log record, a
 * compensation record and, when a matching scenario is found, a monitor trace, and then rethrows.
 * The taskTypeID and billTypeID fields must be set before the template runs, because getTaskType,
 * getBillType and afterPrepareTaskData read them.
 */
package kd.ssc.task.create;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.RespCodeEnum;
import kd.ssc.enums.Source;
import kd.ssc.exception.ExceptionUtil;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.enums.ExceptionTypeEnum;
import kd.ssc.exception.enums.InterfaceTypeEnum;
import kd.ssc.exception.enums.NotCompensateEnum;
import kd.ssc.exception.enums.SourceSystemEnum;
import kd.ssc.exception.util.ExceptionHelperUtil;
import kd.ssc.exception.util.QueryParamUtil;
import kd.ssc.monitor.pojo.MonitorRecord;
import kd.ssc.monitor.pojo.SSCTraceInfo;
import kd.ssc.monitor.pojo.SSCTraceInfos;
import kd.ssc.monitor.pojo.ScenarioLocator;
import kd.ssc.task.dto.TaskLogRecordDTO;
import kd.ssc.task.face.ICreateTask4Rule;
import kd.ssc.task.face.TaskLogFacade;
import kd.ssc.task.ierp.TaskLogFacadeImpl;
import kd.ssc.task.image.TaskUploadImage;
import kd.ssc.task.util.TaskWorkFlowUtil;

/**
 * 由工作流发起时，使用此类生成任务
 *
 */
public class CreateTaskByWorkflow extends AbstractCreateTask implements ICreateTask4Rule {

    private static final Log log = LogFactory.getLog(CreateTaskByWorkflow.class);

    /**
     * Per-call state. Each createTask variant sets it before the template starts, and getTaskType
     * reads it to load the task type record.
     */
    private long taskTypeID;

    /**
     * Per-call state. Each createTask variant sets it, and both getBillType and setExtendErp
     * (through afterPrepareTaskData) read it.
     */
    private long billTypeID;

    /**
     * Stores the arguments in fields for the template hooks, then validates the creation method
     * before anything else runs. The returned id is whatever the inherited createTask produces.
     */
    @Override
    public long createTask(long taskTypeID, long billTypeID, String billID, long sscID, String executeOprtNumber,
                           String reverseOprtNumber, long taskSubjectID) {
        this.taskTypeID = taskTypeID;
        this.billTypeID = billTypeID;
        this.billID = billID;
        this.executeOprt = executeOprtNumber;
        this.reverseOprt = reverseOprtNumber;
        this.isFromExternalSystem = false;
        // A false result covers two cases: the bill type has no entry row for this task type, or
        // that row's child setting does not have taskoriginal "0".
        boolean result = this.taskCreateMethodValidate(billTypeID, taskTypeID);
        if (result) {
            return super.createTask();
        } else {
            // This error code is the one saveExceptionRecord matches on to mark the failure as not
            // compensable.
            ErrorCode code = new ErrorCode("fi.ssc.taskCreateMethod", ResManager.loadKDString("业务单据任务创建方式配置有误。", "CreateTaskByWorkflow_5", "ssc-task-common"));
            throw new KDException(code, ResManager.loadKDString("下一代工作流创建任务listener报错。", "CreateTaskByWorkflow_3", "ssc-task-common"));
        }
    }

    /**
     * Runs only the prepare and pack steps of the template. It skips the creation-method
     * validation and every other step of super.createTask, including afterCreateTask.
     */
    public long createTaskForTest(long taskTypeID, long billTypeID, String billID, long sscID,
                                  String executeOprtNumber, String reverseOprtNumber, long taskSubjectID) {
        // 缓存各项传入参数
        this.taskTypeID = taskTypeID;
        this.billTypeID = billTypeID;
        this.billID = billID;
        this.executeOprt = executeOprtNumber;
        this.reverseOprt = reverseOprtNumber;
        this.isFromExternalSystem = false;

        // 准备生成任务所需数据
        super.prepareTaskData();

        // 生成任务
        super.packTask();

        // Returns 0 in every case, so callers get no task id from this path.
        return 0L;
    }

    /**
     * Entry point that also carries the workflow assignment id. The id is stored before delegating
     * so that buildRequestParam, buildMonitorRetry and the compensation query parameter all
     * include it.
     */
    public long createTask(long taskTypeID, long billTypeID, String billID, long sscID, String executeOprtNumber,
                           String reverseOprtNumber, long taskSubjectID, String assignID) {
        this.assignID = assignID;
        try {
            return this.createTask(taskTypeID, billTypeID, billID, sscID, executeOprtNumber, reverseOprtNumber, taskSubjectID);
        } catch (Exception e) {
            // Snapshot of the call arguments, saved with the task log record so the failed request
            // can be seen later.
            Map<String, Object> param = this.buildRequestParam(taskTypeID, billTypeID, billID, sscID, executeOprtNumber, reverseOprtNumber, taskSubjectID);
            // For a KDException the stored error text is its error code (for example
            // fi.ssc.taskCreateMethod); for any other exception it is the exception message.
            TaskLogRecordDTO tlr = TaskLogRecordDTO.builder()
                    .appId("ssc-task")
                    .errorMsg(e instanceof KDException ? ((KDException) e).getErrorCode().getCode() : e.getMessage()) // 如果是KDException，则返回自定义的错误码，否则返回Exception自带的message
                    .errorStack(ExceptionUtil.getStackTrace(e, 1000))
                    .respCode(RespCodeEnum.create_task_error.getValue())
                    .voucher(billTypeID + "")
                    .voucherId(billID)
                    .method("kd.ssc.task.create.CreateTaskByWorkflow.createTask")
                    .param(param)
                    .retry(false)
                    .type("CreateTaskByWorkflow")
                    .build();
            TaskLogFacade taskLogFacade = new TaskLogFacadeImpl();
            taskLogFacade.saveTaskLogRecord(tlr);
            log.error("kd.ssc.task.create.CreateTaskByWorkflow.createTask# Create Task By Workflow error, billID: " + billID, e);
            // The three failure records are written in order: task log, compensation table, then
            // monitor trace.
            saveExceptionRecord(taskTypeID, billTypeID, billID, assignID, e);
            // Serialises the class name, the method name and every argument as JSON, and stores it
            // with the monitor trace.
            String monitorRetry = this.buildMonitorRetry("kd.ssc.task.create.CreateTaskByWorkflow", "createTask", taskTypeID,
                    billTypeID, billID, sscID, executeOprtNumber, reverseOprtNumber, taskSubjectID);
            this.saveMonitorException(taskTypeID, billTypeID, billID, monitorRetry, e);
            // Rethrown after recording, so the workflow caller still sees the failure.
            throw e;
        }
    }

    /**
     * 根据任务ID设置任务字段及权限,审批任务更新处理人等信息
     *
     * @param taskID 任务ID
     * @return 任务ID
     */
    public static long updateTaskMsgWorkflow(long taskID) {
        // A zero id means no task was stored. It returns at once without loading anything.
        if (taskID == 0L) {
            log.info("任务没有插入数据库或匹配组织没有成功");
            return taskID;
        }
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskID, "task_task");
        // Only tasks whose images are already complete notify the workflow through
        // ITaskService.addWFCommon. The scan user is passed as the operator.
        if (task.getBoolean("imageok")) {
            try {
                DynamicObject billImageMap = BusinessDataServiceHelper.loadSingle(
                        "task_billimagemap",
                        "scanuserid",
                        new QFilter("billid", "=", task.get("billid")).toArray());
                // Resolves the scan user in three steps. First the id mapping; a result of -1
                // means no mapping exists. Then the raw scanuserid parsed as a long. Finally the
                // current user. Example: "1001" with no mapping gives 1001, and a non-numeric
                // value with no mapping gives the current user id.
                long scanID = TaskUploadImage.getDataMapping(billImageMap.getString("scanuserid"));

                if (scanID == -1L) {
                    try {
                        scanID = Long.parseLong(billImageMap.getString("scanuserid"));
                    } catch (Exception e) {
                        scanID = RequestContext.get().getCurrUserId();
                    }
                }

                log.info("CreateTaskByWorkflow" + ":" + "task:" + task + ",scanID:" + scanID);

                DispatchServiceHelper.invokeBizService("ssc",
                        "task",
                        "ITaskService",
                        "addWFCommon",
                        new DynamicObject[]{task}, "",
                                ResManager.loadKDString("上传影像成功",
                                        "CreateTaskByWorkflow_0",
                                        "ssc-task-common"), scanID);
            } catch (Exception e) {
                // Errors from the image branch are logged and swallowed, so the message update
                // below still runs.
                log.error("改变工作流状态错误", e);
            }
        }
        // Runs for every loaded task, whatever its image state, with the localised first-level
        // approval label.
        TaskWorkFlowUtil.updateMsgCreateTask(new DynamicObject[]{task},
                ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common"));

        return taskID;
    }

    /**
     * Returns null when no task_taskbill record has this id. Otherwise it returns the number of
     * the bill form bound to that bill type.
     */
    private String getBillTypeNo(Long billTypeId) {
        String billTypeNo = null;
        if (QueryServiceHelper.exists("task_taskbill", billTypeId)) {
            DynamicObject taskBill = BusinessDataServiceHelper.loadSingle(billTypeId, "task_taskbill");
            billTypeNo = taskBill.getString("bindbill.number");
        }
        return billTypeNo;
    }

    /**
     * Writes a compensation record for a failed creation. By default the record is compensable and
     * uses the workflow-task exception type.
     */
    private void saveExceptionRecord(long taskTypeId, long billTypeId, String billId, String assignId, Throwable e) {
        // 记录请求参数至补偿表
        log.warn("单据补偿参数[taskTypeId,billId]:[" + taskTypeId + "," + billId + "]");
        String isCompensate = NotCompensateEnum.Y_COMPENSATE.getValue();
        String errorCode = ExceptionTypeEnum.EXCEPTION_TYPE_TASK_WF.getCode();
        String failureReason;
        if (e instanceof KDException) {
            String code = ((KDException) e).getErrorCode().getCode();
            // Only the creation-method validation error switches the record to not compensable,
            // with the create-method exception type.
            if ("fi.ssc.taskCreateMethod".equals(code)) {
                isCompensate = NotCompensateEnum.N_COMPENSATE.getValue();
                errorCode = ExceptionTypeEnum.EXCEPTION_TYPE_TASK_CREATEMETHOD.getCode();
            }
            // KDException supplies its own stack message. Other exceptions fall back to the frame
            // list from Arrays.toString.
            failureReason = ((KDException) e).getStackTraceMessage();
        } else {
            failureReason = Arrays.toString(e.getStackTrace());
        }

        String failureMsg = e.getMessage();
        // The stored request parameter is built from the bill id, bill type id, task type id and
        // assignment id, which are the same inputs the workflow overload received.
        String queryParam = QueryParamUtil.getWfTaskQryParam(billId, String.valueOf(billTypeId), String.valueOf(taskTypeId), assignId);
        log.info("创建任务请求参数queryParam:" + queryParam);
        InterfaceTypeEnum interfaceTypeEnum = InterfaceTypeEnum.SSCTask;
        SourceSystemEnum sourceSystemEnum = SourceSystemEnum.NextGeneration;
        // This may be null if the bill type record does not exist; the DTO then carries no bill
        // type number.
        String billTypeNo = getBillTypeNo(billTypeId);
        ExceptionDTO dto = ExceptionDTO.builder()
                .billId(billId)
                .billType(billTypeNo)
                .exceptionCode(errorCode)
                .requestParam(queryParam)
                .failureMsg(failureMsg)
                .failureReason(failureReason)
                .failureTime(new Date())
                .interfaceType(interfaceTypeEnum.getValue())
                .sourceSystem(sourceSystemEnum.getValue())
                .isCompensate(isCompensate)
                .build();
        ExceptionHelperUtil.updateTableAfterException(dto);
    }

    /**
     * Holds the same arguments as the monitor retry JSON, minus class and method name. The
     * assignID comes from the field, so it is only filled when the four-argument-plus-assignID
     * overload set it.
     */
    private Map<String, Object> buildRequestParam(long taskTypeID, long billTypeID, String billID, long sscID,
                                                  String executeOprtNumber, String reverseOprtNumber, long taskSubjectID) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("taskTypeID", taskTypeID);
        param.put("billTypeID", billTypeID);
        param.put("billID", billID);
        param.put("sscID", sscID);
        param.put("executeOprtNumber", executeOprtNumber);
        param.put("reverseOprtNumber", reverseOprtNumber);
        param.put("taskSubjectID", taskSubjectID);
        param.put("assignID", this.assignID);
        return param;
    }

    @Override
    protected void afterPrepareTaskData() {
        this.source = Source.WorkFlow.getValue();
        this.extenderp = CreateTaskByWorkflow.setExtendErp(this.billTypeID);
        // 加载单据数据对象
        this.billData = BusinessDataServiceHelper.loadSingle(Long.valueOf(this.billID),
                this.billType.getString("bindbill.number"));
        super.doSetApplier();
    }

    /**
     * Resolves the external system in order. First comes the one configured on the task bill type.
     * If that is absent, it loads the bas_extenderp record numbered KDCC. If neither exists, it
     * throws fi.ssc.externalErpEmpty, which creation does not treat as a creation-method error.
     */
    public static DynamicObject setExtendErp(long billTypeId) {
        // step1.从业务单据配置带出的外部业务系统
        DynamicObject extenderpTemp = null;

        DynamicObject taskBill = BusinessDataServiceHelper.loadSingle(billTypeId, "task_taskbill");
        // loadSingle by id may return null for an unknown bill type, so the configured system is
        // read only when a record was found.
        if (taskBill != null) {
            extenderpTemp = taskBill.getDynamicObject("externalerp");
        }

        // step2.业务单据中取不到时，给予默认值
        if (extenderpTemp == null) {
            QFilter[] filters = new QFilter[]{new QFilter("number", "=", "KDCC")};
            String selectProperties = "id,number,name,producer,fversion,impleclass,fdescription,cfgfolder";

            extenderpTemp = BusinessDataServiceHelper.loadSingle("bas_extenderp", selectProperties, filters);

            if (extenderpTemp == null) {
                ErrorCode errorCode = new ErrorCode("fi.ssc.externalErpEmpty", ResManager.loadKDString("业务系统为空", "CreateTaskByWorkflow_2", "ssc-task-common"));
                throw new KDException(errorCode, ResManager.loadKDString("下一代工作流创建任务listener报错。", "CreateTaskByWorkflow_3", "ssc-task-common"));
            }
        }

        return extenderpTemp;
    }

    @Override
    protected DynamicObject getBillType() {
        // Read by the template; depends on billTypeID having been set by createTask.
        return BusinessDataServiceHelper.loadSingle(billTypeID, "task_taskbill");
    }

    @Override
    protected DynamicObject getTaskType() {
        // Read by the template; depends on taskTypeID having been set by createTask.
        return BusinessDataServiceHelper.loadSingle(taskTypeID, "task_tasktype");
    }

    /**
     * Two queries decide the result. The first finds the bill type's entry row for the task type
     * and reads its childpkid. The second checks that the child record with that id has
     * taskoriginal "0". A missing entry row is logged and returns false without running the second
     * query.
     */
    private boolean taskCreateMethodValidate(long billTypeId, long taskTypeId) {
        QFilter idFil = new QFilter("id", "=", billTypeId);
        QFilter taskTypeFil = new QFilter("entryentity.tasktype", "=", taskTypeId);
        DynamicObject taskBill = QueryServiceHelper.queryOne("task_taskbill",
                "entryentity.childpkid childpkid", new QFilter[]{idFil, taskTypeFil});
        if (taskBill == null) {
            String info = String.format("taskCreateMethodValidate().taskBill == null: billTypeId = %s, taskTypeId = %s", billTypeId, taskTypeId);
            log.error(info);
            return false;
        }
        QFilter childIdFil = new QFilter("id", "=", taskBill.getLong("childpkid"));
        QFilter originalFil = new QFilter("taskoriginal", "=", "0");
        return QueryServiceHelper.exists("task_taskbill_child", new QFilter[]{childIdFil, originalFil});
    }

    /**
     * 保存监控异常
     * 这里的保存异常时，会尝试获取单据编码，如果异常，则不获取，置默认值
     */
    private void saveMonitorException(long taskTypeId, long billTypeId, String billId, String monitorRetry, Exception e) {
        Date monitorTime = new Date();
        // This class assigns billData only in afterPrepareTaskData, so an early failure may leave
        // it unloaded. Any error while reading the number is logged, and "no-number" is kept.
        String billNumber = "no-number";
        try {
            billNumber = getBillNumber(this.billData);
        } catch (Exception numberExc) {
            log.error("kd.ssc.task.create.AbstractCreateTask.getBillNumber 保存监控异常时获取单据编码失败。", numberExc);
        }
        // The scenario is found from the exception's stack frames. A null or zero id means no
        // scenario matched, and nothing is saved.
        Long scenarioId = ScenarioLocator.findScenario(e.getStackTrace());
        if (scenarioId != null && scenarioId != 0) {
            // 下面逻辑是找到异常和场景后，将异常和场景记录保存
            QFilter idFilter = new QFilter("id", "=", scenarioId);
            QFilter enableFilter = new QFilter("enable", "=", "1");
            DynamicObject scenarioDefDo = BusinessDataServiceHelper.loadSingle("ssc_scenario_def", new QFilter[]{idFilter, enableFilter});

            // A scenario that is missing or not enabled ends the method silently, with no trace
            // saved.
            if (scenarioDefDo == null) {
                return;
            }

            SSCTraceInfo.Builder sscTraceInfoBuilder = SSCTraceInfo.builder()
                    .billId(Long.parseLong(billId))
                    .billType(billTypeId)
                    .scenario(scenarioId)
                    .taskTypeId(taskTypeId)
                    .latestTime(monitorTime)
                    .billNo(billNumber)
                    .retry(monitorRetry);

            // Uses 0 as the shared service centre when the bill type was never loaded, for example
            // after an early failure.
            long sscId = this.billType != null ? this.billType.getLong("ssccenter.id") : 0L;
            sscTraceInfoBuilder.ssc(sscId);

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String stackTrace = sw.toString();
            // 防止堆栈信息过多
            if (stackTrace.length() > 5000) {
                stackTrace = stackTrace.substring(0, 5000);
            }

            MonitorRecord monitorRecord = MonitorRecord.builder()
                    .monitorTime(monitorTime)
                    .executeMethod("2")
                    .traceId(RequestContext.get().getTraceId())
                    .ip(RequestContext.get().getLoginIP())
                    .log(stackTrace)
                    .executor(RequestContext.get().getCurrUserId()).build();

            // One trace entry holds exactly this one monitor record, together with the request's
            // trace id, login IP and current user.
            sscTraceInfoBuilder.monitorRecordList(Collections.singletonList(monitorRecord));
            // 将监控异常记录进入台账
            new SSCTraceInfos().saveTranceInfo(sscTraceInfoBuilder.build());
        } else {
            log.error("找寻预置异常场景失败,scenarioId：", scenarioId);
        }
    }

    /**
     * Builds the JSON kept with the monitor trace. It holds the target class and method plus every
     * createTask argument and the current assignID.
     */
    private String buildMonitorRetry(String className, String method, long taskTypeID, long billTypeID, String billID,
                                     long sscID, String executeOprtNumber, String reverseOprtNumber, long taskSubjectID) {
        Map<String, Object> param = new HashMap<>(16);
        param.put("className", className);
        param.put("method", method);
        param.put("taskTypeID", taskTypeID);
        param.put("billTypeID", billTypeID);
        param.put("billID", billID);
        param.put("sscID", sscID);
        param.put("executeOprtNumber", executeOprtNumber);
        param.put("reverseOprtNumber", reverseOprtNumber);
        param.put("taskSubjectID", taskSubjectID);
        param.put("assignID", this.assignID);
        return SerializationUtils.toJsonString(param);
    }

    /**
     * Updates the workflow-related task fields first, then runs the parent's post-creation steps.
     */
    @Override
    protected void afterCreateTask() {
        //更新任务字段及权限
        CreateTaskByWorkflow.updateTaskMsgWorkflow(this.task.getLong("id"));
        //执行父类方法：写入操作轨迹、发送消息、责任处理人集合等
        super.afterCreateTask();
    }
}
