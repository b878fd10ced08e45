/*
 * Runs a smart-approval prediction for one task and stores the outcome. predict first reads the
 * isEnableSmartApproval switch from task_paramcontrol; if any model record has a negative
 * threshold, it asks TaskDataUploadHelper whether training is done before going on. actualPredict
 * builds the task's input with InputParameterBuilder, wraps it as JSON, posts it to the configured
 * service prefix plus the predict path, and hands the reply to parseAndSaveResult.
 * savePredictResult uses analysisRate to weigh the returned unpass score against the newest
 * positive threshold of the unpass model, then replaces the task's task_approval_result record.
 * Failures reach the caller as KDException with codes 1, -1, -2 or -3.
 */
package kd.ssc.smartApproval.predict;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.smartApproval.builder.InputParameterBuilder;
import kd.ssc.smartApproval.enums.AlgriModelNameEnum;
import kd.ssc.smartApproval.enums.IsSuccessEnum;
import kd.ssc.smartApproval.pojo.InputParameter;
import kd.ssc.smartApproval.util.TaskDataUploadHelper;

/**
 * @Description 任务智能审核预测逻辑
 **/
public class TaskApprovalForecast {

    /**
     * Only the day part of the three create-time fields is sent; the time of day is dropped.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Joined to the prefix by plain concatenation, so the prefix is used exactly as configured.
     */
    private static final String TASK_PREDICT_URL = "/record_check/predict";
    /**
     * Only the exact string "0" in the reply's code field counts as success.
     */
    private static final CharSequence RET_OK = "0";
    private static final Log log = LogFactory.getLog(TaskApprovalForecast.class);

    /**
     * 1、判断全局参数(paramcontrol)中是否启用智能审核，未启用直接返回
     * 2、若存在训练失败的模型记录，检查模型训练结果，未就绪则抛出异常
     * 3、调用预测接口，得到预测信息（是否通过及通过率），并进行入库操作
     *
     * @param taskId 任务id
     * @param billId 若有值则为保存的外层表单id
     */
    public static void predict(long taskId, String billId) throws Exception {
        // 首先判断是否启用智能审核,若不启用直接返回
        Boolean enabled = false;
        // If no parameter record is found, enabled stays false and prediction is skipped without
        // any error.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("task_paramcontrol", "paramvalue",
                new QFilter("paramname", "=", "isEnableSmartApproval").toArray());
        if (dynamicObject != null) {
            // Only "true", in any letter case, turns the feature on; any other stored value leaves
            // it off.
            enabled = "true".equalsIgnoreCase(dynamicObject.getString("paramvalue"));
        }
        if (!enabled) {
            return;
        }

