/*
 * Rebuilds a missing review task for a history task that passed audit inside a multi-level task
 * flow. fixNextCheckTask reads the history row and resolves its flow instance and definition.
 * getTargetNode then finds the next node type, and validParam, validTask and validJump each reject
 * bad states with a KDException. recoverData moves the instance, instance node and current-node
 * rows to states that CreateNewPartask accepts. Last, a ParTaskMessage built from these values
 * pushes the new task. The order matters: the repair must come before createNewTask, whose status
 * check would reject a failed or repulsed instance.
 */
package kd.ssc.task.partask.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.partask.ParTaskMessage;
import kd.ssc.task.partask.enums.CurNodeEnum;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.enums.InstNodeEnum;
import kd.ssc.task.partask.service.ParTaskFlowInstService;
import kd.ssc.task.partask.service.ParTaskNodeService;
import kd.ssc.task.partask.service.impl.ParTaskFlowInstServiceImpl;
import kd.ssc.task.partask.service.impl.ParTaskNodeServiceImpl;

/**
 * @Description: 动态修复复核任务
 */
public class FixCheckTask {

    /**
     * Keys of the map that getTargetNode returns, read back in fixNextCheckTask.
     */
    private static final String TARGET_NODE_ID = "target_node_id";
    private static final String TARGET_TYPE_ID = "target_type_id";


