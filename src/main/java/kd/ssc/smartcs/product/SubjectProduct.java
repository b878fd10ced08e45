package kd.ssc.smartcs.product;

import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;

public class SubjectProduct extends AbstractAIMetaProduct {

    public SubjectProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }
}
