package kd.ssc.task.partask.service;

import kd.bos.exception.KDException;
import kd.ssc.task.partask.enums.FlowInstEnum;

/**
 * 多级任务流程实例（task_partaskinst）服务
 */
public interface ParTaskFlowInstService {

    /**
     * 更新实例状态，离开处理中时记录结束时间
     */
    void updateInstStatus(long instId, FlowInstEnum flowInstEnum);

    /**
     * 创建处理中的流程实例
     *
     * @return 实例ID，失败返回-1
     */
    Long CreateParTaskIns(Long sscid, Long billtype, String billId, Long flowCode, Long workFlowId);

    /**
     * 查找单据的流程实例
     *
     * @return 实例ID，没有返回-1
     */
    Long findParTaskIns(String sscid, Long billtype, String billId);

    /**
     * 实例是否失败或打回
     */
    boolean isParTaskInsFiled(Long insId);

    /**
     * 实例的流程定义ID
     */
    Long getFlowIdWithInsId(Long insId) throws KDException;
}
