/*
 * Deletes tasks from task_task, first removing any vouchers generated for the task's bill when its
 * billid is numeric, and failing its still-running flow instances and their processing nodes.
 * deleteSingleTask wraps the core deletion and turns every failure into a KDException. Its code is
 * delete_task_0, 1 or 2, and its argument is a JSON summary of the task, or "empty" if the task
 * was never loaded. After a successful delete it refreshes workflow messages.
 * deleteTaskWithoutUpdateWf skips that refresh and treats voucher errors as a false result unless
 * the forceDeleteTask parameter allows forcing.
 */
package kd.ssc.task.delete.service.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.config.TaskParamHelper;
import kd.ssc.task.delete.service.DeleteTaskService;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.enums.InstNodeEnum;
import kd.ssc.task.util.TaskCommonUtil;
import kd.ssc.task.util.TaskWorkFlowUtil;

public class DeleteTaskServiceImpl implements DeleteTaskService {

    private static final Log log = LogFactory.getLog(DeleteTaskServiceImpl.class);

    /**
     * 删除任务 + 流程实例更新
     */
    @Override
    public boolean deleteSingleTask(long taskId, String newStatus, String newComment, long userId, int status) throws Exception {
        boolean deleteTaskSuccess = false;
        // A fresh ThreadLocal is used only as a holder, so the task loaded inside the helper is
        // still reachable in the catch block even when the helper throws.
        ThreadLocal<DynamicObject> task = new ThreadLocal<DynamicObject>();
        try {
            deleteTaskSuccess = deleteSingleTaskExceptModifyComment(taskId, task);
        } catch (Exception e) {
            String taskStr = "empty";
            if (task.get() != null) {
                taskStr = buildExJson4Task(task.get());
            }
            // delete_task_0 comes from deleteVoucher (an audited voucher or a failed voucher
            // operation); its code and message are kept and only the task JSON is attached.
            if (e instanceof KDException) {
                ErrorCode code = ((KDException) e).getErrorCode();
                if (code != null && "delete_task_0".equals(code.getCode())) {
                    throw new KDException(e, code, taskStr);
                }
            }
            // Any other failure during deletion is reported as delete_task_1 with the original
            // message.
            ErrorCode code = new ErrorCode("delete_task_1", e.getMessage());
            throw new KDException(e, code, taskStr);
        }
        // 更新该task对应的流程实例下的待办信息中姓名和状态
        if (newStatus != null && !newStatus.isEmpty() && newComment != null && !newComment.isEmpty()) {
            // This is skipped when the task did not exist (the helper returns true but leaves the
            // holder empty) or when deletion returned false.
            if (deleteTaskSuccess && task.get() != null) {
                try {
                    TaskWorkFlowUtil.updateWfMsgAfterTaskDelete(task.get(), newStatus, newComment, userId, status);
                } catch (Exception e) {
                    String taskStr = buildExJson4Task(task.get());
                    // delete_task_2 means the task row is already gone and only the message update
                    // failed; DeleteTaskUtil relies on this to still count the task as handled.
                    ErrorCode code = new ErrorCode("delete_task_2", e.getMessage());
                    throw new KDException(e, code, taskStr);
                }
            }
        }
        return deleteTaskSuccess;
    }

    /**
     * 删除任务，不修改流程实例消息
     */
    private boolean deleteSingleTaskExceptModifyComment(long taskId, ThreadLocal<DynamicObject> taskCache) throws Exception {
        //1、通过TASKID查询到任务单
        DynamicObject task = getTask(taskId);
        // A missing task counts as success, so deleting the same id twice does not fail.
        if (task == null) {
            log.info("任务不存在，taskid：" + taskId);
            return true;
        }
        // This is set before any voucher or instance work, so later failures can report the task's
        // fields.
        taskCache.set(task);

        if (sysBill(task)) { //默认单据
            //3、先删除凭证，再删除任务单以及流程实例中的任务数据
            if (!deleteVoucher(task)) return false;
            return deleteTaskAndInst(task);
        } else {//异构单据
            log.info("异构单据，任务id：" + taskId);
            QFilter taskDeleteFilter = new QFilter("id", "=", task.getLong("id"));
            int success = DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
            // Success means exactly one row was deleted.
            return success == 1;
        }
    }

