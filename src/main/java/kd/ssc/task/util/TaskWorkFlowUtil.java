/*
 * Keeps the workflow engine's records of shared-service tasks in step with the task data. For each
 * task, getThirdCommentInfo or getThirdCommentInfoByTaskHis builds a third-party approval record
 * keyed by the task id. Each writer then asks commentExist whether that id is already in
 * wf_trdhicomment, and updates or adds the record to match. Other paths look up the engine task by
 * the task's assignid and reset its name, business state and participant list through
 * IWorkflowService. The batch entry points screen each task with validatePass, and only workflow
 * or parent-task sources whose bill type has the external number KDCC reach the engine.
 */
package kd.ssc.task.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.ThirdCommentInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.ssc.enums.AuditStateEnum;
import kd.ssc.enums.Source;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.enums.ExceptionTypeEnum;
import kd.ssc.exception.enums.InterfaceTypeEnum;
import kd.ssc.exception.enums.SourceSystemEnum;
import kd.ssc.exception.factory.DtoCreateFactory;
import kd.ssc.exception.util.ExceptionHandlerUtil;
import kd.ssc.exception.util.QueryParamUtil;

public class TaskWorkFlowUtil {
    /**
     * Shared logger; the failure and timing messages below go only here and are not returned to
     * callers.
     */
    private static Log log = LogFactory.getLog(TaskWorkFlowUtil.class);
    /**
     * Passed as the type argument to validatePass by the comment path; it only selects the prefix
     * of the logged tip.
     */
    private static final String COMMONTYPE = "commontype";
    /**
     * Passed as the type argument to validatePass by the participant-update path; like COMMONTYPE
     * it only affects the logged tip.
     */
    private static final String ASSIGNTYPE = "assigntype";

    /**
     * Writes an engine comment for each task; the person check is off here, so a task with no
     * assignee still passes if its source and external number are present.
     */
    public static void addWorkFlowComment(DynamicObject[] tasks, String msg, String result, Long person) {
        // A null array is a no-op; null elements inside the array are not screened.
        if (tasks == null) {
            return;
        }

        for (DynamicObject task : tasks) {
            // Tasks that fail validation are skipped with a log line rather than an exception, so
            // the rest of the batch still runs.
            if (validatePass(task, false, COMMONTYPE)) {
                addComment(task, msg, result, person);
            }
        }
    }

    private static void addComment(DynamicObject task, String msg, String result, Long person) {
        // A null person becomes 0 so the comment's user id is always a number.
        person = person == null ? 0L : person;
        // 任务来源为工作流或父任务，且来源系统编码为 KDCC 时写审批记录
        String source = task.getString("source");
        String extendNum = task.getString("billtype.externalerp.number");
        // The source is stored as the decimal text of the enum value, so it is compared as a
        // string; validatePass has already rejected a null source.
        if ((source.equals(Integer.toString(Source.WorkFlow.getValue())) || source.equals(Integer.toString(Source.ParTask.getValue()))) && "KDCC".equalsIgnoreCase(extendNum)) {
            Comment comment = buildCommon(task, msg, result, person);
            // 通过工作流的service写入审批记录
            IWorkflowService iWorkflowService = (IWorkflowService) ServiceFactory.getService(WorkflowService.class);
            iWorkflowService.addComment(comment);
        }
    }

    /**
     * Builds the engine comment, linking it to the workflow task through the task's assignid and
     * stamping the current time.
     */
    private static Comment buildCommon(DynamicObject task, String msg, String result, Long person) {
        IWorkflowService iWorkflowService = (IWorkflowService) ServiceFactory.getService(WorkflowService.class);
        Comment comment = iWorkflowService.createNewComment();
        // 审批信息(审批意见)
        comment.setMessage(msg);
        // 工作流相关任务ID
        comment.setTaskId(task.getLong("assignid"));
        // 时间
        comment.setTime(new Date());
        // 处理人
        comment.setUserId(person);
        // 环节名称，固定为一级审批
        comment.setActivityName(ResManager.loadKDString("一级审批", "TaskWorkFlowUtil_0", "ssc-task-common"));
        // 环节结果名
        comment.setResultName(result);
        return comment;
    }