        // 是否存在阈值小于0的模型记录
        boolean lastTrainFailed = QueryServiceHelper.exists("task_algri_mode", new QFilter("threshold", "<", 0).toArray());
        // 上次模型训练失败
        if (lastTrainFailed) {
            // 获取模型训练的结果
            int trainResult = TaskDataUploadHelper.getModelTrainResult();
            // Only a result of 0 lets prediction go ahead. A result of 1 raises code 1 ("training
            // in progress"); any other value, for example 2, raises code -2 ("not trained").
            if (trainResult != 0) {
                if (trainResult == 1) {
                    // 正在训练中，直接返回错误
                    ErrorCode code = new ErrorCode("1",
                            ResManager.loadKDString("模型正在训练，请稍后重试", "", ""));
                    throw new KDException(code);
                }
                ErrorCode code = new ErrorCode("-2", ResManager.loadKDString("模型尚未训练，请先训练模型", "", ""));
                throw new KDException(code);
            }
            // Reached only when the training result was 0.
            actualPredict(taskId, billId);
        } else {
            actualPredict(taskId, billId);
        }
    }

    /**
     * 调用预测接口，得到预测信息（是否通过及通过率），并进行入库操作
     *
     * @param taskId 任务id
     * @param billId 若有值则为保存的外层表单id
     */
    public static void actualPredict(long taskId, String billId) throws Exception {
        // 获取url前缀
        String url = TaskDataUploadHelper.getUrlSetting();
        // A blank prefix stops the call with code -3 before any task data is built.
        if (StringUtils.isBlank(url)) {
            ErrorCode code = new ErrorCode("-3", ResManager.loadKDString("智能审核：获取审核统一接口为空", "", ""));
            throw new KDException(code);
        }

        // 调用预测接口
        InputParameter parameter = new InputParameterBuilder().buildSingleParameter(taskId);
        // A null parameter means nothing is sent and nothing is saved, and the method returns
        // without error.
        if (parameter != null) {
            String input = transTaskDataToJsonStr(parameter);
            log.info("调用任务预测接口，入参 " + input);
            String ret = TaskDataUploadHelper.executePostWithHeader(url + TASK_PREDICT_URL, input);
            log.info("调用任务预测接口，返回结果 " + ret);
            // A false result covers a blank reply, a "0" code with a missing or empty result
            // array, or a null first element; all of these become the -1 "empty result" error.
            if (!parseAndSaveResult(ret, billId)) {
                ErrorCode errorCode = new ErrorCode("-1",
                        ResManager.loadKDString("智能审核任务预测返回结果为空，请重试。", "TaskApprovalForecast_0", "ssc-task-common"));
                throw new KDException(errorCode);
            }
        }
    }

    /**
     * 将传入的对象转化为字符串，以便进行传参
     *
     * @param parameter 传入的对象
     * @return 转化后的字符串
     */
    public static String transTaskDataToJsonStr(InputParameter parameter) {
        // Produces {"data":[{...}]} holding a single task object whose keys are the service's
        // field names.
        JSONObject dataJson = new JSONObject();
        JSONArray bodyArray = new JSONArray();
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fid", parameter.getFid());
        jsonObject.put("fbilltypeid", parameter.getFbilltypeid());
        jsonObject.put("forgid", parameter.getForgid());
        jsonObject.put("fsscid", parameter.getFsscid());
        jsonObject.put("fimageok", parameter.getFimageok());
        jsonObject.put("fcreatorid", parameter.getFcreatorid());
        jsonObject.put("frecordtype", parameter.getFrecordtype());
        jsonObject.put("ffeetype", parameter.getFfeetype());
        jsonObject.put("fisneedimage", parameter.getFisneedimage());
        jsonObject.put("fcreditlevel", parameter.getFcreditlevel());
        jsonObject.put("funqualifiedtotalnum", parameter.getFunqualifiedtotalnum());
        jsonObject.put("fuser", parameter.getFuser());
        jsonObject.put("fyzjimported", parameter.getFyzjimported());
        jsonObject.put("forgpatternid", parameter.getForgpatternid());
        jsonObject.put("fispurchase", parameter.getFispurchase());
        jsonObject.put("fissale", parameter.getFissale());
        jsonObject.put("fisinventory", parameter.getFisinventory());
        jsonObject.put("fisaccounting", parameter.getFisaccounting());
        jsonObject.put("fisbizorg", parameter.getFisbizorg());
        jsonObject.put("fgender", parameter.getFgender());
        jsonObject.put("fusertype", parameter.getFusertype());
        jsonObject.put("fmoney", parameter.getFmoney());
        jsonObject.put("fcreditvalue", parameter.getFcreditvalue());
        // Each of the three dates must be non-null, since formatting a null Date throws.
        jsonObject.put("fcreatetime", dateFormat.format(parameter.getFcreatetime()));
        jsonObject.put("fcreatetime_org", dateFormat.format(parameter.getFcreatetime_org()));
        jsonObject.put("fcreatetime_user", dateFormat.format(parameter.getFcreatetime_user()));
        jsonObject.put("fruleresult", parameter.getFruleresult());
        jsonObject.put("fstate", parameter.getFstate());
        jsonObject.put("fwithdrawal", parameter.getWithdrawal());
        jsonObject.put("fbreakrule", parameter.getBreakrule());
        jsonObject.put("foperation", parameter.getOperation());
        bodyArray.add(jsonObject);
        dataJson.put("data", bodyArray);
        return dataJson.toJSONString();
    }

    /**
     * 解析返回结果，并根据返回的参数进行入库操作
     *
     * @param ret 返回结果
     */
    public static boolean parseAndSaveResult(String ret, String billId) {
        // A blank reply is reported as empty rather than as an error.
        if (StringUtils.isBlank(ret)) {
            return false;
        }
        boolean retIsNotEmpty = false;
        // 转化为JSON对象
        JSONObject resultObj = JSONObject.parseObject(ret);
        // 返回状态
        String code = resultObj.getString("code");
        // Any other code, including a missing one, throws with the reply's err text as the
        // message.
        if (StringUtils.equals(code, RET_OK)) {
            // 返回正常
            // 得到返回的结果
            JSONArray resultJsonArr = resultObj.getJSONArray("result");
            if (resultJsonArr != null && !resultJsonArr.isEmpty()) {
                // Only the first result element is stored; any further elements are ignored.
                JSONObject actualRet = resultJsonArr.getJSONObject(0);
                if (actualRet != null) {
                    // Every exception from saving is wrapped as a -1 "cannot parse" error with the
                    // cause attached. This includes missing fields, the model-not-trained case and
                    // database errors.
                    try {
                        savePredictResult(ret, actualRet, billId);
                        retIsNotEmpty = true;
                    } catch (Exception e) {
                        ErrorCode errorCode = new ErrorCode("-1", ResManager.loadKDString("智能审核任务预测，返回结果不符合约定，无法正常解析", "", ""));
                        throw new KDException(e, errorCode);
                    }
                }
            }
        } else {
            // If the reply has no err field, the error code is built with a null message.
            String errMsg = resultObj.getString("err");
            ErrorCode errCode = new ErrorCode("-1", errMsg);
            throw new KDException(errCode);
        }
        return retIsNotEmpty;
    }

    /**
     * 将正常返回的结果入库
     *
     * @param ret        返回结果
     * @param actualRet  设置进库值的来源
     * @param billId     若有值则为保存的外层表单id
     */
    private static void savePredictResult(String ret, JSONObject actualRet, String billId) {
        // 任务ID
        long taskId = Long.parseLong(actualRet.getString("fid"));
        // 获取不通过率
        double unpassRate = actualRet.getDoubleValue("unpass");
        // 进行分析判断是否通过以及通过率
        Map.Entry<Boolean, Double> analysisRate = analysisRate(unpassRate);
        // Null means no unpass-model record with a positive threshold exists.
        if (analysisRate == null) {
            ErrorCode errorCode = new ErrorCode("-1", ResManager.loadKDString("模型尚未训练，请先执行定时任务", "", ""));
            throw new KDException(errorCode);
        }
        // 返回影响度
        String unpass = actualRet.getString("lime_unpass");
        // Each field must be present in the reply, because formatValue reads its length. A missing
        // key ends in the caller's wrapped parse error. The limits are 600 characters for the
        // affect text, 100 for the three recommendations and 150 for similar tasks.
        unpass = formatValue(unpass, 600);
        // 推荐撤回操作
        String recommendWithdrawal = actualRet.getString("fwithdrawal");
        recommendWithdrawal = formatValue(recommendWithdrawal, 100);
        // 推荐驳回规则
        String recommendBreakrule = actualRet.getString("fbreakrule");
        recommendBreakrule = formatValue(recommendBreakrule, 100);
        // 推荐操作
        String recommendOperation = actualRet.getString("foperation");
        recommendOperation = formatValue(recommendOperation, 100);
        // 相似任务单
        String similarTasks = actualRet.getString("similar_task");
        similarTasks = formatValue(similarTasks, 150);
        // 准备数据入库
        DynamicObject saveDyo = BusinessDataServiceHelper.newDynamicObject("task_approval_result");
        // The task id comes from the reply's fid, not from the id that was sent. Below,
        // predictpass gets 0 when analysisRate flags unpass and 1 otherwise. predictpassratio
        // holds the raw unpass rate in the first case and the converted pass rate in the second.
        saveDyo.set("taskid", taskId);
        // 预测成功
        saveDyo.set("predictsuccess", IsSuccessEnum.success.getCode());
        // 接口返回原始JSON结果
        saveDyo.set("predictresult_tag", ret);
        // 预测是否可以提交
        saveDyo.set("predictpass", analysisRate.getKey() ? 0 : 1);
        // 提交可能性
        saveDyo.set("predictpassratio", analysisRate.getValue());
        // 返回影响度
        saveDyo.set("affect", unpass);
        // 推荐撤回操作
        saveDyo.set("withdrawal", recommendWithdrawal);
        // 推荐操作
        saveDyo.set("operation", recommendOperation);
        // 推荐驳回规则
        saveDyo.set("breakrule", recommendBreakrule);
        // 模型获得的相似单据
        saveDyo.set("similartask", similarTasks);
        // 操作时间
        saveDyo.set("predicttime", new Date());
        // 外层业务表单id
        if (StringUtils.isNotEmpty(billId)) {
            // If billId is empty, billid is left unset on the new record.
            saveDyo.set("billid", billId);
        }

        // 操作数据库
        try (TXHandle h = TX.requiresNew("ssc_task_TaskApprovalForecast")) {
            // The delete and the save run in one new transaction, so at most one result per taskid
            // remains after a resubmission.
            try {
                // 先删除再保存，保证唯一性（重新提交操作）
                DeleteServiceHelper.delete("task_approval_result", new QFilter("taskid", "=", taskId).toArray());
                SaveServiceHelper.save(new DynamicObject[]{saveDyo});
            } catch (Exception e) {
                // Marking rollback before rethrowing undoes the delete as well, so a failed save
                // keeps the previous result. The handle is closed by the enclosing
                // try-with-resources.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 超出限制长度时截断到最后一个逗号之前并补上"]"
     *
     * @param value  待处理的值
     * @param length 限制长度
     * @return 处理完后的值
     */
    private static String formatValue(String value, int length) {
        // Example: with a limit of 100 and a 130-character value, the first 100 characters are
        // kept, then cut at their last comma, and "]" is appended. The result is never longer than
        // the limit. If those 100 characters hold no comma, lastIndexOf returns -1 and the second
        // substring throws.
        if (value.length() > length) {
            value = value.substring(0, length);
            int lastIndex = value.lastIndexOf(',');
            value = value.substring(0, lastIndex);
            value = value + "]";
        }
        return value;
    }

    /**
     * 分析不通过率：不低于阈值时返回true及原值，否则返回false及转换后的通过率
     *
     * @param unpassRate 获取的不通过率
     * @return Map.Entry<Boolean, Double>
     */
    private static Map.Entry<Boolean, Double> analysisRate(double unpassRate) {
        // 首先从模型中获取对应的阈值
        List<QFilter> filters = new ArrayList<>(2);
        // 阈值大于0
        filters.add(new QFilter("threshold", ">", 0));
        // 该模型为不通过模型
        filters.add(new QFilter("number", "=", AlgriModelNameEnum.UNPASS.getNumber()));
        // 根据训练时间，判断真实模型
        DynamicObjectCollection records = QueryServiceHelper.query("TaskApprovalForecast.analysisRate", "task_algri_mode",
                "threshold", filters.toArray(new QFilter[]{}), "lasttraintime desc,createtime desc", 1);
        // The query returns at most one row: the record with the latest training time, with
        // creation time breaking ties.
        if (records != null && !records.isEmpty()) {
            double threshold = records.get(0).getBigDecimal("threshold").doubleValue();
            // At or above the threshold the task is flagged unpass, and the raw rate is returned
            // unchanged.
            boolean unpass = true;
            // 预测率小于阈值,该值转化为[0.5,1]之间的通过率
            if (unpassRate < threshold) {
                unpass = false;
                // Maps [0, threshold) onto (0.5, 1]. Example: with threshold 0.4 and rate 0.1,
                // (0.4−0.1)/0.8+0.5 = 0.875. A rate of 0 gives 1.0, and a rate just under the
                // threshold gives a value near 0.5.
                unpassRate = (threshold - unpassRate) / (2 * threshold) + 0.5;
            }
            return new AbstractMap.SimpleEntry<>(unpass, unpassRate);
        }
        // 若未查询到值，直接返回，由调用方提示模型尚未训练
        return null;
    }

}