    /**
     * Finds flow instances for the same bill type and bill id that are still PROCESSING with a
     * non-zero workflowid, and marks them FAILED. Their PROCESSING nodes are also marked FAILED,
     * and the task is deleted. When there are writes to combine, they run in one transaction. It
     * returns true or throws.
     */
    public boolean deleteTaskAndInst(DynamicObject task) {
        QFilter taskDeleteFilter = new QFilter("id", "=", task.getLong("id"));
        Long billType = task.getLong("billtype");
        Long billID = task.getLong("billid");
        QFilter[] qFilters = {
                new QFilter("billtype", "=", billType),
                new QFilter("billid", "=", billID),
                new QFilter("ptstatus", "=", FlowInstEnum.PROCESSING.getValue()),
                new QFilter("workflowid", "!=", 0L)};
        DynamicObject[] insts = BusinessDataServiceHelper.load("task_partaskinst", "id, ptstatus", qFilters);
        // With no running instance, only the task is deleted, without an explicit transaction.
        if (insts == null || insts.length == 0) {
            DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
            return true;
        }
        Set<Long> instIdSet = new HashSet<>(insts.length);
        for (DynamicObject inst : insts) {
            instIdSet.add((Long) inst.getPkValue());
            // Status changes stay in memory until the save inside the transaction below.
            inst.set("ptstatus", FlowInstEnum.FAILED.getValue());
        }
        QFilter[] nodeFilter = {new QFilter("instantid", "in", instIdSet)};
        DynamicObject[] nodes = BusinessDataServiceHelper.load("task_partaskinstnode", "taskid,state", nodeFilter);
        if (nodes == null || nodes.length == 0) {
            // TX.required joins or opens a transaction; markRollback makes the instance update and
            // the task delete roll back together if either throws.
            try (TXHandle h = TX.required(this.getClass().getName() + "deleteTask")) {
                try {
                    SaveServiceHelper.save(insts);
                    DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
                } catch (Exception e) {
                    h.markRollback();
                    throw e;
                }
            }
            return true;
        }
        for (DynamicObject node : nodes) {
            // Nodes in other states keep their state, but the whole array is still saved.
            if (node.getInt("state") == InstNodeEnum.PROCESSING.getValue()) {
                node.set("state", InstNodeEnum.FAILED.getValue());
            }
        }
        try (TXHandle h = TX.required(this.getClass().getName() + "deleteTaskWithInstNode")) {
            try {
                SaveServiceHelper.save(insts);
                SaveServiceHelper.save(nodes);
                DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
        return true;
    }

    /**
     * Any exception, including the audited-voucher refusal, becomes a logged false result.
     */
    private boolean deleteVoucherWithoutException(DynamicObject task) {
        boolean result = false;
        try {
            result = deleteVoucher(task);
        } catch (Exception e) {
            log.error("凭证删除失败：", e);
        }
        return result;
    }

    /**
     * Collects voucher ids traced to this bill through ai_daptracker. It refuses when any of them
     * is audited, then runs the bill entity's own deletevoucher operation on the bill id.
     */
    private boolean deleteVoucher(DynamicObject task) throws Exception {
        //2、如果是系统默认单据，则需要将凭证删除
        long billId = task.getLong("billid");
        QFilter[] idFilters = new QFilter[]{new QFilter("sourcebillid", "=", billId)};
        DynamicObjectCollection voucherDyns = QueryServiceHelper.query("ai_daptracker", "voucherid", idFilters);
        // No traced vouchers means there is nothing to remove.
        if (voucherDyns == null || voucherDyns.isEmpty()) {
            return true;
        }

        // 判断是否存在已审核的凭证
        List<Long> voucherIds = voucherDyns.stream().map(d -> d.getLong("voucherid")).collect(Collectors.toList());
        QFilter[] existFilters = new QFilter[]{new QFilter("id", "in", voucherIds), new QFilter("billstatus", "=", "C")};
        boolean existAudit = QueryServiceHelper.exists("gl_voucher", existFilters);
        if (existAudit) {
            ErrorCode code = new ErrorCode("delete_task_0", ResManager.loadKDString("存在已审核凭证", "DeleteTaskServiceImpl_0",
                    "ssc-task-common"));
            // delete_task_0 makes deleteSingleTask keep this code instead of rewrapping it as
            // delete_task_1.
            throw new KDException(code);
        }
        //获取单据的实体编码
        String billEntity = TaskCommonUtil.getBillEntityNumberByTask(task.getLong("id"));

        OperateOption option = OperateOption.create();
        // The operation metadata's "key" entry gives the operation number actually executed for
        // this bill entity.
        Map<String, Object> voucherOperate = EntityMetadataCache.getDataEntityOperate(billEntity, "deletevoucher");
        // deletevoucher为删除凭证操作，不同单据值不同
        OperationResult operationResult = OperationServiceHelper.executeOperate((String) voucherOperate.get("key"), billEntity, new Object[]{billId}, option);
        if (!operationResult.isSuccess()) {
            List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
            StringBuilder allErrorMsgStr = new StringBuilder();
            // Messages are joined without a separator, so errors "A" and "B" are reported as "AB".
            allErrorInfo.forEach((error) -> {
                allErrorMsgStr.append(error.getMessage());
            });
            String exceptionString = String.format(ResManager.loadKDString("删除凭证失败，单据id：%1$s，失败原因：%2$s",
                    "DeleteTaskServiceImpl_1",
                    "ssc-task-common"), billId, allErrorMsgStr.toString());
            throw new KDException(new ErrorCode("delete_task_0", exceptionString));
        }
        return true;
    }

    /**
     * Only a non-empty all-digit billid other than "0" counts as a system bill. For example, "123"
     * is true; "", "0", "A12" and "-5" are false. "00" passes both checks and is true.
     */
    private boolean sysBill(DynamicObject task) {
        String billIdStr = task.getString("billid");
        if (billIdStr == null || billIdStr.isEmpty() || billIdStr.equals("0")) {
            return false;
        }
        return billIdStr.matches("[0-9]+");
    }

    /**
     * Id 0 is treated as "no task" without querying. The selected fields cover what sysBill,
     * deleteTaskAndInst and buildExJson4Task read.
     */
    private DynamicObject getTask(long taskId) {
        if (taskId == 0) {
            return null;
        }
        QFilter taskFilter = new QFilter("id", "=", taskId);
        String selectField = "id,sscid,tasktypeid,billtype,billnumber,billid,assignid,pooltype";
        return QueryServiceHelper.queryOne("task_task", selectField, new QFilter[]{taskFilter});
    }

    /**
     * Seven task fields are serialized, with billid kept as a string; DeleteTaskUtil.saveException
     * parses this JSON back when recording a failure.
     */
    private String buildExJson4Task(DynamicObject task) {
        Map<String, Object> map = new HashMap<String, Object>(8);
        map.put("id", task.getLong("id"));
        map.put("sscid", task.getLong("sscid"));
        map.put("tasktypeid", task.getLong("tasktypeid"));
        map.put("billtype", task.getLong("billtype"));
        map.put("billnumber", task.getString("billnumber"));
        map.put("billid", task.getString("billid"));
        map.put("assignid", task.getLong("assignid"));
        return SerializationUtils.toJsonString(map);
    }

    /**
     * 没有流程实例更新信息
     */
    @Override
    public boolean deleteTaskWithoutUpdateWf(long taskId) {
        // A missing task counts as deleted.
        DynamicObject task = getTask(taskId);
        if (task == null) {
            return true;
        }
        if (sysBill(task)) { //默认单据
            // When forcing is allowed, the task and its instances are removed even though voucher
            // deletion failed or was refused.
            if (!deleteVoucherWithoutException(task)) {
                boolean forceDelete = isForceDelete();
                if (!forceDelete) {  //系统参数不允许强制删除任务
                    return false;
                }
            }
            //删除任务及流程实例
            return deleteTaskAndInst(task);
        } else {//异构单据
            log.info("异构单据，任务id：" + taskId);
            QFilter taskDeleteFilter = new QFilter("id", "=", task.getLong("id"));
            int success = DeleteServiceHelper.delete("task_task", new QFilter[]{taskDeleteFilter});
            return success == 1;
        }
    }

    /**
     * Only the exact string "true" enables forcing; null, "TRUE" or any other value means no.
     */
    private boolean isForceDelete() {
        String forceDelete = TaskParamHelper.getTaskParamByName("forceDeleteTask");
        return "true".equals(forceDelete);
    }
}