    /**
     * 创建审批记录
     *
     * @param task 任务
     */
    public static void createWfMsg(DynamicObject task) {
        // Builds the default record (handler -2, result from the pool type) and upserts it; any
        // failure is logged and swallowed, so the caller's loop over tasks continues.
        log.info("审批记录开始写工作流第三方表createWfMsg，taskId=" + task.getLong("id"));
        ThirdCommentInfo thirdCommentInfo = getThirdCommentInfo(task);
        try {
            // The primary key is cast to Long and is the same id the record received in
            // getThirdCommentInfo, so a repeated call updates instead of adding a duplicate.
            if (commentExist((Long) task.getPkValue())) {
                WorkflowServiceHelper.updateTrdComment(thirdCommentInfo);
            } else {
                WorkflowServiceHelper.addTrdComment(thirdCommentInfo);
            }
        } catch (Exception e) {
            log.error("kd.ssc.task.util.TaskWorkFlowUtil.createWfMsg接口异常，taskId=" + task.getLong("id"), e);
        }

    }

    /**
     * 更新审批记录
     *
     * @param task 任务
     * @param back 是否退回
     */
    public static void updateWfMsg(DynamicObject task, boolean back) {
        log.info("审批记录更新工作流写第三方表updateWfMsg，taskId=" + task.getLong("id"));
        ThirdCommentInfo thirdCommentInfo = getThirdCommentInfo(task);
        Long person;
        // sscid may be loaded either as a reference object or as a bare id; any other form leaves
        // 0.
        Object sscidTmp = task.get("sscid");
        Long sscid = 0L;
        if (sscidTmp instanceof DynamicObject) {
            sscid = (Long) ((DynamicObject) sscidTmp).getPkValue();
        } else if (sscidTmp instanceof Long) {
            sscid = (Long) sscidTmp;
        }

        //如果参数描述里面做了隐藏的话，userId=-2，审批结果还是要写
        if (back || ParTaskAuditMsgUpdateUtil.isHideUser(sscid)) {
            person = -2L;
        } else {
            person = getPersonID(task);
        }
        thirdCommentInfo.setUserId(person);// 处理人
        // Replaces the pool-type result name set by getThirdCommentInfo; a returned task
        // overwrites it again with the pending-assignment text.
        thirdCommentInfo.setResultName(ResManager.loadKDString("处理中", "AuditStateEnum_1", "ssc-task-common"));// 更新审批记录的状态为"处理中"
        if (back) {
            thirdCommentInfo.setResultName(ResManager.loadKDString("待分配", "AuditStateEnum_0", "ssc-task-common"));
        }
        //通过工作流的service写入审批记录
        try {
            // Same upsert as createWfMsg; failures are only logged.
            if (commentExist((Long) task.getPkValue())) {
                WorkflowServiceHelper.updateTrdComment(thirdCommentInfo);
            } else {
                WorkflowServiceHelper.addTrdComment(thirdCommentInfo);
            }
        } catch (Exception e) {
            log.error("kd.ssc.task.util.TaskWorkFlowUtil.updateWfMsg接口异常，taskId=" + task.getLong("id"), e);
        }

    }

