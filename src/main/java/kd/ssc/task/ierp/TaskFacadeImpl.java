/*
 * Processes approval decisions on shared-service tasks stored in task_task. Each approve overload
 * loads the task, builds a workflow parameter map with buildWfTaskParamMap, and then dispatches on
 * the task's source and on whether its bill type's external ERP number matches a fixed value.
 * Depending on that dispatch, it runs the bill type's configured operation on the business bill,
 * pushes and records a workflow decision, or advances a parallel-task instance. processWorkflow
 * reads the shared map, so keys set or changed before it is called (notably isPushWf) decide
 * whether the workflow is pushed or only recorded. The remaining facade methods return fixed
 * values or do nothing.
 */
package kd.ssc.task.ierp;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.enums.AuditStateEnum;
import kd.ssc.enums.Source;
import kd.ssc.exception.TaskKDExcetptionUtil;
import kd.ssc.task.bill.TaskBillHandler;
import kd.ssc.task.bill.TaskBillHandlerFactory;
import kd.ssc.task.face.TaskFacade;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.enums.InstNodeEnum;
import kd.ssc.task.partask.service.ParTaskFlowInstService;
import kd.ssc.task.partask.service.ParTaskNodeService;
import kd.ssc.task.partask.service.impl.ParTaskFlowInstServiceImpl;
import kd.ssc.task.partask.service.impl.ParTaskNodeServiceImpl;
import kd.ssc.task.util.ParTaskAuditMsgUpdateUtil;
import kd.ssc.task.util.TaskWorkFlowUtil;

public class TaskFacadeImpl implements TaskFacade {

    private static final Log log = LogFactory.getLog(TaskFacadeImpl.class);

    /**
     * 获得外部系统中对应单据视图URL。
     *
     * @param billID 单据ID
     * @param taskID 任务ID
     * @param isHis  该任务是否是历史任务
     * @return 单据视图URL，此实现返回null
     */
    @Override
    public String getEmbedViewUrl(String billID, String taskID, boolean isHis) {
        return null;
    }

    /**
     * Returns null here, so getBillReturnJson looks up its bill handler with a null ERP number
     * unless a subclass overrides this method.
     */
    protected String getErpNumber() {
        return null;
    }

    /**
     * Builds the JSON sent back for a bill. The handler is chosen by ERP number and the bill's
     * entity name. If a handler exists, the bill is validated and then packed. A missing handler
     * or a null pack result gives an empty map. For example, with no handler and extID "42", the
     * result is a JSON object holding only id "42".
     */
    protected String getBillReturnJson(DynamicObject billData, String extID, boolean isPass) {
        String erpNumber = this.getErpNumber();
        TaskBillHandler billHandler = TaskBillHandlerFactory.getBillHandlerFactory(
                erpNumber, billData.getDynamicObjectType().getName());
        Map<String, Object> bizData = null;
        if (billHandler == null) {
            bizData = new HashMap<String, Object>();
        } else {
            billHandler.validate(billData, isPass);
            bizData = billHandler.pack(billData, isPass);
            if (bizData == null) {
                bizData = new HashMap<String, Object>();
            }
        }
        // Put last, so it replaces any "id" value the handler packed.
        bizData.put("id", extID);
        return SerializationUtils.toJsonString(bizData);
    }

