package kd.ssc.task.partask.service;

import java.util.List;

/**
 * 多级任务流程定义（task_partaskflowdef）服务。
 * 节点定义ID为“任务类型名称_节点_任务类型ID”。
 */
public interface ParTaskFlowService {

    /**
     * 共享中心、业务单据类型的流程定义
     *
     * @return 流程定义ID，没有返回-1
     */
    Long findParTaskFlowDef(long sscId, long billTypeId);

    /**
     * 开始节点（没有上级的节点）
     */
    List<String> getStartNode(long flowDefId);

    /**
     * 节点个数
     */
    int getNodeNumber(long flowDefId);

    /**
     * 结束节点（没有下级的节点）
     */
    List<String> getEndNode(long flowDefId);

    /**
     * 节点的上级节点个数，开始节点为0
     */
    int getParentNumber(long flowDefId, String nodeDefId);

    /**
     * 节点的下级节点，结束节点为空
     */
    List<String> getChildId(long flowDefId, String nodeDefId);
}
