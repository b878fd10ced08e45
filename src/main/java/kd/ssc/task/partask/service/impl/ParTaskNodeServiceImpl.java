/*
 * Records the progress of a parallel task flow instance in two tables. The instance node table
 * (task_partaskinstnode) keeps one row per created node and parent pair. The runtime table
 * (task_partaskcurnode) keeps one row per edge from a live node to each successor definition.
 * createNewNode checks the join condition by counting completed runtime rows that point at the
 * next definition, creates the task, writes the node rows and replaces the consumed runtime rows
 * with the new node's outgoing edges. isParTaskComplete counts only completed runtime rows, so
 * updateTableAfterNodeTaskComplete must run for each parent task before its successor can be
 * created.
 */
package kd.ssc.task.partask.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.enums.AuditStateEnum;
import kd.ssc.task.partask.ParTaskMessage;
import kd.ssc.task.partask.enums.CurNodeEnum;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.enums.InstNodeEnum;
import kd.ssc.task.partask.factory.TaskFactory;
import kd.ssc.task.partask.service.ParTaskFlowInstService;
import kd.ssc.task.partask.service.ParTaskFlowService;
import kd.ssc.task.partask.service.ParTaskNodeService;

/**
 * 实例节点表操作
 *
 */
public class ParTaskNodeServiceImpl implements ParTaskNodeService {

    private static final Log log = LogFactory.getLog(ParTaskNodeServiceImpl.class);

    /**
     * Supplies the flow definition: node counts, parent counts, end nodes and child ids. The
     * instance service below writes the instance status.
     */
    private ParTaskFlowService parTaskFlowService = new ParTaskFlowServiceImpl();
    private ParTaskFlowInstService parTaskFlowInstService = new ParTaskFlowInstServiceImpl();

