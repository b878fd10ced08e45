/*
 * Declares the operations that keep a flow instance's node tables in step with task events:
 * creating next nodes and their tasks, recording approval and completion, finishing or failing an
 * instance, and answering completeness and lookup queries. A createNewNode result is a task ID
 * only when it is positive, so callers must check for 0 and the negative codes first.
 */
package kd.ssc.task.partask.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.enums.AuditStateEnum;
import kd.ssc.task.partask.ParTaskMessage;
import kd.ssc.task.partask.enums.FlowInstEnum;

/**
 * 多级任务实例节点（task_partaskinstnode、task_partaskcurnode）服务
 */
public interface ParTaskNodeService {

    /**
     * 创建下级节点及其任务
     *
     * @return 任务ID；0未创建任务，-1节点已存在或流程未完成，-2并行节点未完成，-3流程结束
     */
    long createNewNode(long sscId, long billTypeId, String billId, String workFlowId, long flowDefId, long instId,
                       long nextTaskTypeId, String nextNodeDefId) throws Exception;

    void updateNodeTaskIdAfterApproval(Long taskId, Long taskHisId);

    void updateTableAfterNodeTaskComplete(long taskId);

    void flowInstFinish(long taskId, FlowInstEnum flowInstEnum);

    /**
     * This check and isLastNode throw checked Exception, which callers must handle or declare.
     */
    boolean isAllNodeComplete(long flowDefId, long flowInstId) throws Exception;

    boolean isLastNode(long flowDefId, long flowInstId) throws Exception;

    boolean isNextNodeExists(long instId, String nextNodeDefId);

    void updateTableAfterCreateParTaskFailed(long instId, String nextNodeDefId);

    long getInstIdByTaskId(long taskId);

    List<ParTaskMessage> getNextNodeMsg(long taskId, long workFlowId);

    long getTaskTypeIdFromNodeDefId(String nodeDefId);

    DynamicObject updateNodeInfo(DynamicObject node, DynamicObject task, AuditStateEnum state);
}
