/*
 * Builds the JSON request body for each knowledge-area operation and sends it through the
 * inherited call with the matching OperationEnum. Add and update send the same full body, taken
 * from the AreaParameter. Batch delete sends only the skill id and the list of ids to remove.
 * Every parse installs a fresh AreaResult, which callers then read to check success.
 */
package kd.ssc.smartcs.product;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.ssc.smartcs.enums.OperationEnum;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.parameter.AreaParameter;
import kd.ssc.smartcs.result.AreaResult;

/**
 * 知识领域：新增、修改、批量删除网关侧知识领域
 */
public class AreaProduct extends AbstractAIMetaProduct {

    public AreaProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        call(OperationEnum.ADD_AREA, getSaveInput());
    }

    @Override
    public void update() {
        call(OperationEnum.UPDATE_AREA, getSaveInput());
    }

    @Override
    public void bdelete() {
        // The input parameter must be an AreaParameter, or this cast throws ClassCastException.
        AreaParameter parameter = (AreaParameter) getInputParameter();
        JSONObject input = new JSONObject();
        input.put("skillId", parameter.getSkillId());
        input.put("ids", parameter.getDeleteIds());
        call(OperationEnum.DEL_AREA, input.toJSONString());
    }

    @Override
    protected boolean parseResult(String outputJson) {
        // Each parse replaces any earlier result with a new AreaResult, then the base class
        // decides success.
        this.setResult(new AreaResult());
        return super.parseResult(outputJson);
    }

    /**
     * Add and update both use this body, so a change here affects both operations.
     */
    private String getSaveInput() {
        AreaParameter parameter = (AreaParameter) getInputParameter();
        JSONObject input = new JSONObject();
        input.put("id", parameter.getId());
        input.put("skillId", parameter.getSkillId());
        input.put("name", parameter.getName());
        input.put("number", parameter.getNumber());
        input.put("description", parameter.getDescription());
        input.put("useSsc", parameter.getUseScc());
        input.put("useRole", parameter.getUseRole());
        // WriteNonStringKeyAsString makes any non-string map keys appear as JSON strings in the
        // serialized body.
        return JSON.toJSONString(input, SerializerFeature.WriteNonStringKeyAsString);
    }
}