    /**
     * 更新审批记录
     *
     * @param task 任务
     */
    public static void updateWfMsgAfterTaskDelete(DynamicObject task, String newStatus, String newComment, long userId, int status) {
        // Unlike createWfMsg and updateWfMsg, exceptions here are not caught and reach the caller.
        ThirdCommentInfo thirdCommentInfo = getThirdCommentInfo(task);
        thirdCommentInfo.setResultName(newStatus);
        thirdCommentInfo.setAuditMesssage(newComment);
        // 0 means no handler, so -2 is used both in the record and in the participant list below.
        if (userId == 0) {
            userId = -2L;
        }
        thirdCommentInfo.setUserId(userId);
        // Existence is checked with the id read through getLong("id"), which is the id the record
        // carries.
        if (commentExist(task.getLong("id"))) {
            WorkflowServiceHelper.updateTrdComment(thirdCommentInfo);
        } else {
            WorkflowServiceHelper.addTrdComment(thirdCommentInfo);
        }

        // Only status 1 also touches the engine task, setting its handle state to "5" and making
        // userId its only participant.
        if (status == 1) {
            IWorkflowService iWorkflowService = (IWorkflowService) ServiceFactory.getService(WorkflowService.class);
            // The assignid is read as text and parsed into the engine task id.
            Long workflowId = Long.valueOf(task.getString("assignid"));
            TaskInfo taskInfo = iWorkflowService.findTaskById(workflowId);
            if (taskInfo != null) {
                taskInfo.setHandleState("5");
                List<Long> userlist = new ArrayList<Long>();
                userlist.add(userId);
                iWorkflowService.updateTaskInfoAndParticipant(taskInfo, userlist);
            } else {
                log.info("updateWfMsgAfterTaskDelete() end , taskInfo is null: workflowId = {}", workflowId);
            }
        }
    }

    /**
     * Default third-party record for a live task: the id is the task id, the engine task is the
     * assignid, the handler is -2, the opinion is empty and the sub-activity is the task type
     * name.
     */
    private static ThirdCommentInfo getThirdCommentInfo(DynamicObject task) {
        ThirdCommentInfo thirdCommentInfo = WorkflowServiceHelper.createNewTrdComment();
        Long assignid = task.getLong("assignid");
        String subactivityName = ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common");
        subactivityName = getTaskTypeName(task, subactivityName);
        thirdCommentInfo.setTaskId(assignid);
        // A missing or zero assignid is only logged; the record is still built and returned with
        // that value.
        if (assignid == null || assignid == 0L) {
            log.error("Error build instance for ThirdCommentInfo: assignid = {}, sscTaskId = {}", assignid, task.getLong("id"));
        }
        thirdCommentInfo.setId(task.getLong("id"));
        thirdCommentInfo.setUserId(-2L);// 处理人，默认没有处理人
        thirdCommentInfo.setAuditTime(System.currentTimeMillis());// 审批时间
        thirdCommentInfo.setSourceSystem("ssc");// 第三方名称
        thirdCommentInfo.setAuditMesssage("");// 审批意见
        thirdCommentInfo.setSubactivityName(subactivityName);//子环节名称
        String resultName = ResManager.loadKDString("待分配", "AuditStateEnum_0", "ssc-task-common");
        // If the pool type lookup fails or finds no enum, the pending-assignment text stays as the
        // result; e.g. an unknown pool type yields a null enum and keeps the default.
        try {
            String poolType = task.getString("pooltype");// 任务池类型
            TaskPoolTypeEnum poolTypeEnum = TaskPoolTypeEnum.getTaskPoolType(poolType);
            if (poolTypeEnum != null) {
                resultName = poolTypeEnum.getName();
            }
        } catch (Exception e) {
            log.error("构建第三方审批记录-审批结果错误", e);
        }
        thirdCommentInfo.setResultName(resultName);
        return thirdCommentInfo;
    }