    /**
     * Returns -1 if the next node already exists, or if the flow has ended but not every node is
     * complete. Returns -2 while parallel branches are pending and -3 when the flow ends. Returns
     * 0 if task creation yields 0, otherwise the new task id.
     */
    @Override
    public long createNewNode(
            long sscId, long billTypeId, String billId, String workFlowId, long flowDefId, long instId, long nextTaskTypeId, String nextNodeDefId) throws Exception {
        // 1.判断下级节点是否已经创建过，创过则不作处理
        if (this.isNextNodeExists(instId, nextNodeDefId)) {
            log.info("ParTaskNodeServiceImpl.createNewNode：下级节点已经创建，不作处理, instId:" + instId + ", nextNodeDefId:" + nextNodeDefId);
            return -1;
        }
        // 2.判断本级节点前面的多个分支节点是否都处理完，没处理完则不作处理
        boolean parTaskComplete = this.isParTaskComplete(flowDefId, instId, nextNodeDefId);
        // Example: a next node with three parents and only two completed runtime rows pointing at
        // it returns -2, and nothing is written.
        if (!parTaskComplete) {
            log.info("ParTaskNodeServiceImpl.createNewNode：存在未完成的并行节点，不作处理, flowDefId:" + flowDefId + ", instId:" + instId + ", nextNodeDefId:" + nextNodeDefId);
            return -2;
        }
        // 3.判断流程是否结束。若无下一个任务类型节点或无下级节点定义id，说明流程结束，只需将实例表的状态改为成功。
        if (nextTaskTypeId == 0 || StringUtils.isEmpty(nextNodeDefId)) {
            // The instance is marked successful only when the count of distinct completed tasks
            // equals the number of defined nodes.
            if (!this.isAllNodeComplete(flowDefId, instId)) {
                return -1;
            }
            log.info("ParTaskNodeServiceImpl.createNewNode：流程结束");
            parTaskFlowInstService.updateInstStatus(instId, FlowInstEnum.SUCCESS);
            // With an empty next definition id, this removes the runtime rows stored with an empty
            // successor for this instance.
            this.clearCurNodeTable(instId, nextNodeDefId);
            return -3;
        }

        log.info("ParTaskNodeServiceImpl.createNewNode：准备创建下级节点");
        // 4.创建下级节点，并将下级节点信息插入到实例节点表中
        long taskId = TaskFactory.createTaskByParTask(nextTaskTypeId, billTypeId, billId, workFlowId);
        // A zero task id returns before any table is touched, so the runtime rows stay and a later
        // call can retry.
        if (taskId == 0) {
            return taskId;
        }

        QFilter instIdFilter = new QFilter("instid", "=", instId);
        QFilter nextNodeDefIdFilter = new QFilter("nextnodedefid", "=", nextNodeDefId);

        // 本次创建下级节点的父节点信息
        DataSet parentNodes = QueryServiceHelper.queryDataSet(this.getClass().getName(), "task_partaskcurnode", "curtaskid, curnodedefid", new QFilter[]{instIdFilter, nextNodeDefIdFilter}, null);
        // 用来暂存即将插入到实例节点表中的节点
        List<DynamicObject> nodeList = new ArrayList<>();
        // No incoming runtime rows means a start node, so it gets a single row with parent type
        // and parent task both 0.
        if (parentNodes.isEmpty()) {
            // 如果父节点为空，说明该节点为第一个节点，没有父节点
            long parentTaskId = 0, parentNodeTypeId = 0;
            // 将新节点插入至nodes列表
            DynamicObject nodeInst = this.getNodeInst(instId, taskId, nextTaskTypeId, nextNodeDefId, parentNodeTypeId, parentTaskId);
            nodeList.add(nodeInst);
        }
        // A join node gets one instance node row per parent, all sharing the same task id.
        // Example: two completed branches yield two rows for one task.
        for (Row parentNode : parentNodes) {
            // 父节点的任务id
            long parentTaskId = parentNode.getLong("curtaskid");
            // 父节点的节点定义id
            String parentDefId = parentNode.getString("curnodedefid");
            // The parent's task type is parsed from the suffix of its node definition id.
            long parentNodeTypeId = this.getTaskTypeIdFromNodeDefId(parentDefId);
            // 将新节点插入至nodes列表
            DynamicObject nodeInst = this.getNodeInst(instId, taskId, nextTaskTypeId, nextNodeDefId, parentNodeTypeId, parentTaskId);
            nodeList.add(nodeInst);
        }
        // The DataSet must be closed after iteration to release the query result.
        parentNodes.close();

        // 批量插入nodes列表中的节点到实例节点表中
        log.info("save task_partaskinstnode ：nodeList = {}", nodeList.size());
        SaveServiceHelper.save(nodeList.toArray(new DynamicObject[]{}));

        // 更新运行时表
        // 下级节点创建完后，清除当前运行时表，并将下级节点新数据插入运行时表
        this.clearCurNodeTable(instId, nextNodeDefId);
        // Only the first row is passed because every row here has the same instance, task and node
        // definition. The runtime rows depend only on those values, so more rows would duplicate
        // edges.
        this.insertNewDataToCurNodeTable(flowDefId, nodeList.subList(0, 1));

        return taskId;
    }

    /**
     * Rewrites the task id in every instance node row that references the task. Afterwards,
     * lookups by task id in this class need the history id.
     */
    @Override
    public void updateNodeTaskIdAfterApproval(Long taskId, Long taskHisId) {
        QFilter taskIdFilter = new QFilter("taskid", "=", taskId);
        DynamicObject[] instNodes = BusinessDataServiceHelper.load("task_partaskinstnode", "taskid", new QFilter[]{taskIdFilter});
        // 将节点的taskId更新为历史任务id
        for (DynamicObject node : instNodes) {
            node.set("taskid", taskHisId);
        }
        SaveServiceHelper.save(instNodes);
    }

