/*
 * Sends requests to create, update and batch-delete knowledge subjects under one area. Add and
 * update share the full body from getSaveInput. Delete sends only the area id and the ids to
 * remove. Every parse installs a fresh SubjectResult.
 */
package kd.ssc.smartcs.product;

import com.alibaba.fastjson.JSONObject;

import kd.ssc.smartcs.enums.OperationEnum;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.parameter.SubjectParameter;
import kd.ssc.smartcs.result.SubjectResult;

/**
 * 知识主题：新增、修改、批量删除网关侧知识领域下的主题
 */
public class SubjectProduct extends AbstractAIMetaProduct {

    public SubjectProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        call(OperationEnum.ADD_SUBJECT, getSaveInput());
    }

    @Override
    public void update() {
        call(OperationEnum.UPDATE_SUBJECT, getSaveInput());
    }

    @Override
    public void bdelete() {
        // The input parameter must be a SubjectParameter, or this cast throws ClassCastException.
        SubjectParameter parameter = (SubjectParameter) getInputParameter();
        JSONObject input = new JSONObject();
        // The area id is sent under the key "domainId" in both the delete body and the save body.
        input.put("domainId", parameter.getAreaId());
        input.put("ids", parameter.getDeleteIds());
        call(OperationEnum.DEL_SUBJECT, input.toJSONString());
    }

    @Override
    protected boolean parseResult(String outputJson) {
        this.setResult(new SubjectResult());
        return super.parseResult(outputJson);
    }

    /**
     * Add and update send the same fields, so the id field is present in both bodies.
     */
    private String getSaveInput() {
        SubjectParameter parameter = (SubjectParameter) getInputParameter();
        JSONObject input = new JSONObject();
        input.put("id", parameter.getId());
        input.put("domainId", parameter.getAreaId());
        input.put("name", parameter.getName());
        input.put("number", parameter.getNumber());
        return input.toJSONString();
    }
}
