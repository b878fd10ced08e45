/*
 * Asks the gateway to create a robot for the current tenant and account, taken from
 * RequestContext. The parse step installs a RobotResult and, only when the call succeeds, reads
 * the AI tenant id from the response into it.
 */
package kd.ssc.smartcs.product;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.ssc.smartcs.enums.OperationEnum;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.result.RobotResult;

/**
 * 客服机器人：为本租户和数据中心新增机器人及其AI租户
 */
public class RobotProduct extends AbstractAIMetaProduct {

    public RobotProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        JSONObject input = new JSONObject();
        // Both ids come from the current request context, so the robot is created for whoever is
        // making the call.
        input.put("qxTenantId", RequestContext.get().getTenantId());
        input.put("accountId", RequestContext.get().getAccountId());
        call(OperationEnum.ADD_ROBOT, input.toJSONString());
    }

    @Override
    protected boolean parseResult(String outputJson) {
        RobotResult result = new RobotResult();
        this.setResult(result);
        boolean callSuccess = super.parseResult(outputJson);
        // tenantId is read only after a successful call; on failure it stays null.
        if (callSuccess) {
            result.setTenantId(JSON.parseObject(outputJson).getJSONObject("data").getLong("tenantId"));
        }
        return callSuccess;
    }
}