    /**
     * 完成工作流意见
     *
     * @param taskId          任务ID
     * @param workflowId      工作流任务ID
     * @param userId          处理人ID
     * @param auditOpName     审批结果显示文本
     * @param auditMesssage   审批意见
     * @param subactivityName 任务活动项文本
     */
    public static void completeWfMsg(Long taskId, Long workflowId, Long userId, String auditOpName, String auditMesssage, String subactivityName) {
        // Builds the final record from explicit arguments rather than from a task object;
        // auditOpName is used both as the shown result and to choose the decision.
        log.info("审批记录完成写工作流第三方表updateWfMsg，taskId=" + taskId);
        // 构建审批记录
        ThirdCommentInfo thirdCommentInfo = WorkflowServiceHelper.createNewTrdComment();
        // 工作流相关任务ID
        thirdCommentInfo.setTaskId(workflowId);
        // 任务ID
        thirdCommentInfo.setId(taskId);
        // 审批人
        thirdCommentInfo.setUserId(userId);
        // 审批结果显示文本
        thirdCommentInfo.setResultName(auditOpName);
        // 审批时间
        thirdCommentInfo.setAuditTime(System.currentTimeMillis());
        // 第三方名称
        thirdCommentInfo.setSourceSystem("ssc");
        // 审批结果(默认驳回)
        String resultNumber = "Reject";
        // Starts from reject; only an exact match of auditOpName with the PASS value switches both
        // fields, so null or any other text stays Reject/reject.
        String decisiontype = "reject";

        // 如果当前任务操作是同意
        if (AuditStateEnum.PASS.getValue().equals(auditOpName)) {
            // Example: auditOpName equal to AuditStateEnum.PASS.getValue() gives resultNumber
            // Consent and decisiontype approve.
            resultNumber = "Consent"; // 同意
            decisiontype = "approve";
        }
        thirdCommentInfo.setResultNumber(resultNumber);
        thirdCommentInfo.setDecisiontype(decisiontype);
        // 审批意见
        thirdCommentInfo.setAuditMesssage(auditMesssage);
        // 子环节名称
        thirdCommentInfo.setSubactivityName(subactivityName);

        // 同步工作流第三方审批记录
        log.info("completeWfMsg方法同步工作流第三方审批记录接口start，taskId=" + taskId);
        // Times the existence check plus the write, logged in milliseconds; exceptions are not
        // caught here.
        long start = System.currentTimeMillis();
        // 先查询审批记录是否存在
        if (commentExist(taskId)) {
            WorkflowServiceHelper.updateTrdComment(thirdCommentInfo);
        } else {
            WorkflowServiceHelper.addTrdComment(thirdCommentInfo);
        }
        long end = System.currentTimeMillis();
        log.info("completeWfMsg方法同步工作流第三方审批记录接口end，taskId=" + taskId + ",总耗时（ms）：" + (end - start));
    }

    private static boolean commentExist(Long taskId) {
        // Checks wf_trdhicomment by primary key; callers pass the ssc task id, or sourcetaskid for
        // history rows, which is the id they give the record.
        return QueryServiceHelper.exists("wf_trdhicomment", taskId);
    }

    public static void pushWfTask(Long workflowId, Long userId, String decOptionNumber, String message, String itemId) {
        // Null arguments throw NullPointerException before the value checks; the value checks
        // collect every message so one IllegalArgumentException reports them all.
        if (workflowId == null || userId == null || StringUtils.isNull(decOptionNumber)) {
            throw new NullPointerException();
        }
        StringBuilder sb = new StringBuilder();
        // A zero workflow id is rejected because no engine task can be completed with it.
        if (workflowId == 0) {
            sb.append("workflowId cannot be equal to 0. ");
        }
        if (StringUtils.isEmpty(decOptionNumber)) {
            sb.append("decOptionNumber is not empty. ");
        }
        if (sb.length() > 0) {
            throw new IllegalArgumentException(sb.toString());
        }

        Map<String, Object> variableMap = new HashMap<>();
        // When an item id is given, the completion carries a dynamic reject to that node; without
        // it the variable map is empty.
        if (itemId != null) {
            variableMap.put("nextNodeId", itemId);
            variableMap.put("dynType", "dynReject");
        }
        // Completes the engine task as userId with the chosen decision option and message.
        WorkflowServiceHelper.completeTask(workflowId, userId, decOptionNumber, message, variableMap);
    }

    /**
     * 创建任务后同步工作流第三方审批记录
     */
    public static void updateMsgCreateTask(DynamicObject[] tasks, String msg) {
        //创建初始化工作流第三方状态
        Arrays.stream(tasks).forEach(s -> createWfMsg(s));
        //更新工作流任务业务状态和参与人
        updatePersonAndMsgWithCheck(tasks, msg, false);
    }

