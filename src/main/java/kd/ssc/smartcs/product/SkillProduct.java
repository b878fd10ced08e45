package kd.ssc.smartcs.product;

import java.util.List;

import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;

public class SkillProduct extends AbstractAIMetaProduct {

    public SkillProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }

    /**
     * 将技能绑定到机器人
     */
    public boolean associate2Robot(List<Long> skillIds) {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }
}