    /**
     * 同意、驳回的审批处理。
     *
     * @param jobID            任务单据ID
     * @param handlerID        预留
     * @param isPass           是否同意
     * @param messages         审批意见
     * @param bizData          供ERP单据反写业务对象。
     * @param decision         审批对应决策值。
     * @param decisionValue    审批对应的决策值。
     * @param isTaskAdministor 是否任务管家。
     * @param subView          子页面视图.
     * @return 是否处理成功
     */
    @Override
    public boolean approve(long jobID, String handlerID, boolean isPass,
                           String messages, DynamicObject bizData,
                           int decision, String decisionValue, boolean isTaskAdministor, IFormView subView) throws Exception {
        // Only these fields are loaded. The billtype entry fields feed getBillTypeOpeNum, and
        // personid and sscid feed buildWfTaskParamMap.
        DynamicObject task = BusinessDataServiceHelper.loadSingle(jobID, "task_task", "id,billtype.id," +
                "billtype.externalerp.number," +
                "billtype.entryentity.tasktype," +
                "billtype.entryentity.childpkid," +
                "tasktypeid.id," +
                "tasktypeid.name," +
                "source," +
                "assignid," +
                "personid," +
                "billid," +
                "billnumber," +
                "sscid");
        log.info(this.getClass().getName() + ".approve() " + "billnumber: " + task.getString("billnumber"));
        DynamicObject billType = task.getDynamicObject("billtype");
        long taskTypeId = task.getLong("tasktypeid.id");
        String extendNum = task.getString("billtype.externalerp.number");
        String source = task.getString("source");
        String workflowIdStr = task.getString("assignid");
        // An empty assignment id becomes 0, which later makes processWorkflow return without
        // pushing or recording anything. A non-numeric value throws NumberFormatException here.
        Long workFlowId = StringUtils.isEmpty(workflowIdStr) ? 0 : Long.parseLong(workflowIdStr);
        String billId =  task.getString("billid");
        // Approval always sends "Consent". A rejection sends decisionValue when it is non-empty,
        // otherwise "Reject". For example, isPass false with decisionValue "" gives "Reject".
        String decOptionNumber = isPass ? "Consent" : (StringUtils.isNotEmpty(decisionValue) ? decisionValue : "Reject");
        // itemId is null in this overload, so even a rejection map carries a null itemId.
        Map<String,Object> wfParams = buildWfTaskParamMap(task, isPass, workFlowId, decOptionNumber,messages, null);


        // Bill-operation tasks, and any task whose ERP number differs from the fixed one, take
        // this branch. Only approval acts here. A rejection does nothing and falls through to
        // return true. A null source throws NullPointerException at this equals call.
        if(source.equals(Integer.toString(Source.BillOperation.getValue())) || !"KDCC".equalsIgnoreCase(extendNum)) {
            if (isPass) {
                String executeOprtNumber = getBillTypeOpeNum(billType, taskTypeId);
                // excuteBillTypeOper throws on failure, so whenever this returns, the result is
                // true.
                return excuteBillTypeOper(bizData, subView, billType, executeOprtNumber);
            }
        }

        else if (source.equals(Integer.toString(Source.WorkFlow.getValue())) && "KDCC".equalsIgnoreCase(extendNum)) {
            if (isPass) {
                // If another workflow-sourced task shares this bill and assignment, this approval
                // is recorded but not pushed to the workflow.
                boolean isLastWork = lastWork(jobID, billId, workflowIdStr);
                if(isLastWork) {
                    processWorkflow(wfParams);
                }else {
                    // With isPushWf false, processWorkflow skips pushWfTask but still writes the
                    // approval record through completeWfMsg.
                    wfParams.put("isPushWf", Boolean.FALSE);
                    processWorkflow(wfParams);
                }
            } else {  //驳回
                // The rejection is pushed first. The sibling workflow tasks of the same bill are
                // then notified with this task's type name and deleted.
                processWorkflow(wfParams);
                // 删除其他通知和财务修正任务，并通知工作流
                 deleteOtherTaskAndNoticeWF(jobID, billId, (String) wfParams.get("subactivityName"));
            }
        }
        else if(source.equals(Integer.toString(Source.ParTask.getValue())) && "KDCC".equalsIgnoreCase(extendNum))
        {
            // This overload runs no cleanup of terminating nodes after the parallel-task step. The
            // node's audit info is updated only if handleParTask did not throw.
            handleParTask(jobID, workFlowId, decision, wfParams);
            handleParTaskNodeInfo(jobID, decision, messages);
        }
        else {
            // Any other source with the matching ERP number always pushes, because
            // buildWfTaskParamMap sets isPushWf to true.
            processWorkflow(wfParams);
        }
        return true;
    }