    /**
     * 分配任务后同步工作流第三方审批记录
     */
    public static void updatePersonAndMsgDisTask(DynamicObject[] tasks, String msg) {
        //变更工作流第三方状态
        Arrays.stream(tasks).forEach(s -> updateWfMsg(s, false));
        //变更分配人，节点名，环节结果
        updatePersonAndMsgWithCheck(tasks, msg, true);
    }

    /**
     * 单据处理后更新流程节点
     *
     * @param taskDynObj 任务
     */
    public static void updateWfAuditMsg(DynamicObject taskDynObj) {
        // Loads every node row of this task from task_partaskinstnode and stamps the current
        // handler, the current time and the in-process state on each one.
        Long taskId = (Long) taskDynObj.getPkValue();
        DynamicObject[] updateRecords = BusinessDataServiceHelper.load("task_partaskinstnode", "personid,dealdate,taskstate", new QFilter[]{new QFilter("taskid", "=", taskId)});
        // No rows means nothing is saved; otherwise all rows are saved in one call.
        if (updateRecords.length > 0) {
            for (DynamicObject updateRecord : updateRecords) {
                // personid is read as a Long straight from the task.
                updateRecord.set("personid", taskDynObj.getLong("personid"));
                updateRecord.set("dealdate", new Date());
                updateRecord.set("taskstate", AuditStateEnum.INPROCESS.getState());
            }
            SaveServiceHelper.save(updateRecords);
        }
    }

    /**
     * 检查参数，更新处理人和当前待审批的任务节点名称
     */
    public static void updatePersonAndMsgWithCheck(DynamicObject[] tasks, String msg, boolean isCheckperson) {
        // A null array is a no-op. Each task's engine update runs in its own try, so one failure
        // does not stop the rest.
        if (tasks == null) {
            return;
        }
        for (DynamicObject task : tasks) {

            // When isCheckperson is true, a task without a non-zero assignee is skipped; the
            // distribution path passes true and the creation path passes false.
            if (validatePass(task, isCheckperson, ASSIGNTYPE)) {
                try {
                    updateWorkFlowInfo(task, msg);
                } catch (Exception e) {
                    log.error("kd.ssc.task.util.TaskWorkFlowUtil.updatePersonAndMsgWithCheck#Error: 同步工作流信息失败", e);
                    // On failure a compensation DTO is built; it is null when the task lacks the
                    // needed fields, and then only the log entry remains.
                    ExceptionDTO dto = buildDto(task, msg, isCheckperson, e);
                    if (dto != null) {
                        ExceptionHandlerUtil.handleException(dto);
                    }
                }
            }
        }
    }

    /**
     * Builds a status-sync exception record from the task's bill id and bound bill type, the error
     * text and the same taskId, msg and isCheckperson that went into the failed call.
     */
    private static ExceptionDTO buildDto(DynamicObject task, String msg, boolean isCheckperson, Throwable e) {
        ExceptionDTO dto = null;
        if (isLegal2Compensate(task)) {
            String failureReason;
            // KDException supplies its own stack-trace text; any other throwable uses
            // Arrays.toString of its stack frames.
            if (e instanceof KDException) {
                failureReason = ((KDException) e).getStackTraceMessage();
            } else {
                failureReason = Arrays.toString(e.getStackTrace());
            }
            String billId = task.getString("billid");
            String billTypeId = task.getString("billtype.bindbill.number");
            ExceptionTypeEnum typeEnum = ExceptionTypeEnum.EXCEPTION_TYPE_WF_SYN_STAS;
            dto = DtoCreateFactory.getDtoInstance(billId, billTypeId, typeEnum.getCode());
            String taskId = task.getString("id");
            String queryParam = QueryParamUtil.getSynWfStasQryParam(taskId, msg, isCheckperson);
            dto.setFailureTime(new Date());
            dto.setFailureMsg(e.getMessage());
            dto.setFailureReason(failureReason);
            dto.setRequestParam(queryParam);
            dto.setInterfaceType(InterfaceTypeEnum.StasSyn.getValue());
            dto.setSourceSystem(SourceSystemEnum.NextGeneration.getValue());
        }
        return dto;
    }

