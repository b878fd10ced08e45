/*
 * Creates shared-service tasks for parallel task flows started from a workflow.
 * publishInialMessage checks the bill type, looks up the flow definition for the bill's service
 * center, creates a flow instance and publishes one MQ message per start node once the requested
 * task types cover those nodes. The createTask overloads copy their arguments into fields and then
 * call the inherited createTask. The protected overrides load the bill and task types, fill in
 * source and bill data, fail competing flow instances, and update the workflow message after
 * creation.
 */
package kd.ssc.task.create;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.enums.Source;
import kd.ssc.eventSend.core.SscEventDistributor;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.task.face.ICreateTask4Rule;
import kd.ssc.task.partask.ParTaskMessage;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.enums.InstNodeEnum;
import kd.ssc.task.partask.factory.PublisherFactory;
import kd.ssc.task.partask.service.ParTaskFlowInstService;
import kd.ssc.task.partask.service.ParTaskFlowService;
import kd.ssc.task.partask.service.ParTaskNodeService;
import kd.ssc.task.partask.service.impl.ParTaskFlowInstServiceImpl;
import kd.ssc.task.partask.service.impl.ParTaskFlowServiceImpl;
import kd.ssc.task.partask.service.impl.ParTaskNodeServiceImpl;

public class CreateParTaskByWorkFlow extends AbstractCreateTask implements ICreateTask4Rule
{
    private static final Log log = LogFactory.getLog(CreateParTaskByWorkFlow.class);
    /**
     * Set only by createTask, so getTaskType loads id 0 until createTask has run.
     */
    private long taskTypeID;
    /**
     * Written by both publishInialMessage and createTask, and read by getBillType and
     * afterPrepareTaskData.
     */
    private long billTypeID;

    protected DynamicObject getBillType()
    {
        return BusinessDataServiceHelper.loadSingle(this.billTypeID, "task_taskbill");
    }

    protected DynamicObject getTaskType()
    {
        return BusinessDataServiceHelper.loadSingle(this.taskTypeID, "task_tasktype");
    }

    /**
     * Each failure path logs and returns false. The flow instance is created before the start
     * nodes are read and matched, so a false return after that point comes after the instance
     * already exists.
     */
    public boolean publishInialMessage(String billId, Long billTypeId, Long[] taskTypeIds, long workFlowId)
    {
        if (!QueryServiceHelper.exists("task_taskbill", billTypeId)) {
            log.error("业务单据类型不存在，无法创建任务, entityName:task_taskbill, billTypeId:" + billTypeId);
            return false;
        }
        this.billTypeID = billTypeId;

        long sscId = BusinessDataServiceHelper.loadSingle(billTypeId, "task_taskbill").getLong("ssccenter.id");
        ParTaskFlowService defService = new ParTaskFlowServiceImpl();
        Long defId = defService.findParTaskFlowDef(sscId, this.billTypeID);
        // A value of -1 means no parallel flow definition was found for this service center and
        // bill type.
        if (defId == -1L) {
            log.error("并行任务流程定义不存在，无法创建任务, flowDefId:" + defId + ", sscId:" + sscId + ", billTypeID:" + this.billTypeID);
            return false;
        }

        ParTaskFlowInstService instService = new ParTaskFlowInstServiceImpl();
        long instId = instService.CreateParTaskIns(sscId, this.billTypeID, billId, defId.longValue(), workFlowId);
        List<String> startNodeId = null;
        try {
            startNodeId = defService.getStartNode(defId);
        } catch (Exception e) {
            log.error("流程定义不存在, flowDefId:" + defId + ", sscId:" + sscId + ", billTypeID:" + this.billTypeID, e);
            return false;
        }

        // Every start node's task type must appear in taskTypeIds, and extra ids are allowed. For
        // example, ids {5, 7} with start node types {5} match, but start node types {5, 9} do not.
        if (!isMatchedTaskType(taskTypeIds, startNodeId))
        {
            log.error("任务类型不匹配，无法创建任务, taskTypeIds:" + Arrays.asList(taskTypeIds) + ", startNodeId:" + startNodeId);
            return false;
        }

        ParTaskNodeService nodeService = new ParTaskNodeServiceImpl();
        // All messages are built before any is published, so each start node gets its own message
        // carrying its task type and node definition id.
        List<ParTaskMessage> msgList = new ArrayList<>(10);
        for (String nodeDefId : startNodeId) {
            long nodeTaskType = nodeService.getTaskTypeIdFromNodeDefId(nodeDefId);
            ParTaskMessage msg = new ParTaskMessage(sscId, this.billTypeID, billId, defId, instId, nodeTaskType, nodeDefId, workFlowId);
            msgList.add(msg);
        }

        MessagePublisher parTaskPub = PublisherFactory.getParTaskPub();
        // If a publish fails partway through, the messages sent before it stay published and the
        // method returns false. The publisher is closed in every case.
        try {
            for (ParTaskMessage msg : msgList)
                parTaskPub.publish(msg);
        }
        catch (Exception e) {
            log.error("MQ publish occurred exception: " + e.getMessage(), e);
            return false;
        } finally {
            parTaskPub.close(); }

        return true;
    }

