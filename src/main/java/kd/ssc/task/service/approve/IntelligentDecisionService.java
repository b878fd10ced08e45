package kd.ssc.task.service.approve;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.task.dto.approve.DecisionResult;

/**
 * 智能洞察服务
 */
public interface IntelligentDecisionService {

    /**
     * 按方案列表检查单据
     */
    DecisionResult decisionAnalysis(Long taskId, String invoRecognize, DynamicObject billDataEntity, List<String> schemaList);
}