    // 校验任务是否具备生成异常补偿记录所需的字段和值
    private static boolean isLegal2Compensate(DynamicObject task) {
        if (task == null) {
            return false;
        }
        // Property names are collected first, so get is only called once the entity type is known
        // to declare id, billid and billtype.
        DataEntityPropertyCollection properties = task.getDataEntityType().getProperties();
        List<String> propertyNames = new ArrayList<>();
        for (
                IDataEntityProperty prop : properties)

        {
            propertyNames.add(prop.getName());
        }
        if (!propertyNames.contains("id")) {
            return false;
        }
        if (!propertyNames.contains("billid")) {
            return false;
        }
        if (!propertyNames.contains("billtype")) {
            return false;
        }
        // All three values used by buildDto must be non-null, including the nested bindbill number
        // reached through billtype.
        if (task.get("id") == null
                || task.get("billid") == null
                || task.get("billtype.bindbill.number") == null) {
            return false;
        }
        return true;
    }

    /**
     * 封装更新工作的的信息
     *
     * @param task 任务
     * @param msg  节点名
     */
    private static void updateWorkFlowInfo(DynamicObject task, String msg) {
        // Same source and KDCC filter as addComment; tasks that do not match are left untouched
        // without a log line.
        String source = task.getString("source");
        String extendNum = task.getString("billtype.externalerp.number");
        if ((source.equals(Integer.toString(Source.WorkFlow.getValue())) ||
                String.valueOf(Source.ParTask.getValue()).equals(source)) && "KDCC".equalsIgnoreCase(extendNum)) {
            updatePersonAndMsg(task, msg);
        }

    }

    /**
     * 获取任务分配人
     *
     * @param task 任务
     * @return 分配人ID，为空时返回0
     */
    public static Long getPersonID(DynamicObject task) {
        Long person;
        // personid may be a loaded reference object (its id is read) or a bare id.
        if (task.get("personid") instanceof DynamicObject) {
            person = task.getLong("personid.id");
        } else {
            person = task.getLong("personid");
        }
        // An unassigned task gives 0, which validatePass treats as missing when the person check
        // is on.
        person = person == null ? 0L : person;
        return person;
    }

    /**
     * 检查参数
     */
    private static boolean validatePass(DynamicObject task, boolean isCheckperson, String type) {
        // Fails on a null source or an empty external number, and, when isCheckperson is set, on a
        // zero assignee; the reason is only logged, never thrown.
        boolean passCheck = true;
        String source = task.getString("source");
        String extendNum = task.getString("billtype.externalerp.number");
        Long person = getPersonID(task);
        StringBuilder jobTipDisBuf = new StringBuilder();
        if (source == null || StringUtils.isEmpty(extendNum)) {
            String tip = ResManager.loadKDString("工作流修改审批信息或添加审批记录任务信息有误：", "TaskWorkFlowUtil_1", "ssc-task-common");
            // Both constants used in this class pass this endsWith test, so their callers get the
            // second tip.
            if (TaskWorkFlowUtil.COMMONTYPE.endsWith(type) || TaskWorkFlowUtil.ASSIGNTYPE.endsWith(type)) {
                tip = ResManager.loadKDString("添加工作流审批记录报错：", "TaskWorkFlowUtil_2", "ssc-task-common");
            }
            jobTipDisBuf.append(tip).append(ResManager.loadKDString("任务主题：", "TaskWorkFlowUtil_3", "ssc-task-common")).append(task.getString("subject")).append(',')
                    .append(ResManager.loadKDString("任务来源：", "TaskWorkFlowUtil_4", "ssc-task-common")).append(task.getString("source")).append(',')
                    .append(ResManager.loadKDString("工作流任务：", "TaskWorkFlowUtil_5", "ssc-task-common")).append(task.getString("assignid")).append(',')
                    .append(ResManager.loadKDString("来源系统编码：", "TaskWorkFlowUtil_6", "ssc-task-common")).append(extendNum);
            passCheck = false;
        }
        if (isCheckperson) {
            if (person == null || person.equals(0L)) {
                jobTipDisBuf.append(',').append(ResManager.loadKDString("分配人ID：", "TaskWorkFlowUtil_7", "ssc-task-common")).append(person);
                passCheck = false;
            }
        }
        // The log line is written only when at least one check failed.
        if (jobTipDisBuf.length() > 0) {
            jobTipDisBuf.append("\r\n");
            log.info("kd.ssc.task.common.TaskWorkFlowUtil.addWorkFlowComment:" + jobTipDisBuf);
        }
        return passCheck;
    }

