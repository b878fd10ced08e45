/*
 * Runs an intelligent decision analysis on a task's bill by calling the remote IDISchemaService
 * through the dispatch helper, then turns the JSON reply into a DecisionResult. decisionAnalysis
 * builds the call and falls back to an error result when the call throws or returns nothing. It
 * passes any non-blank reply to parseResult. Every unsuccessful result, whatever its cause, is
 * also saved as an exception record that holds the task, bill and schemas plus the raw reply.
 */
package kd.ssc.task.service.approve.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.smartApproval.enums.IDISchemaStatusEnum;
import kd.ssc.task.domain.RecordExceptionDO;
import kd.ssc.task.dto.approve.DecisionResult;
import kd.ssc.task.service.approve.IntelligentDecisionService;
import kd.ssc.task.util.RecordExceptionUtil;

public class IntelligentDecisionServiceImpl implements IntelligentDecisionService {

    /**
     * Upper bound on the length of the text built from undetected items; longer text is cut so
     * that, with its trailing dots, it is exactly this long.
     */
    private static final int MAX_ERROR_INFO = 2000;
    private static final Log log = LogFactory.getLog(IntelligentDecisionServiceImpl.class);

    @Override
    public DecisionResult decisionAnalysis(Long taskId, String invoRecognize, DynamicObject billDataEntity, List<String> schemaList) {
        // A missing bill yields null rather than an error result, and nothing is recorded.
        if(billDataEntity == null){
            return null;
        }
        // The argument order must match the remote method: the bill first, then the schema list.
        List<Object> params = new ArrayList<>(2);
        //参数billDataEntity (DynamicObject)
        params.add(billDataEntity);
        //参数schemaList (List<String>)
        params.add(schemaList);
        DecisionResult deciResult = null;
        Object resultStr = null;
        try {
            log.info(String.format("对任务%s进行智能洞察。", taskId));
            resultStr = DispatchServiceHelper.invokeBizService("data", "idi", "IDISchemaService", "executeSchemaNativeByList", params.toArray());
        } catch (Exception e) {
            log.error("调用智能洞察异常", e);
            // When the call throws, resultStr stays null, so parsing is skipped and this
            // CALL_ERROR result is what gets returned.
            deciResult = new DecisionResult();
            deciResult.setStatus(IDISchemaStatusEnum.CALL_ERROR.getValue());
            deciResult.setSucess(false);
            deciResult.setErrorInfo(ResManager.loadKDString("调用智能洞察异常。", "IntelligentDecisionServiceImpl_3", "ssc-task-formplugin"));
        }
        log.info("executeSchemaNativeByList return:" + resultStr);
        // A call that returns null or an empty string leaves deciResult null and falls into the
        // NO_RESULT branch below.
        if(resultStr != null && StringUtils.isNotEmpty(resultStr + "")) {
            JSONObject resultJson = JSON.parseObject(resultStr + "");
            deciResult = parseResult(resultJson);
        }
        if(deciResult == null){
            log.error("智能洞察解析回应失败");
            deciResult = new DecisionResult();
            deciResult.setStatus(IDISchemaStatusEnum.NO_RESULT.getValue());
            deciResult.setSucess(false);
            deciResult.setErrorInfo(ResManager.loadKDString("智能决策分析异常", "IntelligentDecisionServiceImpl_0", "ssc-task-formplugin"));
        }
        // 记录异常的返回结果
        String info = String.format("taskId = %s, billId = %s, schemaList = %s", taskId, billDataEntity.getPkValue(), schemaList);
        // Failure covers call errors, empty replies and replies whose isPass is false; the stack
        // field holds the current time and the raw reply, which is null after a call error.
        if (!deciResult.isSucess()) {
            RecordExceptionDO recordExc = RecordExceptionDO.builder().appId("ssc_intelligentDecision").errorMsg(info)
                    .errorStack(new Date().toString() + ": " + resultStr).build();
            RecordExceptionUtil.saveRecordExcept(recordExc);
        }
        return deciResult;
    }

    private DecisionResult parseResult(JSONObject resultJson) {
        DecisionResult deciResult = new DecisionResult();
        String status = resultJson.getString("status");
        // Replies without a status field are marked with the OLD_VERSION status.
        deciResult.setStatus(status == null ? IDISchemaStatusEnum.OLD_VERSION.getValue() : status);
        deciResult.setScore(resultJson.getLong("score"));
        boolean isPass = resultJson.getBoolean("isPass");
        String errorMsg = StringUtils.getEmpty();
        if(isPass){
            deciResult.setSucess(true);
            deciResult.setErrorInfo(errorMsg);
            return deciResult;
        }
        // If notDetectedItem is absent the failure keeps the empty message.
        JSONArray notDetectedItemArray = resultJson.getJSONArray("notDetectedItem");
        if(notDetectedItemArray!= null) {
            errorMsg = String.join(",", notDetectedItemArray.toJavaList(String.class));
            // Example: a joined text of 2500 characters keeps its first 1997 and gains three dots,
            // giving 2000; text of exactly 2000 is kept whole.
            if(errorMsg.length() > MAX_ERROR_INFO) {
                errorMsg = errorMsg.substring(0, 1997) + "...";
            }
        }
        deciResult.setSucess(false);
        deciResult.setErrorInfo(errorMsg);
        return deciResult;
    }
}
