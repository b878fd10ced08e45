package kd.ssc.smartcs.product;

import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;

public class KeywordsProduct extends AbstractAIMetaProduct {

    public KeywordsProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }

    /**
     * @return 关键词id，不存在时小于等于0
     */
    public Long queryKeyword() {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }
}