    /**
     * 更新第三方信息
     *
     * @param task 任务
     * @param msg  节点名
     */
    private static void updatePersonAndMsg(DynamicObject task, String msg) {

        Long person = getPersonID(task);
        Long assignid = task.getLong("assignid");
        String poolType = task.getString("pooltype");// 任务池类型
        // A null assignid becomes 0 before the engine lookup; if no engine task is found the
        // method returns with nothing changed.
        assignid = assignid == null ? 0L : assignid;
        // Reloads the task_task record by primary key and reads sscid.id from it rather than from
        // the passed object.
        DynamicObject dealTask = BusinessDataServiceHelper.loadSingle(task.getPkValue(), "task_task");
        IWorkflowService iWorkflowService = (IWorkflowService) ServiceFactory.getService(WorkflowService.class);
        TaskInfo taskInfo = iWorkflowService.findTaskById(assignid);

        log.info("before TaskInfo == null ");
        log.info("TaskInfo == null : " + (taskInfo == null));
        if (taskInfo == null) {
            return;
        }
        String deftValue = ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common");

        // Only the default first-level label is replaced by the task type name; e.g. msg equal to
        // that label on a task whose type has a name gives the node that name, and any other msg
        // is used as given.
        if (deftValue.equals(msg)) {
            msg = TaskWorkFlowUtil.getTaskTypeName(task, deftValue);
        }
        taskInfo.setName(msg);

        // 业务状态
        taskInfo.setHandleState(poolType);
        // 审批人集合
        List<Long> userList = new ArrayList<Long>(1);
        // If reading the hide-handler setting throws, the error is logged and the list stays
        // empty, so the engine task is updated with no participant.
        try {
            // 隐藏共享环节处理人时写入-2
            if (!ParTaskAuditMsgUpdateUtil.isHideUser(dealTask.getLong("sscid.id"))) {
                userList.add(person);
            } else {
                userList.add(-2L);
            }

        } catch (Exception e) {
            log.error("获取系统参数(审批记录隐藏共享环节处理人)报错 ", e);
        }

        log.info("before updateTaskInfoAndParticipant");
        iWorkflowService.updateTaskInfoAndParticipant(taskInfo, userList);
        log.info("after updateTaskInfoAndParticipant");
    }

    /**
     * 获取任务类型名称，取不到时返回默认值
     *
     * @param task      任务
     * @param deftValue 默认值
     * @return 任务类型名称
     */
    public static String getTaskTypeName(DynamicObject task, String deftValue) {
        // An empty default is replaced with the first-level label, so the method never returns an
        // empty string for a null task.
        if (StringUtils.isEmpty(deftValue)) {
            deftValue = ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common");
        }
        if (task == null) {
            return deftValue;
        }
        // 实体中存在任务类型字段时取任务类型名称
        if (task.getDataEntityType().getProperties().get("tasktypeid") != null) {
            Object taskTypeTmp = task.get("tasktypeid");
            if (taskTypeTmp instanceof DynamicObject) {
                deftValue = ((DynamicObject) taskTypeTmp).getLocaleString("name").getLocaleValue();
            } else if (taskTypeTmp instanceof Long) {
                deftValue = BusinessDataServiceHelper.loadSingle(taskTypeTmp, "task_tasktype").getLocaleString("name").getLocaleValue();
            }
        }
        return deftValue;
    }


