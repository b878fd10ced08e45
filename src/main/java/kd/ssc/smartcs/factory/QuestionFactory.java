/*
 * Creates a QuestionProduct around whatever parameter it is given, including null or another
 * subclass, without checking its type.
 */
package kd.ssc.smartcs.factory;

import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.product.AbstractAIMetaProduct;
import kd.ssc.smartcs.product.QuestionProduct;

public class QuestionFactory extends AbstractAIMetaFactory {

    @Override
    public AbstractAIMetaProduct makeMeta(AbstractAIMetaParameter parameter) {
        return new QuestionProduct(parameter);
    }
}