    /**
     * Same dispatch as the first overload, with three differences. decisionValue is passed on
     * unchanged, with no "Consent" or "Reject" default. itemId comes from paramMap, so a null
     * paramMap throws NullPointerException and a non-String value throws ClassCastException. The
     * parallel branch also deletes terminating nodes.
     */
    @Override
    public boolean approve(long jobID, String handlerID, boolean isPass,
                           String messages, DynamicObject bizData,
                           int decision, String decisionValue, boolean isTaskAdministor,
                           IFormView subView, Map<String, Object> paramMap) throws Exception {

        DynamicObject task = BusinessDataServiceHelper.loadSingle(jobID, "task_task", "id,billtype.id," +
                "billtype.externalerp.number," +
                "billtype.entryentity.tasktype," +
                "billtype.entryentity.childpkid," +
                "tasktypeid.id," +
                "tasktypeid.name," +
                "source," +
                "assignid," +
                "personid," +
                "billid," +
                "billnumber," +
                "sscid");
        log.info(this.getClass().getName() + ".approve() " + "billnumber: " + task.getString("billnumber"));
        DynamicObject billType = task.getDynamicObject("billtype");
        long taskTypeId = task.getLong("tasktypeid.id");
        String extendNum = task.getString("billtype.externalerp.number");
        String source = task.getString("source");
        String workflowIdStr = task.getString("assignid");
        Long workFlowId = StringUtils.isEmpty(workflowIdStr) ? 0 : Long.parseLong(workflowIdStr);
        String billId =  task.getString("billid");
        String itemId = (String) paramMap.get("itemId");
        // A null or empty decisionValue reaches the workflow as-is.
        Map<String,Object> wfParams = buildWfTaskParamMap(task, isPass, workFlowId, decisionValue, messages, itemId);


        if (source.equals(Integer.toString(Source.BillOperation.getValue())) || !"KDCC".equalsIgnoreCase(extendNum)) {
            if (isPass) {
                String executeOprtNumber = getBillTypeOpeNum(billType, taskTypeId);
                return excuteBillTypeOper(bizData, subView, billType, executeOprtNumber);
            }
        } else if (source.equals(Integer.toString(Source.WorkFlow.getValue())) && "KDCC".equalsIgnoreCase(extendNum)) {
            if (isPass) {
                boolean isLastWork = lastWork(jobID, billId, workflowIdStr);
                if (isLastWork) {
                    processWorkflow(wfParams);
                } else {
                    wfParams.put("isPushWf", Boolean.FALSE);
                    processWorkflow(wfParams);
                }
            } else {  //驳回
                processWorkflow(wfParams);
                // 删除其他通知和财务修正任务，并通知工作流
                deleteOtherTaskAndNoticeWF(jobID, billId, (String) wfParams.get("subactivityName"));

            }
        } else if (source.equals(Integer.toString(Source.ParTask.getValue())) && "KDCC".equalsIgnoreCase(extendNum)) {
            // handleParTask returns true whenever it does not throw. Termination cleanup therefore
            // runs for every decision other than 1, including values outside 2 to 4.
            boolean res = handleParTask(jobID, workFlowId, decision, wfParams);
            if(res && decision!= 1) {
                //如果同意中间任务不执行下面方法
                handleTerminationTask(jobID);
            }
            handleParTaskNodeInfo(jobID, decision, messages);
        } else {
            processWorkflow(wfParams);
        }
        return true;
    }