    /**
     * A node with several successors has several runtime rows, and all are set to completed. Each
     * successor's join check then sees this parent.
     */
    @Override
    public void updateTableAfterNodeTaskComplete(long taskId) {
        // 将实例节点表新数据中的节点状态更改为已完成
        log.info("ParTaskNodeServiceImpl.nodeTaskComplete：更新实例节点表，taskId = " + taskId + " 的节点状态改为 已完成");
        QFilter taskIdFilter = new QFilter("taskid", "=", taskId);
        DynamicObject[] instNodes = BusinessDataServiceHelper.load("task_partaskinstnode", "state", new QFilter[]{taskIdFilter});
        for (DynamicObject node : instNodes) {
            node.set("state", InstNodeEnum.COMPLETED.getValue());
        }
        SaveServiceHelper.save(instNodes);

        // 将运行时表数据的状态更改为已完成
        log.info("ParTaskNodeServiceImpl.nodeTaskComplete：更新运行时表，taskId = " + taskId + " 的节点状态改为 已完成");
        taskIdFilter = new QFilter("curtaskid", "=", taskId);
        DynamicObject[] curNodes = BusinessDataServiceHelper.load("task_partaskcurnode", "status", new QFilter[]{taskIdFilter});
        for (DynamicObject node : curNodes) {
            node.set("status", CurNodeEnum.COMPLETED.getValue());
        }
        SaveServiceHelper.save(curNodes);
    }

    /**
     * The instance id is taken from the first matching row. The instance node table names the
     * column instantid and the runtime table names it instid.
     */
    @Override
    public void flowInstFinish(long taskId, FlowInstEnum flowInstEnum) {
        QFilter taskIdFilter = new QFilter("taskid", "=", taskId);
        DynamicObject[] instNodes = BusinessDataServiceHelper.load("task_partaskinstnode", "instantid", new QFilter[]{taskIdFilter});
        // When no node row matches, nothing changes, including the instance status.
        if (instNodes.length == 0) {
            log.info("ParTaskNodeServiceImpl.nodeTaskComplete：未查到taskId为 " + taskId + " 的实例节点");
            return;
        }
        long instId = instNodes[0].getLong("instantid");
        // 将实例表中的流程状态改为传入的状态
        this.parTaskFlowInstService.updateInstStatus(instId, flowInstEnum);

        // 将当前节点更改为驳回或失败，其余未完成的实例节点更改为终止
        QFilter instIdFilter = new QFilter("instantid", "=", instId);
        // Only rows still processing are rewritten, so completed nodes keep their state.
        QFilter stateFilter = new QFilter("state", "=", InstNodeEnum.PROCESSING.getValue());
        instNodes = BusinessDataServiceHelper.load("task_partaskinstnode", "taskid, state", new QFilter[]{instIdFilter, stateFilter});
        for (DynamicObject node : instNodes) {
            if (node.getLong("taskid") == taskId) {
                // The finishing task's node becomes RETURN when the flow was repulsed and FAILED
                // otherwise. Every other processing node becomes TERMINATION.
                if (flowInstEnum == FlowInstEnum.REPULSE) {
                    node.set("state", InstNodeEnum.RETURN.getValue());
                } else {
                    node.set("state", InstNodeEnum.FAILED.getValue());
                }

            } else {
                node.set("state", InstNodeEnum.TERMINATION.getValue());
            }
        }
        SaveServiceHelper.save(instNodes);
        // 将已结束的流程从运行时表删除
        instIdFilter = new QFilter("instid", "=", instId);
        // All runtime rows of the instance are removed, so no further createNewNode join check can
        // pass for it.
        DeleteServiceHelper.delete("task_partaskcurnode", new QFilter[]{instIdFilter});
    }

