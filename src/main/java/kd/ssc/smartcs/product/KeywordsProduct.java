/*
 * Sends keyword requests for one question, using the same body of question id and keyword name.
 * add creates the keyword. queryKeyword looks it up and turns the gateway's list into a single id.
 * Every parse installs a fresh KeywordResult, which queryKeyword reads to check success.
 */
package kd.ssc.smartcs.product;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ssc.smartcs.enums.OperationEnum;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.parameter.KeywordsParameter;
import kd.ssc.smartcs.result.KeywordResult;

/**
 * 问答的关键词：查询、新增
 */
public class KeywordsProduct extends AbstractAIMetaProduct {

    public KeywordsProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        call(OperationEnum.ADD_KEYWORD, getInput());
    }

    /**
     * @return 关键词id，不存在时小于等于0
     */
    public Long queryKeyword() {
        String output = call(OperationEnum.QUERY_KEYWORD, getInput());
        // When the call fails, 0 is returned without reading the output.
        if (!getResult().isCallSuccess()) {
            return 0L;
        }
        JSONArray list = JSON.parseObject(output).getJSONObject("data").getJSONArray("list");
        // Only the first entry counts; for a list of ids 7 and 9 the method returns 7, and for a
        // missing or empty list it returns 0.
        return list == null || list.isEmpty() ? 0L : list.getJSONObject(0).getLong("id");
    }

    @Override
    protected boolean parseResult(String outputJson) {
        this.setResult(new KeywordResult());
        return super.parseResult(outputJson);
    }

    /**
     * The keyword is sent under the key "name".
     */
    private String getInput() {
        KeywordsParameter parameter = (KeywordsParameter) getInputParameter();
        JSONObject input = new JSONObject();
        input.put("qaId", parameter.getQaId());
        input.put("name", parameter.getKeyword());
        return input.toJSONString();
    }
}
