/*
 * Creates an FAQ skill under an AI tenant and binds skills to the robot. The robot id comes from
 * the som_knowledge_global row of the current tenant and account. Both requests go through the
 * inherited call, and every parse installs a fresh SkillResult. associate2Robot reports that
 * result's success flag.
 */
package kd.ssc.smartcs.product;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.smartcs.enums.OperationEnum;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.parameter.SkillParamter;
import kd.ssc.smartcs.result.SkillResult;

/**
 * FAQ技能：在AI租户下新增，并绑定到本租户的机器人
 */
public class SkillProduct extends AbstractAIMetaProduct {

    public SkillProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        JSONObject input = new JSONObject();
        // The input parameter must be a SkillParamter, which supplies the AI tenant id.
        input.put("tenantId", ((SkillParamter) getInputParameter()).getAiTenantId());
        call(OperationEnum.ADD_SKILL, input.toJSONString());
    }

    /**
     * 将技能绑定到机器人（som_knowledge_global中本租户的机器人）
     */
    public boolean associate2Robot(List<Long> skillIds) {
        // The robot is looked up by both the tenant id and the account id of the current request.
        QFilter tenantFilter = new QFilter("qxtenantid", "=", RequestContext.get().getTenantId());
        QFilter accountFilter = new QFilter("accountid", "=", RequestContext.get().getAccountId());
        DynamicObject global = QueryServiceHelper.queryOne("som_knowledge_global", "robotid",
                new QFilter[]{tenantFilter, accountFilter});
        JSONObject input = new JSONObject();
        // If no global row matches, robotId is sent as null, and the gateway's reply decides the
        // outcome.
        input.put("robotId", global == null ? null : global.getLong("robotid"));
        input.put("skillIds", skillIds);
        call(OperationEnum.ASSOCIATE_SKILL, input.toJSONString());
        // Reads the result set while handling this call, so the value reflects only this
        // association.
        return getResult().isCallSuccess();
    }

    @Override
    protected boolean parseResult(String outputJson) {
        this.setResult(new SkillResult());
        return super.parseResult(outputJson);
    }
}
