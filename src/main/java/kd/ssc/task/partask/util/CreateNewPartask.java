/*
 * Creates the next node of a multi-level task flow from a ParTaskMessage and returns the new task
 * id. The flow definition must exist first. An existing flow instance is then checked by
 * validateInsStatus, or a missing one is created. Finally ParTaskNodeServiceImpl.createNewNode
 * builds the node. Every rejection is a KDException with its own error code: -1 for a missing
 * definition, -2 for a repeated message, -3 for a failed or repulsed instance, and -4 for a
 * node-creation error.
 */
package kd.ssc.task.partask.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.partask.ParTaskConsumer;
import kd.ssc.task.partask.ParTaskMessage;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.service.ParTaskFlowInstService;
import kd.ssc.task.partask.service.impl.ParTaskFlowInstServiceImpl;
import kd.ssc.task.partask.service.impl.ParTaskNodeServiceImpl;

public class CreateNewPartask {
    private static final Log log = LogFactory.getLog(ParTaskConsumer.class);


    /**
     * 根据ParTaskMessage消息数据创建新的任务节点
     * @param message
     */
    public static Long createNewTask(ParTaskMessage message) throws KDException {
        ParTaskFlowInstService insService = new ParTaskFlowInstServiceImpl();

        Long defId = message.getDefId();
        // 查询多级任务流程定义id，判断流程定义id是否存在
        if(!QueryServiceHelper.exists("task_partaskflowdef", defId)){
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("多级任务流程定义不存在。", "ParTaskConsumer_0",
                    "ssc-task-formplugin"));
            // 主动抛出异常，告知处理失败
            throw new KDException(code);
        }
        // 查询多级任务流程定义实例 task_partaskinst，不存在则创建
        Long insId = message.getInstanceId();
        if(QueryServiceHelper.exists("task_partaskinst", insId)){
            // 流程定义实例存在 判断 ptstatus
            DynamicObject insDyo = BusinessDataServiceHelper.loadSingle(insId, "task_partaskinst", "ptstatus");
            // The status check runs only for an existing instance; a newly created instance skips
            // it.
            ErrorCode errorCode = validateInsStatus(insDyo, message.getNextNodeTypeId());
            if(errorCode != null){
                // 处理失败
                throw new KDException(errorCode);
            }
        } else {
            log.info("多级任务流程实例不存在，defId = {}, instanceId = {}", defId, insId);
            // insId is replaced by the id of the instance just created, so the node below is
            // attached to that instance and not to the message's instanceId.
            insId = insService.CreateParTaskIns(message.getSscid(), message.getBillTypeId(),
                    message.getBillId(), message.getDefId(), message.getWorkflowId());
        }

        //流程任务启动
        long taskId = 0;
        try {
            // The workflow id is passed as a string. The returned id is handed back unchanged, and
            // callers such as FixCheckTask treat 0 as a failed push.
            taskId = new ParTaskNodeServiceImpl().createNewNode(message.getSscid(), message.getBillTypeId(), message.getBillId()
                    , String.valueOf(message.getWorkflowId()), message.getDefId(), insId
                    , message.getNextNodeTypeId(), message.getNextNodeDefId());
        } catch (Exception e) {
            // Any failure in node creation, checked or unchecked, becomes code -4 carrying the
            // original message and cause.
            ErrorCode code = new ErrorCode("-4", e.getMessage());
            // 主动抛出异常，告知处理失败
            throw new KDException(e, code);
        }
        return taskId;
    }

    /**
     * Returns null when node creation may go ahead, and an ErrorCode when it must stop; statuses
     * other than processing, failed and repulsed also return null.
     */
    private static ErrorCode validateInsStatus(DynamicObject insDyo, long taskTypeId) {
        int status = insDyo.getInt("ptstatus");
        ErrorCode errCode = null;
        // 处理中则做幂等处理，失败或打回的返回异常
        if(FlowInstEnum.PROCESSING.getValue() == status){
            // MQ 重复调用幂等性处理
            QFilter[] qFilters = new QFilter[2];
            qFilters[0] = new QFilter("instantid", "=", insDyo.getPkValue());
            qFilters[1] = new QFilter("type", "=", taskTypeId);
            // If a node of the requested task type already exists for this processing instance,
            // the message is a redelivery and is rejected with -2 instead of creating a duplicate
            // node.
            if(QueryServiceHelper.exists("task_partaskinstnode", qFilters)){
                log.info("重复调用幂等性处理,源自：未ack重发的mq消息");
                errCode = new ErrorCode("-2", ResManager.loadKDString("重复调用幂等性处理", "ParTaskConsumer_3",
                        "ssc-task-formplugin"));
            }
        } else if (FlowInstEnum.FAILED.getValue() == status || FlowInstEnum.REPULSE.getValue() == status){
            // 实例失败或打回，取消创建节点
            errCode = new ErrorCode("-3", ResManager.loadKDString("多级任务实例创建失败，取消创建节点任务。", "ParTaskConsumer_1",
                    "ssc-task-formplugin"));
        }
        return errCode;
    }
}
