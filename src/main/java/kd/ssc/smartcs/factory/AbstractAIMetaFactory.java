/*
 * Base for factories that create gateway products. The no-argument makeMeta passes null, so its
 * product has no input parameter.
 */
package kd.ssc.smartcs.factory;

import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.product.AbstractAIMetaProduct;

/**
 * 智能客服元数据产品工厂
 */
public abstract class AbstractAIMetaFactory {

    public abstract AbstractAIMetaProduct makeMeta(AbstractAIMetaParameter parameter);

    /**
     * 不需要入参的产品
     */
    public AbstractAIMetaProduct makeMeta() {
        return makeMeta(null);
    }
}
