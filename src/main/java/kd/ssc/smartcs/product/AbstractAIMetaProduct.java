package kd.ssc.smartcs.product;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.ssc.smartcs.enums.OperationEnum;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.result.AbstractAIMetaResult;

/**
 * 智能客服元数据产品：按入参调用网关并保存结果
 */
public abstract class AbstractAIMetaProduct {
    private AbstractAIMetaParameter inputParameter;
    private AbstractAIMetaResult result;
    private String methodName;

    public AbstractAIMetaProduct() {
    }

    public AbstractAIMetaProduct(AbstractAIMetaParameter inputParameter) {
        this.inputParameter = inputParameter;
    }

    public abstract void add();

    public void update() {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }

    public void bdelete() {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }

    /**
     * 调用网关操作
     *
     * @return 网关返回的原始结果
     */
    protected String invoke(OperationEnum operation, String input) {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }

    /**
     * 解析网关返回结果到当前结果对象
     *
     * @return 是否调用成功
     */
    protected boolean parseResult(String outputJson) {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }

    /**
     * 保存接口调用日志
     */
    protected void saveCallInfo2DB(String methodName, String input, String output, boolean callSuccess, String traceId,
                                   String operate, String inputParameterJson) {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }

    public AbstractAIMetaParameter getInputParameter() {
        return inputParameter;
    }

    public String getInputParameterJson() {
        return SerializationUtils.toJsonString(inputParameter);
    }

    public AbstractAIMetaResult getResult() {
        return result;
    }

    public void setResult(AbstractAIMetaResult result) {
        this.result = result;
    }

    /**
     * @return 最近一次调用的网关方法名
     */
    public String getMethodName() {
        return methodName;
    }
}