    /**
     * Counts distinct task ids, so a join node stored as several parent rows counts once. Example:
     * four defined nodes and four distinct completed tasks return true.
     */
    @Override
    public boolean isAllNodeComplete(long flowDefId, long flowInstId) throws Exception {
        QFilter instIdFilter = new QFilter("instantid", "=", flowInstId);
        QFilter stateFilter = new QFilter("state", "=", InstNodeEnum.COMPLETED.getValue());
        DataSet nodeTaskIdDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "task_partaskinstnode", "taskid", new QFilter[]{instIdFilter, stateFilter}, null);
        int completeNodeNum = nodeTaskIdDataSet.count("taskid", true);
        nodeTaskIdDataSet.close();
        int defNodeNum = parTaskFlowService.getNodeNumber(flowDefId);
        return completeNodeNum == defNodeNum;
    }

    /**
     * True when exactly one defined node has no completed task. Example: five defined nodes and
     * four distinct completed tasks return true.
     */
    @Override
    public boolean isLastNode(long flowDefId, long flowInstId) throws Exception {
        QFilter instIdFilter = new QFilter("instantid", "=", flowInstId);
        QFilter stateFilter = new QFilter("state", "=", InstNodeEnum.COMPLETED.getValue());
        DataSet nodeTaskIdDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "task_partaskinstnode", "taskid", new QFilter[]{instIdFilter, stateFilter}, null);
        int completeNodeNum = nodeTaskIdDataSet.count("taskid", true);
        nodeTaskIdDataSet.close();
        int defNodeNum = parTaskFlowService.getNodeNumber(flowDefId);
        return completeNodeNum == (defNodeNum - 1);
    }

    /**
     * Checks by instance and node definition, so a node created by one branch blocks creation by a
     * second branch.
     */
    @Override
    public boolean isNextNodeExists(long instId, String nextNodeDefId) {
        QFilter instIdFilter = new QFilter("instantid", "=", instId);
        QFilter nodeDefIdFilter = new QFilter("nodedefid", "=", nextNodeDefId);
        return QueryServiceHelper.exists("task_partaskinstnode", new QFilter[]{instIdFilter, nodeDefIdFilter});
    }

    /**
     * Both steps run without checking results. The runtime rows of the failed successor and of its
     * parents are deleted.
     */
    @Override
    public void updateTableAfterCreateParTaskFailed(long instId, String nextNodeDefId) {
        // 更新实例表
        this.parTaskFlowInstService.updateInstStatus(instId, FlowInstEnum.FAILED);
        // 删除运行时表数据
        this.clearCurNodeTable(instId, nextNodeDefId);
    }

    /**
     * Returns 0 when the task has no instance node row.
     */
    @Override
    public long getInstIdByTaskId(long taskId) {
        QFilter taskIdFilter = new QFilter("taskid", "=", taskId);
        DynamicObject instant = QueryServiceHelper.queryOne("task_partaskinstnode", "instantid", new QFilter[]{taskIdFilter});
        if (instant == null) return 0;
        return instant.getLong("instantid");
    }

    /**
     * Builds one message per runtime row of the task, one per successor definition, so a fork
     * yields several messages. Returns null when the task has no runtime rows.
     */
    @Override
    public List<ParTaskMessage> getNextNodeMsg(long taskId, long workFlowId) {

        QFilter taskIdFilter = new QFilter("curtaskid", "=", taskId);
        DynamicObject[] curNodeList = BusinessDataServiceHelper.load("task_partaskcurnode", "instid, nextnodedefid", new QFilter[]{taskIdFilter});

        if (curNodeList.length == 0) {
            return null;
        }

        long instId = curNodeList[0].getLong("instid");
        // The instance fields are read once from the first row's instance, since all rows for one
        // task belong to one instance.
        DynamicObject inst = BusinessDataServiceHelper.loadSingle(instId, "task_partaskinst");
        long sscId = inst.getLong("sscid.id");
        long billTypeId = inst.getLong("billtype.id");
        String billId = inst.getString("billid");
        long flowDefId = inst.getLong("flowcode.id");

        // 这里可能是会有多个并行的任务产生
        List<ParTaskMessage> msgList = new ArrayList<>(10);
        for (DynamicObject curNode : curNodeList) {
            String nextNodeDefId = curNode.getString("nextnodedefid");
            long taskTypeId = 0;
            // An empty successor marks a flow end, and the message carries task type 0 for it.
            if (StringUtils.isNotEmpty(nextNodeDefId)) {
                taskTypeId = this.getTaskTypeIdFromNodeDefId(nextNodeDefId);
            }

            ParTaskMessage msg = new ParTaskMessage(sscId, billTypeId, billId, flowDefId, instId, taskTypeId, nextNodeDefId, workFlowId);
            msgList.add(msg);
        }
        return msgList;
    }

    /**
     * Example: "node_1001" gives 1001. Without an underscore, lastIndexOf is -1 and the whole
     * string is parsed. A non-numeric suffix throws NumberFormatException.
     */
    @Override
    public long getTaskTypeIdFromNodeDefId(String nodeDefId) {
        // 取最后一个下划线之后的部分作为taskTypeId
        int index = nodeDefId.lastIndexOf('_');
        return Long.parseLong(nodeDefId.substring(index + 1));
    }

    /**
     * 更新流程节点信息
     */
    @Override
    public DynamicObject updateNodeInfo(DynamicObject node, DynamicObject task, AuditStateEnum state) {
        // Null input returns the node unchanged.
        if (node == null || task == null) return node;

        DynamicObject nodeBackup = node;

        try {
            // The deep clone is taken before any change. If a later step throws, the clone is
            // returned instead of the partly changed node.
            nodeBackup = (DynamicObject) OrmUtils.clone(node, node.getDataEntityType(), true, false);
            // 待删除时，将单据id和流程id同步为任务上的值
            if (AuditStateEnum.TODEL == state) {
                node.set("billid", task.get("billid"));
                // assignid is read as a string and converted to a long.
                node.set("workflowid", Long.valueOf(task.getString("assignid")));
            }

            // 更改流程节点审批人
            log.info("更改流程节点审批人，personid=" + task.get("personid"));
            // 修改审批人
            long personId;
            // personid may hold a referenced object or a plain id, so the id is read accordingly.
            if (task.get("personid") instanceof DynamicObject) {
                personId = task.getLong("personid.id");
            } else {
                personId = task.getLong("personid");
            }
            node.set("personid", personId);

            // 修改审批日期
            node.set("dealdate", new Date());
            // 修改审批状态
            node.set("taskstate", state.getState());


            // 修改审批意见
            if (state == AuditStateEnum.PASS || state == AuditStateEnum.NOPASS || state == AuditStateEnum.REPULSE || state == AuditStateEnum.RETURN) {
                String msg = task.getString("apprevalmessage");
                // Messages are cut to 1020 characters. Example: a 1500-character message keeps its
                // first 1020.
                node.set("auditmsg", msg.substring(0, msg.length() > 1020 ? 1020 : msg.length()));
            } else {
                node.set("auditmsg", "");
            }

            // 如果是审批中，需要看看是否预删除，预删除的话需要把状态改为待删除
            if (state == AuditStateEnum.INPROCESS) {
                Object realState = task.get("state");
                // Overrides the in-process state with TODEL when the task's state field holds
                // "10".
                if ("10".equals(realState)) {
                    node.set("taskstate", AuditStateEnum.TODEL.getState());
                }
            }
        } catch (Exception e) {
            log.error("updateNodeInfo", e);
            node = nodeBackup;
        }

        return node;
    }

    /**
     * 创建新任务后，获得实例节点
     */
    private DynamicObject getNodeInst(long instId, long taskId, long taskTypeId, String nodeDefId, long parentTaskTypeId, long parentTaskId) {
        // Each new row starts as processing. Its parent fields come from the caller, which passes
        // 0 for a start node.
        DynamicObject node = BusinessDataServiceHelper.newDynamicObject("task_partaskinstnode");
        node.set("instantid", instId);
        node.set("taskid", taskId);
        node.set("type", taskTypeId);
        node.set("nodedefid", nodeDefId);
        node.set("parenttype", parentTaskTypeId);
        node.set("parenttaskid", parentTaskId);
        node.set("state", InstNodeEnum.PROCESSING.getValue());
        node.set("createdate", new Date());	// 创建时间

        // Fills billid, workflowid, approver, date and TODEL state from the task_task record.
        // auditmsg is set to empty because TODEL is not in the message list. If loading fails, the
        // row keeps only the fields set above.
        try {
            // 根据task_task的信息更新节点，状态按待删除处理并修改单据id
            DynamicObject task = ORM.create().getById("task_task", taskId);
            node = this.updateNodeInfo(node, task, AuditStateEnum.TODEL);
        } catch (Exception e) {
            log.error("getNodeInst=> taskid: " + taskId, e);
        }


        return node;
    }

    /**
     * Compares the defined parent count with the completed runtime rows pointing at the next node.
     * At flow end, the parent count is the size of the list getEndNode returns.
     */
    private boolean isParTaskComplete(long flowDefId, long instId, String nextNodeDefId) throws Exception {
        // 本次创建下级节点的父节点个数
        int parentNumber;
        if (StringUtils.isEmpty(nextNodeDefId)) {
            // 下级节点为空，说明流程结束，获取结束节点的父节点个数
            parentNumber = parTaskFlowService.getEndNode(flowDefId).size();
        } else {
            parentNumber = parTaskFlowService.getParentNumber(flowDefId, nextNodeDefId);
        }

        QFilter instIdFilter = new QFilter("instid", "=", instId);
        QFilter nextNodeDefIdFilter = new QFilter("nextnodedefid", "=", nextNodeDefId);
        QFilter statusFilter = new QFilter("status", "=", CurNodeEnum.COMPLETED.getValue());
        // An empty nextNodeDefId matches the rows that insertNewDataToCurNodeTable stores with an
        // empty successor. The flow-end join therefore counts those rows.
        DataSet curNodes = QueryServiceHelper.queryDataSet(this.getClass().getName(), "task_partaskcurnode", "curtaskid", new QFilter[]{instIdFilter, nextNodeDefIdFilter, statusFilter}, null);
        int taskIdNum = curNodes.count("curtaskid", true);
        curNodes.close();

        // Example: a join with two parents returns false after the first branch completes (1 ≠ 2)
        // and true after the second.
        return taskIdNum == parentNumber;
    }

    /**
     * Removes the instance's runtime rows that point at the definition and those that leave it.
     * The first are the consumed incoming edges. Returns the deleted row count.
     */
    private int clearCurNodeTable(long instId, String nextNodeDefId) {
        log.info("ParTaskNodeServiceImpl.clearCurNodeTable() ：instId = {}, nextNodeDefId = {}", instId, nextNodeDefId);
        QFilter instIdFilter = new QFilter("instid", "=", instId);
        // The OR is grouped into one filter, so the instance filter still applies to both
        // alternatives.
        QFilter nextNodeDefIdFilter = new QFilter("nextnodedefid", "=", nextNodeDefId).or(new QFilter("curnodedefid", "=", nextNodeDefId));
        return DeleteServiceHelper.delete("task_partaskcurnode", new QFilter[]{instIdFilter, nextNodeDefIdFilter});
    }

    /**
     * Writes the runtime edges for new nodes, all in processing state. The edges come from the
     * definition's child ids for each node.
     */
    private Object[] insertNewDataToCurNodeTable(long flowDefId, List<DynamicObject> nodeList) throws Exception {
        log.info("ParTaskNodeServiceImpl.insertNewDataToCurNodeTable() ：flowDefId = {}, nodeList = {}", flowDefId, nodeList.size());
        List<DynamicObject> curNodeList = new ArrayList<>();
        for (DynamicObject node : nodeList) {
            // 将插入到实例节点表后的参数拿去筛选下级节点
            List<String> nextNodeDefIdList = parTaskFlowService.getChildId(flowDefId, node.getString("nodedefid"));
            for (String nextNodeDefId : nextNodeDefIdList) {
                DynamicObject curNode = BusinessDataServiceHelper.newDynamicObject("task_partaskcurnode");
                curNode.set("instid", node.getLong("instantid"));
                curNode.set("curtaskid", node.getLong("taskid"));
                curNode.set("curnodedefid", node.getString("nodedefid"));
                curNode.set("status", CurNodeEnum.PROCESSING.getValue());
                curNode.set("nextnodedefid", nextNodeDefId);
                curNodeList.add(curNode);
            }
            // A node without children still gets one row with an empty successor. Completing it
            // lets createNewNode detect the flow end through isParTaskComplete.
            if (nextNodeDefIdList.isEmpty()) {
                DynamicObject curNode = BusinessDataServiceHelper.newDynamicObject("task_partaskcurnode");
                curNode.set("instid", node.getLong("instantid"));
                curNode.set("curtaskid", node.getLong("taskid"));
                curNode.set("curnodedefid", node.getString("nodedefid"));
                curNode.set("status", CurNodeEnum.PROCESSING.getValue());
                curNode.set("nextnodedefid", "");
                curNodeList.add(curNode);
            }
        }
        return SaveServiceHelper.save(curNodeList.toArray(new DynamicObject[]{}));
    }
}