    public long createTask(long taskTypeID, long billTypeID, String billID, long sscID, String executeOprtNumber, String reverseOprtNumber, long taskSubjectID, String assignID)
    {
        // isTaskExist parses assignID with Long.valueOf as the current workflow id, so it must
        // hold a numeric string when that check runs.
        this.assignID = assignID;
        return createTask(taskTypeID, billTypeID, billID, sscID, executeOprtNumber, reverseOprtNumber, taskSubjectID);
    }
    @Override
    public long createTask(long taskTypeID, long billTypeID, String billID, long sscID, String executeOprtNumber,
                           String reverseOprtNumber, long taskSubjectID) {
        this.taskTypeID = taskTypeID;
        this.billTypeID = billTypeID;
        this.billID = billID;
        this.executeOprt = executeOprtNumber;
        this.reverseOprt = reverseOprtNumber;
        this.isFromExternalSystem = false;
        return super.createTask();
    }

    protected void afterPrepareTaskData()
    {
        this.source = Source.ParTask.getValue();
        this.extenderp = CreateTaskByWorkflow.setExtendErp(this.billTypeID);
        // billID is parsed as a long and loaded from the entity named by the bill type's bindbill
        // number, so billType must already be loaded.
        this.billData = BusinessDataServiceHelper.loadSingle(Long.valueOf(this.billID), this.billType.getString("bindbill.number"));

        super.doSetApplier();
    }

    // Fails processing instances of this bill started by other workflows and deletes their tasks.
    protected boolean isTaskExist()
    {
        // The filter matches processing instances of the same bill type and bill id. It excludes
        // the current workflow and workflow id 0. For example, with assignID "42", instances with
        // workflowid 42 or 0 are kept and one with 17 is failed.
        QFilter[] qFilters = { new QFilter("billtype", "=", this.billType.getPkValue()), new QFilter("billid", "=", Long.valueOf(this.billID)), new QFilter("ptstatus", "=", FlowInstEnum.PROCESSING.getValue()), new QFilter("workflowid", "not in", new Long[] { Long.valueOf(this.assignID), 0L }) };

        DynamicObject[] insts = BusinessDataServiceHelper.load("task_partaskinst", "id, ptstatus", qFilters);
        // Returning false lets task creation go on.
        if ((insts == null) || (insts.length == 0)) {
            return false;
        }

        Set<Long> instIdSet = new HashSet<>(insts.length);
        for (DynamicObject inst : insts) {
            instIdSet.add((Long)inst.getPkValue());
            inst.set("ptstatus", FlowInstEnum.FAILED.getValue());
        }

        QFilter[] nodeFilter = { new QFilter("instantid", "in", instIdSet) };
        DynamicObject[] nodes = BusinessDataServiceHelper.load("task_partaskinstnode", "taskid,state", nodeFilter);
        // With no nodes, only the instance status change is saved, and this save happens outside a
        // transaction.
        if ((nodes == null) || (nodes.length == 0)) {
            SaveServiceHelper.save(insts);
            return false;
        }
        Set<Long> taskIdSet = new HashSet<>(nodes.length);
        for (DynamicObject node : nodes) {
            taskIdSet.add((Long)node.get("taskid"));
            // Only processing nodes are marked failed. Every node's taskid is still collected, so
            // tasks of finished nodes are deleted too.
            if (node.getInt("state") == InstNodeEnum.PROCESSING.getValue()) {
                node.set("state", InstNodeEnum.FAILED.getValue());
            }
        }
        QFilter[] taskFilter = { new QFilter("id", "in", taskIdSet) };
        // The instance saves, node saves and task deletion share one transaction. On an exception
        // the transaction is rolled back and the method returns true, which reports an existing
        // task.
        TXHandle txHandle = TX.required(getClass().getName() + "isTaskExistSave");
        try {
            SaveServiceHelper.save(insts);
            SaveServiceHelper.save(nodes);

            DeleteServiceHelper.delete("task_task", taskFilter);
        } catch (Exception e) {
            txHandle.markRollback();
            log.error("CreateParTaskByWorkFlow.isTaskExistSave1:同步实例状态失败", e);
            return true; } finally {
            if (txHandle != null) {
                txHandle.close();
            }
        }
        // The delete event is sent only after the transaction has closed, and it takes the service
        // center from this.task.
        if (CollectionUtils.isNotEmpty(taskIdSet)) {
            Long sscId = this.task.getLong("sscid.id");
            List<Long> taskIdList = new ArrayList<>(taskIdSet);
            SscEventDistributor.taskSyncData("task_task", DataChangeTypeEnum.DELETE, sscId, taskIdList);
        }
        return false;
    }

    private boolean isMatchedTaskType(Long[] taskTypeids, List<String> startNodeDefIds)
    {
        ParTaskNodeService nodeService = new ParTaskNodeServiceImpl();
        List<Long> startNodeTaskTypeId = new ArrayList<>(10);
        for (String nodeDefId : startNodeDefIds) {
            startNodeTaskTypeId.add(nodeService.getTaskTypeIdFromNodeDefId(nodeDefId));
        }

        // The direction matters here. taskTypeids must contain all of the start node types, not
        // the other way round.
        return Arrays.asList(taskTypeids).containsAll(startNodeTaskTypeId);
    }

    protected void afterCreateTask()
    {
        // The workflow message is updated with the new task's id before the inherited
        // post-creation steps run.
        CreateTaskByWorkflow.updateTaskMsgWorkflow(this.task.getLong("id"));
        super.afterCreateTask();
    }
}