    /**
     * Takes no business data or view, so there is no bill-operation branch. Bill-operation tasks
     * and tasks with a different ERP number reach the final else and go through processWorkflow,
     * which pushes and records.
     */
    @Override
    public boolean approve(long jobID, boolean isPass, String messages, int decision, String decisionValue, Map<String, Object> paramMap) throws Exception {

        DynamicObject task = BusinessDataServiceHelper.loadSingle(jobID, "task_task", "id,billtype.id," +
                "billtype.externalerp.number," +
                "billtype.entryentity.tasktype," +
                "billtype.entryentity.childpkid," +
                "tasktypeid.id," +
                "tasktypeid.name," +
                "source," +
                "assignid," +
                "personid," +
                "billid," +
                "billnumber," +
                "sscid");
        log.info(this.getClass().getName() + ".approve() " + "billnumber: " + task.getString("billnumber"));
        DynamicObject billType = task.getDynamicObject("billtype");
        long taskTypeId = task.getLong("tasktypeid.id");
        String extendNum = task.getString("billtype.externalerp.number");
        String source = task.getString("source");
        String workflowIdStr = task.getString("assignid");
        Long workFlowId = StringUtils.isEmpty(workflowIdStr) ? 0 : Long.parseLong(workflowIdStr);
        String billId = task.getString("billid");
        String itemId = (String) paramMap.get("itemId");
        Map<String,Object> wfParams = buildWfTaskParamMap(task, isPass, workFlowId, decisionValue,messages, itemId);

        // Approval pushes only when lastWork finds no other workflow task on the same bill and
        // assignment. Rejection additionally clears sibling tasks.
        if (source.equals(Integer.toString(Source.WorkFlow.getValue())) && "KDCC".equalsIgnoreCase(extendNum)) {
            if (isPass) {
                boolean isLastWork = lastWork(jobID, billId, workflowIdStr);
                if(isLastWork) {
                    processWorkflow(wfParams);
                }else {
                    wfParams.put("isPushWf", Boolean.FALSE);
                    processWorkflow(wfParams);
                }
            } else {  //驳回
                processWorkflow(wfParams);
                // 删除其他通知和财务修正任务，并通知工作流
                deleteOtherTaskAndNoticeWF(jobID, billId, (String) wfParams.get("subactivityName"));
            }
        } else if (source.equals(Integer.toString(Source.ParTask.getValue())) && "KDCC".equalsIgnoreCase(extendNum)) {
            // Decisions other than 1 delete the instance's terminating nodes once the parallel
            // step succeeds.
            boolean res = handleParTask(jobID, workFlowId, decision, wfParams);
            if(res && decision!= 1) {
                //如果同意中间任务不执行下面方法
                handleTerminationTask(jobID);
            }
            handleParTaskNodeInfo(jobID, decision, messages);
        }
        else {
            processWorkflow(wfParams);
        }
        return true;
    }


    /**
     * Completes, then deletes, every other workflow-sourced task of the same bill, excluding the
     * rejecting task itself. Each sibling's audit record is written with the system-reject state,
     * user id 0, and one shared message that names the rejecting task type.
     */
    private void deleteOtherTaskAndNoticeWF(long taskId, String billId, String thisTaskTypeName) {
        // 删除其他的任务/通知
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("id", "!=", taskId);
        qFilters[1] = new QFilter("billid", "=", billId);
        qFilters[2] = new QFilter("source", "=", String.valueOf(Source.WorkFlow.getValue()));
        String selectFields = "id,assignid,tasktypeid.name taskTypeName";
        DynamicObjectCollection otherTasks = QueryServiceHelper.query("task_task", selectFields, qFilters);

        // No siblings means nothing is notified or deleted.
        if (otherTasks == null || otherTasks.size() < 1) {
            return;
        }

        HashSet<Long> oTaskIds = new HashSet<>(4);
        long oTaskId, workflowId;
        String subActivityName, resultName;

        String auditMsg = String.format(ResManager.loadKDString("并行任务（%s）驳回", "", ""), thisTaskTypeName);
        resultName = AuditStateEnum.SYSTEM_REJECT.getValue();

        // 通知工作流
        for (DynamicObject oTask : otherTasks) {
            oTaskId = oTask.getLong("id");
            workflowId = oTask.getLong("assignid");
            subActivityName = oTask.getString("taskTypeName");
            // The id is collected before notifying, so a sibling is still deleted when its
            // notification fails.
            oTaskIds.add(oTaskId);

            try {
                // A failed write for one sibling is logged and skipped, so the loop continues with
                // the rest.
                TaskWorkFlowUtil.completeWfMsg(oTaskId, workflowId, 0L, resultName, auditMsg, subActivityName);
            } catch (Exception e) {
                log.error(String.format("%s回写工作流第三方审批记录失败", auditMsg), e);
            }
        }

        // All collected ids are deleted in a single call after the loop.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("task_task"), oTaskIds.toArray());
    }

