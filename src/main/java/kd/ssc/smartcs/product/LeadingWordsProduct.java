/*
 * Sends leading-word requests scoped to one skill. Every request starts from getSkillInput, which
 * holds only the skill id, and add or bdelete then put in the name or the ids to delete.
 * getAllLeadingWords queries the skill's leading words and collects their ids. It depends on the
 * result set by the inherited call to decide whether to parse the output.
 */
package kd.ssc.smartcs.product;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ssc.smartcs.enums.OperationEnum;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.parameter.LeadingWordsParameter;

/**
 * 技能引导语：查询、新增、批量删除
 */
public class LeadingWordsProduct extends AbstractAIMetaProduct {

    public LeadingWordsProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        JSONObject input = getSkillInput();
        input.put("name", ((LeadingWordsParameter) getInputParameter()).getName());
        call(OperationEnum.ADD_LEADINGWORD, input.toJSONString());
    }

    @Override
    public void bdelete() {
        JSONObject input = getSkillInput();
        // getDeleteIds comes from the base parameter type, so no cast is needed here.
        input.put("ids", getInputParameter().getDeleteIds());
        call(OperationEnum.DEL_LEADINGWORDS, input.toJSONString());
    }

    /**
     * @return 技能下所有引导语的id
     */
    public List<Long> getAllLeadingWords() {
        String output = call(OperationEnum.QUERY_LEADINGWORDS, getSkillInput().toJSONString());
        List<Long> ids = new ArrayList<>();
        // On a failed call the list stays empty, so callers cannot tell a failure apart from a
        // skill with no leading words.
        if (getResult().isCallSuccess()) {
            JSONArray list = JSON.parseObject(output).getJSONObject("data").getJSONArray("list");
            // The ids keep the gateway's list order, one per entry.
            for (int i = 0; i < list.size(); i++) {
                ids.add(list.getJSONObject(i).getLong("id"));
            }
        }
        return ids;
    }

    /**
     * Returns a new object on every call, so the keys each caller adds do not leak into other
     * requests.
     */
    private JSONObject getSkillInput() {
        JSONObject input = new JSONObject();
        input.put("skillId", ((LeadingWordsParameter) getInputParameter()).getSkillId());
        return input;
    }
}
