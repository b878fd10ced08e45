package kd.ssc.task.partask.service.impl;

import java.util.List;

import kd.ssc.task.partask.service.ParTaskFlowService;

/**
 * 多级任务流程定义服务实现：按流程定义分录的连线（ptsourcetype → pttargettype、pttargetnode）计算节点
 */
public class ParTaskFlowServiceImpl implements ParTaskFlowService {

    @Override
    public Long findParTaskFlowDef(long sscId, long billTypeId) {
        throw new UnsupportedOperationException("pending: Multi-level (parallel) task flows (jobs J4, J5)");
    }

    @Override
    public List<String> getStartNode(long flowDefId) {
        throw new UnsupportedOperationException("pending: Multi-level (parallel) task flows (jobs J4, J5)");
    }

    @Override
    public int getNodeNumber(long flowDefId) {
        throw new UnsupportedOperationException("pending: Multi-level (parallel) task flows (jobs J4, J5)");
    }

    @Override
    public List<String> getEndNode(long flowDefId) {
        throw new UnsupportedOperationException("pending: Multi-level (parallel) task flows (jobs J4, J5)");
    }

    @Override
    public int getParentNumber(long flowDefId, String nodeDefId) {
        throw new UnsupportedOperationException("pending: Multi-level (parallel) task flows (jobs J4, J5)");
    }

    @Override
    public List<String> getChildId(long flowDefId, String nodeDefId) {
        throw new UnsupportedOperationException("pending: Multi-level (parallel) task flows (jobs J4, J5)");
    }
}