    /**
     * 当前源单是否最后一个来自流程的任务
     *
     * @param jobID          当前任务ID
     * @param billId         单据ID
     * @param workFlowTaskId 工作流任务ID
     * @return 没有其他来自流程的同源任务时为true
     */
    private boolean lastWork(long jobID, String billId, String workFlowTaskId) {
        // Matches on both bill id and assignment id, not just bill id. The loop returns false at
        // the first other task with workflow source. For example, two other tasks, one sourced
        // from workflow, give false. If none or only non-workflow tasks are found, the result is
        // true.
        String selecField = "id,source";
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("id", "!=", jobID);
        qFilters[1] = new QFilter("billid", "=", billId);
        qFilters[2] = new QFilter("assignid", "=", workFlowTaskId);
        DynamicObjectCollection qryResults = QueryServiceHelper.query("task_task", selecField, qFilters);
        if(qryResults == null || qryResults.isEmpty()) {
            return true;
        }else {
            for (DynamicObject dyo : qryResults) {
                String source = dyo.getString("source");
                if (String.valueOf(Source.WorkFlow.getValue()).equals(source)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 执行单据类型配置的操作，失败时抛出异常。
     *
     * @param bizData           业务数据
     * @param subView           子页面视图
     * @param billtype          单据类型
     * @param executeoprtnumber 操作标识
     * @return 是否执行成功
     */
    private boolean excuteBillTypeOper(DynamicObject bizData, IFormView subView, DynamicObject billtype, String executeoprtnumber) {
        // With an open subView, the operation runs on that view and bizData is not used. Otherwise
        // it runs on bizData against the entity number taken from the bill type's bindbill.
        OperationResult result;
        if (subView != null) {
            result = subView.invokeOperation(executeoprtnumber);
        }
        else {
            result = OperationServiceHelper.executeOperate(executeoprtnumber, billtype.getString("bindbill.number"),new DynamicObject[]{bizData});
        }
        // On failure, every error or validation message is joined with a trailing space and thrown
        // as a KDException. For example, messages "A" and "B" give "A B ".
        if (!result.isSuccess()) {
            List<IOperateInfo> list = result.getAllErrorOrValidateInfo();
            StringBuilder sb = new StringBuilder();
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                IOperateInfo iOperateInfo = (IOperateInfo) iterator.next();
                sb.append(iOperateInfo.getMessage());
                sb.append(' ');
            }
            throw TaskKDExcetptionUtil.createKDException("fi.ssc.OperEecuteError",
                    sb.toString(), new Object());
        }
        return result.isSuccess();
    }

    /**
     * 获取操作编码
     *
     * @param billtype   单据类型
     * @param tasktypeid 任务类型ID
     * @return 操作编码
     */
    private String getBillTypeOpeNum(DynamicObject billtype, long tasktypeid) {
        // Takes the first entry whose task type id equals tasktypeid, then loads the referenced
        // task_taskbill_child to read its operation number. If no entry matches, or the number is
        // empty, it throws instead of returning null.
        DynamicObjectCollection billtypeEntry = billtype.getDynamicObjectCollection("entryentity");
        String executeoprtnumber = null;
        for (DynamicObject entry : billtypeEntry) {
            long entryTaskTypeID = entry.getLong("tasktype.id");
            if (tasktypeid == entryTaskTypeID) {
                long childpkid = entry.getLong("childpkid");
                DynamicObject task_taskbill_child = BusinessDataServiceHelper.
                        loadSingle(childpkid, "task_taskbill_child");
                executeoprtnumber = task_taskbill_child.getString("executeoprtnumber");
                break;
            }
        }
        if (StringUtils.isEmpty(executeoprtnumber)) {
            throw TaskKDExcetptionUtil.createKDException("fi.ssc.billTypeOperNumNotConfig",
                    ResManager.loadKDString("业务单据未配置执行操作。", "TaskFacadeImpl_0", "ssc-task-common"), new Object());
        }
        return executeoprtnumber;
    }

    /**
     * Builds the map that processWorkflow and deleteOtherTaskAndNoticeWF read. Its keys are
     * taskId, workflowId, isPushWf, userId, decOptionNumber, auditOpName, auditMesssage,
     * subactivityName, and, on rejection only, itemId. An approval map has no itemId key, so
     * processWorkflow reads null for it.
     */
    private Map<String, Object> buildWfTaskParamMap(DynamicObject task, boolean isPass, Long workflowId, String decOptionNumber, String auditMesssage, String itemId) {
        Map<String, Object> params = new HashMap<>(8);
        params.put("taskId", task.getLong("id"));
        params.put("workflowId", workflowId);
        // The itemId key is added only on rejection, even when its value is null.
        if(!isPass) {
            // 以下参数仅用于驳回时使用
            params.put("itemId", itemId);
        }
        params.put("isPushWf", Boolean.TRUE);
        boolean hideUser = ParTaskAuditMsgUpdateUtil.isHideUser(task.getLong("sscid.id"));
        long personId = task.getLong("personid.id");
        // A task with no person falls back to the current request user.
        if(personId == 0L) {
            personId = RequestContext.get().getCurrUserId();
        }
        // When the shared-service center hides users, -2 replaces the real user id in both the
        // push and the audit record.
        params.put("userId", hideUser ? -2L : personId);
        params.put("decOptionNumber", decOptionNumber);
        params.put("auditOpName", isPass ? AuditStateEnum.PASS.getValue() : AuditStateEnum.NOPASS.getValue());
        params.put("auditMesssage", auditMesssage);

        String subactivityName = task.getString("tasktypeid.name");
        // An empty task type name is replaced with a localized default so the audit record always
        // has an activity name.
        if(StringUtils.isEmpty(subactivityName)) {
            subactivityName = ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common");
        }
        params.put("subactivityName", subactivityName);
        return params;
    }

    /**
     * 推送工作流任务并回写审批记录
     * @param wfParams 工作流参数
     */
    private void processWorkflow(Map<String, Object> wfParams) {
        // Pushes the decision only when isPushWf is true, then always writes the audit record with
        // completeWfMsg. A workflow id of 0 ends the method before either step.
        log.info("kd.ssc.task.ierp.TaskFacadeImpl.pushWorkflow(Map<String, Object>) params: " + wfParams);
        Long workflowId = (Long) wfParams.get("workflowId");
        // Unboxes the Long from the map. buildWfTaskParamMap always stores one, so this comparison
        // does not see null from maps built there.
        if(workflowId == 0L) {
            log.info("workflowId is 0, processWorkflow() end! ");
            return;
        }

        // 解析参数
        Long taskId = (Long) wfParams.get("taskId");
        Long userId = (Long) wfParams.get("userId");
        String itemId = (String) wfParams.get("itemId");
        String decOptionNumber = (String) wfParams.get("decOptionNumber");
        String auditOpName = (String) wfParams.get("auditOpName");
        String auditMesssage = (String) wfParams.get("auditMesssage");
        String subactivityName = (String) wfParams.get("subactivityName");


        try {
            // Unboxes isPushWf, which buildWfTaskParamMap always sets and handleParTask may
            // overwrite with the last-node flag.
            if ((Boolean) wfParams.get("isPushWf")) {
                TaskWorkFlowUtil.pushWfTask(workflowId, userId, decOptionNumber, auditMesssage, itemId);
            }
        } catch (KDException e) {
            ErrorCode errCode = e.getErrorCode();
            // A task-already-completed error counts as success, so execution continues and the
            // audit record is still written. Any other KDException is rethrown and no record is
            // written.
            if(errCode != null && "bos.wf.task.taskCompleted".equalsIgnoreCase(errCode.getCode())){
                log.info(String.format("工作流接口已调用成功。 taskId = %s, workflowId = %s ", taskId, workflowId));
            }else {
                log.info(String.format("errCode is null or not equal to 'bos.wf.task.taskCompleted'. taskId = %s, workflowId = %s ", taskId, workflowId));
                throw e;
            }
        }
        // 更新工作流审核流程表。
        TaskWorkFlowUtil.completeWfMsg(taskId, workflowId, userId, auditOpName, auditMesssage, subactivityName);

    }


    /**
     * The instance id, flow definition id and failed flag are read before any state change. The
     * comment below notes that reading them later, after a reject or finish, can fail.
     */
    private boolean handleParTask(Long taskId,  Long workFlowId, int decision, Map<String, Object> taskFlowParam) throws Exception {
        ParTaskNodeService parTaskNodeService = new ParTaskNodeServiceImpl();
        ParTaskFlowInstService parTaskFlowInstService = new ParTaskFlowInstServiceImpl();
        /**
         * 需要提前获取下当前实例id  (instId)，防止后继驳回或直接结束完结时 先拿实例id最终会导致取不到值报错
         */
        long instId = 0;
        long flowDefId = 0;
        boolean isInstFailed = false;

        try {
            instId = parTaskNodeService.getInstIdByTaskId(taskId);
            flowDefId = parTaskFlowInstService.getFlowIdWithInsId(instId);
            isInstFailed = parTaskFlowInstService.isParTaskInsFiled(instId);
        }catch (Exception e) {
            String errorMsg = ResManager.loadKDString("当前任务存在数据问题，请通过工作流重新跳转进入共享中心。", "TaskFacadeImpl_1", "ssc-task-common");
            ErrorCode code = new ErrorCode("approve_partask_inst_lost", errorMsg);
            throw new KDException(e, code);
        }
        // A failed instance stops approval with code approve_partask_inst_failed before anything
        // is pushed or updated.
        if(isInstFailed){
            String errorMsg = ResManager.loadKDString("当前任务存在并行任务已被删除，无法审核，需在“任务管理”中对当前任务执行删除。", "TaskFacadeImpl_2", "ssc-task-common");
            ErrorCode code = new ErrorCode("approve_partask_inst_failed", errorMsg);
            throw new KDException(code);
        }

        // For approval, the push happens only at the last node, but the audit record is written at
        // every node that has a workflow id. The last node also marks the instance SUCCESS, and
        // node tables are updated for every approval.
        if (decision == 1) { //通过
            boolean isLastNode;
            try {
                isLastNode = parTaskNodeService.isLastNode(flowDefId, instId);
            } catch (Exception e) {
                log.error("TaskFacadeImpl.handleParTask error: " + e.getMessage(), e);
                throw e;
            }
            if (workFlowId != 0L) {
                taskFlowParam.put("isPushWf", isLastNode);
                processWorkflow(taskFlowParam);
            }
            if (isLastNode) {
                //更新并行任务实例为成功。
                parTaskFlowInstService.updateInstStatus(instId, FlowInstEnum.SUCCESS);
            }
            parTaskNodeService.updateTableAfterNodeTaskComplete(taskId);
        }
        else if (decision == 2
                || decision == 3
                || decision == 4) {
            //驳回/退回/终止
            if (workFlowId != 0L) {
                processWorkflow(taskFlowParam);
            }

            parTaskNodeService.flowInstFinish(taskId, FlowInstEnum.SUCCESS);

        }
        return true;
    }

    /**
     * Deletes the tasks of every node in this task's parallel instance whose state is TERMINATION.
     * Only taskid values read back as Long are collected. When the query finds no nodes, nothing
     * is deleted.
     */
    private static void handleTerminationTask(long taskid){
        ParTaskNodeService parTaskNodeService = new ParTaskNodeServiceImpl();
        long instId = parTaskNodeService.getInstIdByTaskId(taskid);

        //过滤当前任务
        QFilter instIdFilter = new QFilter("instantid", "=", instId);

        //过滤终止中的
        QFilter nodeStateFilter = new QFilter("state", "=", InstNodeEnum.TERMINATION.getValue());

        //查找中间任务节点集合
        DynamicObjectCollection taskList = QueryServiceHelper.query("task_partaskinstnode", "taskid",
                new QFilter[]{instIdFilter, nodeStateFilter});
        if (!taskList.isEmpty()) {
            List<Long> taskIds = new ArrayList<>(taskList.size());
            for (DynamicObject task : taskList) {
                Object taskIdTmp = task.get("taskid");
                if (taskIdTmp instanceof Long) {
                    taskIds.add((Long) taskIdTmp);
                }
            }

            //删除中间任务
            DeleteServiceHelper.delete("task_task", new QFilter[]{new QFilter("id", "in", taskIds)});
        }
    }

    /**
     * 更新节点的审批意见信息
     * @param taskId        任务id
     * @param decision      决策节点值
     * @param auditMessages 审批意见
     */
    private void handleParTaskNodeInfo(Long taskId, int decision, String auditMessages){
        // Decision 1 maps to PASS and every other value to NOPASS. The node info is written with
        // user id 0. Any failure is logged and rethrown, so approve fails after the workflow steps
        // already ran.
        try {
            AuditStateEnum state = AuditStateEnum.NOPASS;
            if(decision == 1){
                state = AuditStateEnum.PASS;
            }
            ParTaskAuditMsgUpdateUtil.updateNodeInfoAfterApproval(taskId, 0L, auditMessages,state);
        } catch (Exception e) {
            log.error(this.getClass().getSimpleName() + ".handleParTaskNodeInfo(): 审批 -> 更改节点审批信息异常", e);
            throw e;
        }
    }

    /**
     * 加签/转办/委派/承办等操作。
     *
     * @param action    任务操作。
     * @param jobID     任务ID
     * @param handlerID 预留
     * @return 此实现返回false
     */
    @Override
    public boolean workDone(String action, BigInteger jobID, String handlerID) {
        return false;
    }

    /**
     * 驳回任务。
     *
     * @param jobID          任务单据ID
     * @param handlerID      预留
     * @param messages       审批意见
     * @param jobPriorityID  工作流参数
     * @param flowBackStgID  工作流参数
     * @return 此实现返回false
     */
    @Override
    public boolean flowBack(BigInteger jobID, String handlerID, String messages, int jobPriorityID, int flowBackStgID) {
        return false;
    }

    /**
     * 作废任务。
     *
     * @param jobID       任务单据ID
     * @param handlerID   预留
     * @param messages    作废信息
     * @return 此实现返回false
     */
    @Override
    public boolean discard(BigInteger jobID, String handlerID, String messages) {
        return false;
    }

    /**
     * 暂停任务。
     * @param jobID        任务单据ID
     * @param handlerID    预留
     * @param msgTitle     消息标题
     * @param messages     消息内容
     * @return 此实现返回false
     */
    @Override
    public boolean pause(BigInteger jobID, String handlerID, String msgTitle, String messages) {
        return false;
    }

    /**
     * 获取单据审批记录。
     * @param billid     单据ID
     * @param procinstId 流程ID。
     * @param taskid     任务ID
     * @return 此实现返回null
     */
    @Override
    public String getApprovalOpinion(String billid, String procinstId, long taskid) throws Exception {
        return null;
    }

    /**
     * 获取附件。
     * @param paramMap 附件参数
     * @return 此实现返回null
     */
    @Override
    public Map getAttachment(Map<String, Object> paramMap) {
        return null;
    }

    /**
     * 将附件同步到外部单据。
     * @param action         操作
     * @param attachmentID   当前附件ID
     * @param externalBillID 附件所关联的外部单据ID
     * @param syscParam      同步参数
     */
    @Override
    public void synAttachmentToExternal(String action, long attachmentID, String externalBillID, Map<String, Object> syscParam) {

    }

    /**
     * 更新审批人
     */
    @Override
    public void updateAssignmentPerformer(Long jobid, String assignId, long userID) throws Exception {

    }


    /**
     * @param jobID            任务id
     * @param handlerID        预留
     * @param isPass           是否同意。
     * @param messages         审批意见。
     * @param bizData          业务数据。
     * @param decision         决策值。
     * @param decisionValue    决策项。
     * @param isTaskAdministor 是否任务管家
     * @param subView          在线视图控件View。
     * @return 此实现返回true
     */
    @Override
    public boolean embedApprove(long jobID, String handlerID, boolean isPass, String messages,
                                DynamicObject bizData, int decision, String decisionValue,
                                boolean isTaskAdministor, IFormView subView) throws RemoteException {
        return true;
    }

    /**
     * 打开ERP工作流。
     *
     * @param taskID 任务ID。
     * @param isHis  该任务是否是历史任务
     * @return 此实现返回null
     */
    @Override
    public String getEmbedWFUrl(Long taskID, boolean isHis) {
        return null;
    }

}