    /**
     * 根据历史记录实体，更新第三方审批记录表SSC的节点
     *
     * @param taskHisDo   历史单据
     * @param resultName  审批结果
     * @param auditMessage 审批意见
     * @param userId      处理人
     * @param handleState 流转业务状态
     */
    public static void updateWfSscNodeInfoByTaskHis(DynamicObject taskHisDo, String resultName, String auditMessage, long userId, String handleState) {
        //构建实体
        ThirdCommentInfo thirdCommentInfo = getThirdCommentInfoByTaskHis(taskHisDo);

        // Caller-supplied result and opinion replace the defaults from
        // getThirdCommentInfoByTaskHis.
        thirdCommentInfo.setResultName(resultName);
        thirdCommentInfo.setAuditMesssage(auditMessage);
        // 处理人为0或共享中心设置隐藏处理人时，处理人写入-2
        if (userId == 0 || ParTaskAuditMsgUpdateUtil.isHideUser(taskHisDo.getLong("sscid.id"))) {
            // A zero handler, or a centre that hides handlers, writes -2 in both the record and
            // the participant list.
            userId = -2L;
        }

        thirdCommentInfo.setUserId(userId);

        // History records are keyed by sourcetaskid, the id of the task they came from, so this
        // updates that task's existing record.
        if (commentExist(taskHisDo.getLong("sourcetaskid"))) {
            WorkflowServiceHelper.updateTrdComment(thirdCommentInfo);
        } else {
            WorkflowServiceHelper.addTrdComment(thirdCommentInfo);
        }

        // An empty handleState only writes the record; otherwise the engine task found by assignid
        // also gets this state and userId as its only participant.
        if (StringUtils.isNotEmpty(handleState)) {
            // 更新工作流任务的业务状态和参与人
            IWorkflowService iWorkflowService = (IWorkflowService) ServiceFactory.getService(WorkflowService.class);
            Long workflowId = Long.valueOf(taskHisDo.getString("assignid"));
            TaskInfo taskInfo = iWorkflowService.findTaskById(workflowId);
            if (taskInfo != null) {
                taskInfo.setHandleState(handleState);

                List<Long> userList = new ArrayList<Long>();
                userList.add(userId);
                iWorkflowService.updateTaskInfoAndParticipant(taskInfo, userList);
            } else {
                log.info("updateWfSscNodeInfoByTaskHis() end , taskInfo is null: workflowId = {}", workflowId);
            }
        }

    }

    /**
     * 根据历史记录实体，构造第三方审批信息
     *
     * @param taskHisDo 历史单据
     * @return 第三方审批信息
     */
    private static ThirdCommentInfo getThirdCommentInfoByTaskHis(DynamicObject taskHisDo) {
        // Same defaults as getThirdCommentInfo, except the id comes from sourcetaskid, the
        // pool-type lookup is not wrapped in a try, and a missing assignid is not logged.
        ThirdCommentInfo thirdCommentInfo = WorkflowServiceHelper.createNewTrdComment();
        Long assignid = taskHisDo.getLong("assignid");
        String subactivityName = ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common");
        subactivityName = TaskWorkFlowUtil.getTaskTypeName(taskHisDo, subactivityName);

        thirdCommentInfo.setTaskId(assignid);
        thirdCommentInfo.setId(taskHisDo.getLong("sourcetaskid"));
        thirdCommentInfo.setUserId(-2L);// 处理人，默认没有处理人
        thirdCommentInfo.setAuditTime(System.currentTimeMillis());// 审批时间
        thirdCommentInfo.setSourceSystem("ssc");// 第三方名称
        thirdCommentInfo.setAuditMesssage("");// 审批意见
        thirdCommentInfo.setSubactivityName(subactivityName);//子环节名称
        String resultName = ResManager.loadKDString("待分配", "AuditStateEnum_0", "ssc-task-common");
        String poolType = taskHisDo.getString("pooltype");// 任务池类型
        TaskPoolTypeEnum poolTypeEnum = TaskPoolTypeEnum.getTaskPoolType(poolType);
        if (poolTypeEnum != null) {
            resultName = poolTypeEnum.getName();
        }
        thirdCommentInfo.setResultName(resultName);
        return thirdCommentInfo;
    }
}
