package kd.ssc.smartcs.product;

import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;

public class RobotProduct extends AbstractAIMetaProduct {

    public RobotProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }
}
