/*
 * Builds JSON request bodies for adding and deleting question groups, sends them through the
 * inherited invoke call, parses each reply into a QuestionResult and records the call with
 * saveCallInfo2DB. Adding first resolves an optional keyword: a KeywordsProduct made by
 * KeywordsFactory looks it up, and it is created when the lookup returns zero or less. The add
 * body wraps the question id, area and subject ids, question titles, answer, link-card fields,
 * attachments and any keyword id under "obj"; the delete body carries the area, subject and ids to
 * delete.
 */
package kd.ssc.smartcs.product;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.ssc.smartcs.enums.ExcpStateEnum;
import kd.ssc.smartcs.enums.OperationEnum;
import kd.ssc.smartcs.factory.AbstractAIMetaFactory;
import kd.ssc.smartcs.factory.KeywordsFactory;
import kd.ssc.smartcs.parameter.AbstractAIMetaParameter;
import kd.ssc.smartcs.parameter.KeywordsParameter;
import kd.ssc.smartcs.parameter.QuestionParameter;
import kd.ssc.smartcs.result.KeywordResult;
import kd.ssc.smartcs.result.QuestionResult;

public class QuestionProduct extends AbstractAIMetaProduct {


    public QuestionProduct() {
    }

    public QuestionProduct(AbstractAIMetaParameter inputParameter) {
        super(inputParameter);
    }

    @Override
    public void add() {
        String input = getAddInput();
        String output = invoke(OperationEnum.ADD_QUESTIONGROUP, input);
        boolean callSuccess = parseAddResult(output);
        // The trace id is read from the result that parseAddResult installed, so parsing has to
        // run before the call is recorded.
        saveCallInfo2DB(getMethodName(), input, output, callSuccess, this.getResult().getTraceId(),
                OperationEnum.ADD_QUESTIONGROUP.getOperate(), getInputParameterJson());
    }

    @Override
    public void bdelete() {
        String input = getDeleteInput();
        String output = invoke(OperationEnum.DEL_QUESTIONGROUP, input);
        boolean callSuccess = parseDeleteResult(output);
        saveCallInfo2DB(getMethodName(), input, output, callSuccess, this.getResult().getTraceId(),
                OperationEnum.DEL_QUESTIONGROUP.getOperate(), getInputParameterJson());
    }

    @Override
    protected boolean parseResult(String outputJson) {
        // A fresh QuestionResult is installed before the base parser runs, so the casts to
        // QuestionResult in parseAddResult get this type.
        this.setResult(new QuestionResult());
        return super.parseResult(outputJson);
    }

    private Long queryAndAddKeyword(Long qaId, String keyword) {
        Long keywordId = queryKeyword(qaId, keyword);
        // A keyword is created only when the lookup returns zero or a negative id, so one that
        // already exists is reused.
        if (keywordId <= 0) {
            keywordId = addKeyword(qaId, keyword);
        }
        return keywordId;
    }

    private Long queryKeyword(Long qaId, String keyword) {
        AbstractAIMetaFactory factory = new KeywordsFactory();
        KeywordsParameter keywordsParameter = constructKeywordInput(qaId, keyword);
        KeywordsProduct keywordsProduct = (KeywordsProduct) factory.makeMeta(keywordsParameter);
        return keywordsProduct.queryKeyword();
    }

    /**
     * 增加关键词
     *
     * @throws KDException 新增失败时抛出
     */
    private Long addKeyword(Long qaId, String keyword) throws KDException {
        AbstractAIMetaFactory factory = new KeywordsFactory();
        KeywordsParameter keywordsParameter = constructKeywordInput(qaId, keyword);
        KeywordsProduct keywordsProduct = (KeywordsProduct) factory.makeMeta(keywordsParameter);
        keywordsProduct.add();
        KeywordResult keywordResult = (KeywordResult) keywordsProduct.getResult();
        // When the add call fails, the service message is put into a KDException with the
        // CallTPAPIErr code instead of returning an id.
        if (keywordResult.isCallSuccess()) {
            return keywordResult.getId();
        } else {
            ErrorCode code = new ErrorCode(ExcpStateEnum.CallTPAPIErr.getValue(),
                    String.format(ResManager.loadKDString("新增关键词失败，错误原因：%s。", "QuestionProduct_0",
                            "ssc-task-common"), keywordResult.getMessage()));
            throw new KDException(code);
        }
    }

    private KeywordsParameter constructKeywordInput(Long qaId, String keyword) {
        KeywordsParameter input = new KeywordsParameter();
        input.setQaId(qaId);
        input.setKeyword(keyword);
        return input;
    }

