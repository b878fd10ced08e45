/*
 * Runs one smart customer service gateway operation and logs it. A subclass builds the request
 * text and calls call, which posts through invoke, reads the reply into the result object with
 * parseResult and saves one som_smartcs_api_call row. The result and methodName fields are written
 * during a call and read by the caller afterwards. update and bdelete throw unless a subclass
 * overrides them.
 */
package kd.ssc.smartcs.product;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.smartApproval.util.TaskDataUploadHelper;
import kd.ssc.smartcs.enums.OperationEnum;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.result.AbstractAIMetaResult;
import kd.ssc.task.util.SSCBosUtil;

/**
 * 智能客服元数据产品：按入参调用网关并保存结果
 */
public abstract class AbstractAIMetaProduct {
    private static final Log log = LogFactory.getLog(AbstractAIMetaProduct.class);
    private AbstractAIMetaParameter inputParameter;
    /**
     * Created by parseResult as an empty anonymous subclass unless setResult supplied one
     * beforehand. It is reused, so each call overwrites the previous values.
     */
    private AbstractAIMetaResult result;
    /**
     * Holds the gateway path of the last invoke, not a Java method name.
     */
    private String methodName;

    public AbstractAIMetaProduct() {
    }

    public AbstractAIMetaProduct(AbstractAIMetaParameter inputParameter) {
        this.inputParameter = inputParameter;
    }

    public abstract void add();

    /**
     * 网关不提供该对象的修改
     */
    public void update() {
        // Always throws; the message inserts the runtime subclass's simple name, for example
        // QuestionProduct, into the localized template.
        throw new KDException(new ErrorCode("smartcs.noUpdate", String.format(ResManager.loadKDString(
                "智能客服网关不支持修改%s。", "AbstractAIMetaProduct_1", "ssc-task-common"), getClass().getSimpleName())));
    }

    /**
     * 网关不提供该对象的删除
     */
    public void bdelete() {
        throw new KDException(new ErrorCode("smartcs.noDelete", String.format(ResManager.loadKDString(
                "智能客服网关不支持删除%s。", "AbstractAIMetaProduct_2", "ssc-task-common"), getClass().getSimpleName())));
    }

    /**
     * 调用网关操作，解析结果并保存调用日志
     *
     * @return 网关返回的原始结果
     */
    protected String call(OperationEnum operation, String input) {
        String output = invoke(operation, input);
        // parseResult must run before the log is saved, because it creates the result whose
        // traceId the log reads.
        boolean callSuccess = parseResult(output);
        // The log is written for failures as well, with a null output when invoke returned null.
        saveCallInfo2DB(getMethodName(), input, output, callSuccess, getResult().getTraceId(),
                operation.getOperate(), getInputParameterJson());
        return output;
    }

    /**
     * 调用网关操作：向设置smartcsurl中的网关地址加操作路径POST入参
     *
     * @return 网关返回的原始结果，调用失败返回null
     */
    protected String invoke(OperationEnum operation, String input) {
        // Set before the address check, so the path is recorded even when no request is sent.
        methodName = operation.getPath();
        Object url = SSCBosUtil.getSscSettingInfo("smartcsurl", false);
        if (url == null) {
            log.error("智能客服：网关地址smartcsurl未设置");
            return null;
        }
        try {
            return TaskDataUploadHelper.executePostWithHeader(url + methodName, input);
        } catch (Exception e) {
            log.error("智能客服：调用网关" + methodName + "失败", e);
            return null;
        }
    }

    /**
     * 解析网关返回结果 {code, message, traceId, data} 到当前结果对象
     *
     * @return 是否调用成功
     */
    protected boolean parseResult(String outputJson) {
        if (result == null) {
            result = new AbstractAIMetaResult() {
            };
        }
        JSONObject output = outputJson == null ? null : JSON.parseObject(outputJson);
        if (output == null) {
            result.setCallSuccess(false);
            result.setMessage(ResManager.loadKDString("调用智能客服网关失败，网关无返回", "AbstractAIMetaProduct_0", "ssc-task-common"));
            return false;
        }
        JSONObject data = output.getJSONObject("data");
        // Success needs code to read as "0". A reply with code "0" or the number 0 succeeds; code
        // "500" or a missing code fails.
        result.setCallSuccess("0".equals(output.getString("code")));
        result.setMessage(output.getString("message"));
        result.setTraceId(output.getString("traceId"));
        // A reply without data leaves the id null.
        result.setId(data == null ? null : data.getLong("id"));
        return result.isCallSuccess();
    }

    /**
     * 保存接口调用日志
     */
    protected void saveCallInfo2DB(String methodName, String input, String output, boolean callSuccess, String traceId,
                                   String operate, String inputParameterJson) {
        // Each call saves its own log row at once, separate from any later save by the caller.
        DynamicObject callLog = BusinessDataServiceHelper.newDynamicObject("som_smartcs_api_call");
        callLog.set("method", methodName);
        callLog.set("privateinput", input);
        callLog.set("result", output);
        callLog.set("success", callSuccess);
        callLog.set("traceid", traceId);
        callLog.set("operate", operate);
        callLog.set("parameter", inputParameterJson);
        SaveServiceHelper.save(new DynamicObject[]{callLog});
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