    /**
     * hisTaskId is a task_taskhistory id. The method returns the id of the newly created review
     * task, or throws a KDException with code -1 for each rule it finds broken.
     */
    public static long fixNextCheckTask(long hisTaskId) {
        DynamicObject hisTask = QueryServiceHelper.queryOne("task_taskhistory", "sscid,billtype,billid,assignid,sourcetaskid,tasktypeid,state",
                new QFilter("id", "=", hisTaskId).toArray());
        long assignid = hisTask.getLong("assignid");
        // A zero assignid means the history row has no workflow task to link the new task to, so
        // the push is refused.
        if (assignid == 0L) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("由于历史原因，该任务无法下推生成复核任务，请通过工作流跳转，重新审批。", "FixCheckTask_0",
                    "ssc-task-common"));
            throw new KDException(code);
        }
        if (!TaskStateEnum.AUDIT_PASSED.getValue().equals(hisTask.getString("state"))) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("该任务审核未通过，无法下推生成复核任务。", "FixCheckTask_1",
                    "ssc-task-common"));
            throw new KDException(code);
        }
        long sscid = hisTask.getLong("sscid");
        // 获取单据类型id
        long billTypeId = hisTask.getLong("billtype");
        String billId = hisTask.getString("billid");
        // 获取源任务id
        long sourceTaskId = hisTask.getLong("sourcetaskid");
        // 通过源任务id获取流程定义实例id
        ParTaskNodeService nodeService = new ParTaskNodeServiceImpl();
        // A zero instance id means the source task never belonged to a multi-level flow.
        long instanceId = nodeService.getInstIdByTaskId(sourceTaskId);
        if (instanceId == 0) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("当前任务不属于多级任务，无法生成复核任务。", "FixCheckTask_2",
                    "ssc-task-common"));
            throw new KDException(code);
        }
        // 通过流程定义实例id获取流程定义id
        ParTaskFlowInstService instService = new ParTaskFlowInstServiceImpl();
        long defId = instService.getFlowIdWithInsId(instanceId);

        // 根据流程定义id和源任务类型获取目标节点类型
        long taskTypeId = hisTask.getLong("tasktypeid");
        // getTargetNode throws when the definition has no target for this task type, so the casts
        // below always read a populated map.
        Map<String, Object> targetNode = getTargetNode(defId, taskTypeId);
        String targetNodeId = (String) targetNode.get(TARGET_NODE_ID);
        Long targetNodeType = (Long) targetNode.get(TARGET_TYPE_ID);
        // 对参数进行校验，防止非法调用
        validParam(sscid, billTypeId, billId, defId, targetNodeType, targetNodeId);

        // 校验复核任务是否已生成
        validTask(sscid, billTypeId, billId, targetNodeType, assignid, instanceId);

        // 校验当前任务是否发生过工作流跳转
        validJump(assignid);

        // 修复流程实例及节点表状态，需在同一事务中完成
        recoverData(instanceId, sourceTaskId, taskTypeId, targetNodeId);

        // 生成下一环节复核任务
        ParTaskMessage message = new ParTaskMessage(sscid, billTypeId, billId, defId, instanceId, targetNodeType, targetNodeId, assignid);
        // The message carries the existing instanceId, so createNewTask takes its
        // existing-instance path. There the processing status set by recoverData passes the status
        // check.
        long taskId = CreateNewPartask.createNewTask(message);
        if (taskId == 0L) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("复核任务下推失败，请检查业务单据配置。", "FixCheckTask_3",
                    "ssc-task-common"));
            throw new KDException(code);
        }
        return taskId;
    }

    /**
     * A missing wf_task row for the assign id is read as a workflow jump in progress, and the push
     * is refused.
     */
    private static void validJump(long assignid) {
        boolean isExist = QueryServiceHelper.exists("wf_task", new QFilter("id", "=", assignid).toArray());
        if (!isExist) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("当前任务正在工作流跳转，无法生成复核任务。", "FixCheckTask_4",
                    "ssc-task-common"));
            throw new KDException(code);
        }
    }

    /**
     * Runs in its own new transaction, so the three repairs commit together or not at all. They
     * are committed once this method returns, before the task push in fixNextCheckTask.
     */
    private static void recoverData(long instanceId, long sourceTaskId, long taskTypeId, String targetNodeId) {
        // 用新事务，两个修复缺一不可
        try (TXHandle h = TX.requiresNew("ssc_task_FixCheckTask")) {
            try {
                // 修复多级流程定义实例，变处理中，便于修复节点表
                DynamicObject instDyo = BusinessDataServiceHelper.loadSingle("task_partaskinst", "ptstatus",
                        new QFilter("id", "=", instanceId).toArray());
                // Setting the instance to processing keeps validateInsStatus from rejecting the
                // push as failed or repulsed.
                instDyo.set("ptstatus", FlowInstEnum.PROCESSING.getValue());
                SaveServiceHelper.save(new DynamicObject[]{instDyo});

                // 修复流程定义节点表
                DynamicObject insNodeDyo = BusinessDataServiceHelper.loadSingle("task_partaskinstnode", "state",
                        new QFilter[]{new QFilter("instantid", "=", instanceId),
                                new QFilter("type", "=", taskTypeId),
                                new QFilter("taskid", "=", sourceTaskId)}
                );
                // The source task's own node row is marked completed; loadSingle matches it by
                // instance, task type and source task id.
                insNodeDyo.set("state", InstNodeEnum.COMPLETED.getValue());
                SaveServiceHelper.save(new DynamicObject[]{insNodeDyo});

                // 当前节点表需要判断是否包含，当前节点数据
                // task_partaskcurnode instid、curtaskid、nextnodedefid
                QFilter[] filters = new QFilter[3];
                filters[0] = new QFilter("instid", "=", instanceId);
                filters[1] = new QFilter("curtaskid", "=", sourceTaskId);
                filters[2] = new QFilter("nextnodedefid", "=", targetNodeId);
                // A current-node row linking the source task to the target node is reused if
                // present, and inserted otherwise.
                if (QueryServiceHelper.exists("task_partaskcurnode", filters)) {
                    DynamicObject curNodeDyo = BusinessDataServiceHelper.loadSingle("task_partaskcurnode", "status", filters);
                    // 判断是否需要修改状态
                    if (!curNodeDyo.get("status").equals(CurNodeEnum.COMPLETED.getValue())) {
                        curNodeDyo.set("status", CurNodeEnum.COMPLETED.getValue());
                    }
                    SaveServiceHelper.save(new DynamicObject[]{curNodeDyo});
                } else {
                    // 根据源任务类型id获取有关名称，否则无法生成 curnodedefid
                    DynamicObject taskType = QueryServiceHelper.queryOne("task_tasktype", "name", new QFilter("id", "=", taskTypeId).toArray());
                    // Source node definition id is the task type name, a double underscore and the
                    // type id; for example, name "A" and id 7 give "A__7".
                    String soureNodeDefId = taskType.get("name") + "__" + taskTypeId;

                    // 需要新增至当前节点表，用于重发MQ时，消息可以正常路由，否则最终无法完成
                    DynamicObject curNodeDyo = BusinessDataServiceHelper.newDynamicObject("task_partaskcurnode");
                    curNodeDyo.set("instid", instanceId);
                    curNodeDyo.set("curtaskid", sourceTaskId);
                    curNodeDyo.set("curnodedefid", soureNodeDefId);
                    curNodeDyo.set("status", CurNodeEnum.COMPLETED.getValue());
                    // 目标节点定义id,这里直接使用
                    curNodeDyo.set("nextnodedefid", targetNodeId);
                    SaveServiceHelper.save(new DynamicObject[]{curNodeDyo});
                }
            } catch (Throwable e) {
                // Any error rolls back the whole transaction, so no partial repair is left before
                // rethrowing.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * Rejects the push when a review task already exists. A live task_task row is always a
     * duplicate. A history row is a duplicate only if the instance also has a node of the target
     * type. A node of that type without any task row means the task was deleted, and regenerating
     * is refused.
     */
    private static void validTask(long sscid, long billTypeId, String billId, long targetNodeType, long assignid, long instanceId) {
        List<QFilter> filterList = new ArrayList<>(5);
        filterList.add(new QFilter("sscid", "=", sscid));
        filterList.add(new QFilter("billtype", "=", billTypeId));
        filterList.add(new QFilter("billid", "=", billId));
        // assignid is matched as text, so the long is turned into a string before filtering.
        filterList.add(new QFilter("assignid", "=", assignid + ""));
        filterList.add(new QFilter("tasktypeid", "=", targetNodeType));
        QFilter[] filters = filterList.toArray(new QFilter[0]);
        if (QueryServiceHelper.exists("task_task", filters)) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("已生成复核任务，请勿重复生成。", "FixCheckTask_5",
                    "ssc-task-common"));
            throw new KDException(code);
        } else if (QueryServiceHelper.exists("task_taskhistory", filters)) {
            // 历史任务表存在，再校验节点表
            if (QueryServiceHelper.exists("task_partaskinstnode", new QFilter[]{new QFilter("instantid", "=", instanceId), new QFilter("type", "=", targetNodeType)})) {
                ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("已生成复核任务，请勿重复生成。", "FixCheckTask_5",
                        "ssc-task-common"));
                throw new KDException(code);
            }
        } else if (QueryServiceHelper.exists("task_partaskinstnode", new QFilter[]{new QFilter("instantid", "=", instanceId), new QFilter("type", "=", targetNodeType)})) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("生成的复核任务被删除，不能重复生成。", "FixCheckTask_8",
                    "ssc-task-common"));
            throw new KDException(code);
        }
    }

    /**
     * All ids must be positive and both string ids non-blank; any violation gives the same single
     * error.
     */
    private static void validParam(long sscid, long billTypeId, String billId, long defId, long targetNodeType, String targetNodeId) {
        boolean legal = true;
        if (sscid <= 0 || billTypeId <= 0 || defId <= 0 || targetNodeType <= 0) {
            legal = false;
        }
        if (StringUtils.isBlank(billId) || StringUtils.isBlank(targetNodeId)) {
            legal = false;
        }
        if (!legal) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("任务相关信息缺失，无法下推生成复核任务，请通过工作流跳转，重新审批。", "FixCheckTask_6",
                    "ssc-task-common"));
            throw new KDException(code);
        }
    }

    /**
     * Finds the definition entry whose source type is the given task type and whose target type is
     * set. When no entry matches, the task is treated as the last review step and cannot be
     * pushed.
     */
    private static Map<String, Object> getTargetNode(long defId, long sourceTaskTypeId) {

        QFilter[] filters = new QFilter[3];
        filters[0] = new QFilter("id", "=", defId);
        filters[1] = new QFilter("entryentity.ptsourcetype", "=", sourceTaskTypeId);
        filters[2] = new QFilter("entryentity.pttargettype", "!=", 0L);
        // 目标节点id由目标节点类型名称_目标节点_目标节点类型id组成
        String selectField = "entryentity.pttargettype.name, entryentity.pttargettype.id, entryentity.pttargetnode";
        DynamicObject targetNode = QueryServiceHelper.queryOne("task_partaskflowdef", selectField, filters);
        if (targetNode == null) {
            ErrorCode errorCode = new ErrorCode("-1", ResManager.loadKDString("当前任务为复核任务，无法下推。", "FixCheckTask_7",
                    "ssc-task-common"));
            throw new KDException(errorCode);
        } else {
            Long targetTypeId = targetNode.getLong("entryentity.pttargettype.id");
            String targetTypeName = targetNode.getString("entryentity.pttargettype.name");
            String target = targetNode.getString("entryentity.pttargetnode");
            // For example, type name "R", target node "n2" and type id 100 give "R_n2_100"; this
            // id is later stored as nextnodedefid and sent in the message.
            String targetNodeId = targetTypeName + "_" + target + "_" + targetTypeId;
            Map<String, Object> rtnMap = new HashMap<>(2);
            rtnMap.put(TARGET_NODE_ID, targetNodeId);
            rtnMap.put(TARGET_TYPE_ID, targetTypeId);
            return rtnMap;
        }
    }
}