    private String getAddInput() {
        Map<String, Object> inputParamterMap = getAddInputParamMap();
        // Concatenating with "" turns a null keyword into the text "null", which is why the next
        // check rejects that string as well as blank input.
        String keyword = inputParamterMap.get("keywordString") + "";
        Long qaId = (Long) inputParamterMap.get("qaId");
        if (StringUtils.isNotBlank(keyword) && !"null".equals(keyword)) {
            //添加关键词
            Long keywordId = queryAndAddKeyword(qaId, keyword);
            // The keyword id is added only when a keyword was given; otherwise the body has no
            // keywordId entry at all.
            inputParamterMap.put("keywordId", keywordId);

        }
        // keywordString and qaId are used here only to resolve the keyword, so they are removed
        // and do not reach the serialized body.
        inputParamterMap.remove("keywordString");
        inputParamterMap.remove("qaId");
        Map<String, Map<String, Object>> input = new HashMap<>(1);
        // The service expects the fields nested one level down, so the map is wrapped under the
        // single key "obj".
        input.put("obj", inputParamterMap);
        return SerializationUtils.toJsonString(input);
    }

    private Map<String, Object> getAddInputParamMap() {
        Map<String, Object> input = new HashMap<>(8);
        QuestionParameter parameter = (QuestionParameter) getInputParameter();
        input.put("id", parameter.getId());
        input.put("domainId", parameter.getAreaId());
        input.put("cateId", parameter.getSubjectId());
        input.put("questions", constructQuestionList(parameter));
        input.put("answer", getAnswerMap(parameter));
        input.put("keywordString", parameter.getKeyword());
        input.put("qaId", parameter.getQaId());
        //如果链接地址不为空
        if (StringUtils.isNotBlank(parameter.getLinkAddress())) {
            input.put("enableLinkCard", true);
            input.put("linkCardTitle", parameter.getLinkName());
            input.put("linkCardLink", parameter.getLinkAddress());
        } else {
            input.put("enableLinkCard", false);
            input.put("linkCardTitle", "");
            input.put("linkCardLink", "");
        }
        input.put("attachments", getAttachmentList(parameter));
        return input;
    }

    private boolean parseAddResult(String output) {
        boolean callSuccess = parseResult(output);
        if (callSuccess) {
            QuestionResult result = (QuestionResult) this.getResult();
            // The reply text is parsed a second time here to read data.id, and only after a
            // successful call, so a failed call leaves the result id unset.
            JSONObject data = JSON.parseObject(output).getJSONObject("data");
            Long questionId = data.getLong("id");
            result.setId(questionId);
        }
        return callSuccess;
    }

    private String getDeleteInput() {
        return SerializationUtils.toJsonString(getDeleteInputParamMap());
    }

    private Map<String, Object> getDeleteInputParamMap() {
        Map<String, Object> input = new HashMap<>(3);
        QuestionParameter inputParameter = (QuestionParameter) getInputParameter();
        input.put("faqDomainId", inputParameter.getAreaId());
        input.put("faqCategoryId", inputParameter.getSubjectId());
        // The ids to delete are sent together in one call, scoped by the area and subject ids.
        input.put("ids", inputParameter.getDeleteIds());
        return input;
    }

    private boolean parseDeleteResult(String output) {
        return parseResult(output);
    }

    private Map<String, String> getAnswerMap(QuestionParameter parameter) {
        Map<String, String> answerMap = new HashMap<>(1);
        answerMap.put("content", parameter.getAnswer());
        return answerMap;
    }

    private List<Map<String, String>> constructQuestionList(QuestionParameter parameter) {
        // Each question string becomes its own map with a single "title" key, so two questions
        // give two entries in the order the parameter lists them.
        List<Map<String, String>> questionList = new ArrayList<>(5);
        List<String> questions = parameter.getQuestions();
        for (String eachQus : questions) {
            Map<String, String> qusMap = new HashMap<>(1);
            qusMap.put("title", eachQus);
            questionList.add(qusMap);
        }
        return questionList;
    }

    /**
     * 往附件集合存入相应的值，
     * 附件值必须是三个元素，否则跳过该附件
     */
    private List<Map<String, Object>> getAttachmentList(QuestionParameter parameter) {
        Map<Long, List<String>> attachments = parameter.getAttachments();
        List<Map<String, Object>> rtn = new ArrayList<>(attachments.size());
        for (Map.Entry<Long, List<String>> entry : attachments.entrySet()) {
            Long id = entry.getKey();
            List<String> value = entry.getValue();
            // The three strings are read by position as title, web file id and mobile file id; an
            // entry with two strings or a null list is left out without any error.
            if (value != null && value.size() == 3) {
                Map<String, Object> map = new HashMap<>(4);
                map.put("id", id);
                map.put("title", value.get(0));
                map.put("fileId", value.get(1));
                map.put("fileId_mobile", value.get(2));
                rtn.add(map);
            }
        }
        return rtn;
    }

}
