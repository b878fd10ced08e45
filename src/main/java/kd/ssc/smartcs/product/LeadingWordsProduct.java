package kd.ssc.smartcs.product;

import java.util.List;

import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;

public class LeadingWordsProduct extends AbstractAIMetaProduct {

    public LeadingWordsProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }

    /**
     * @return 技能下所有引导语的id
     */
    public List<Long> getAllLeadingWords() {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }
}
