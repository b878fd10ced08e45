/*
 * Moves audit-task records from the local store to a remote smart-approval HTTP service and keeps
 * local model summaries in line with what the service reports. uploadTaskData loads pending or
 * retryable rows from task_approval_tempdata in rounds. processForBatch and actualUpload split
 * each round into HTTP posts, using taskDataToJsonStr to build the body and executePostWithHeader
 * to send it, and mark each row uploaded or retried before the round is saved. initModel,
 * clearData, trainTaskData and getModelTrainResult each post an empty body to one service path and
 * check the returned code against "0"; training results become four task_algri_mode rows through
 * parseTrainDetailInfo and its per-model helpers, while saveErrorRecord writes placeholder rows
 * that saveTaskAlgriMode later deletes. The static batchCount is shared state, set at the start of
 * each upload run and read while batching.
 */
package kd.ssc.smartApproval.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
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
import kd.ssc.enums.MultiLangEnumBridge;
import kd.ssc.smartApproval.enums.AlgriModelNameEnum;
import kd.ssc.smartApproval.enums.TaskDataUploadStatusEnum;
import kd.ssc.task.http.HttpClientUtil;
import kd.ssc.task.util.SSCBosUtil;

/**
 * All members are static; uploadTaskData, initModel, clearData, trainTaskData and
 * getModelTrainResult each look up the service base URL again on every call rather than caching
 * it.
 */
public class TaskDataUploadHelper {

    private static final Log log = LogFactory.getLog(TaskDataUploadHelper.class);

    //批量大小
    private static int batchCount = 1000;

    /**
     * Fields loaded for each task_approval_tempdata row: the payload columns, plus status, count
     * and errinfo, which actualUpload updates before the round is saved, and withdrawal, breakrule
     * and operation, which taskDataToJsonStr reshapes into lists.
     */
    private static final String SELECT_PROP = "taskid,fbilltypeid,forgid,fsscid,fimageok,fcreatorid,fcreatetime," +
            "frecordtype,fmoney,ffeetype,fisneedimage,fcreditlevel,fcreditvalue," +
            "fuser,funqualifiedtotalnum,fyzjimported,forgpatternid,fispurchase,fissale,fisinventory," +
            "fisaccounting,fcreatetime_org,fisbizorg,fgender,fusertype,fcreatetime_user,fstate," +
            "withdrawal,breakrule,operation,status,count,errinfo,fruleresult";

    /**
     * Columns copied into the request unchanged under their own names; fmoney and fcreditvalue are
     * copied here and then overwritten as Float values, while taskid, the three creation dates and
     * the list-valued columns are added separately. The iteration order of the set does not
     * matter, because each value is put under its own key.
     */
    private static final Set<String> PROP_SET = new HashSet<String>(Arrays.asList("fbilltypeid", "forgid",
            "fsscid", "fimageok", "fcreatorid", "frecordtype", "fmoney", "ffeetype", "fisneedimage", "fcreditlevel", "fcreditvalue", "fuser",
            "funqualifiedtotalnum", "fyzjimported", "forgpatternid", "fispurchase", "fissale", "fisinventory", "fisaccounting",
            "fisbizorg", "fgender", "fusertype", "fstate", "fruleresult"
    )) {
    };

    /**
     * 智能审核上传审核任务数据接口访问路径
     */
    private static final String DATA_UPLOAD_URL = "/record_check/upload";

    /**
     * 智能审核单据训练接口访问路径
     */
    private static final String DATA_TRAIN_URL = "/record_check/train";

    /**
     * 智能审核初始化模型接口访问路径
     */
    private static final String MODEL_INIT_URL = "/record_check/init";

    /**
     * 智能审核数据清理接口访问路径
     */
    private static final String CLEAR_DATA_URL = "/record_check/clear";

    /**
     * 智能审核获取模型训练结果数据接口访问路径
     */
    private static final String GET_MODEL_URL = "/record_check/display";

    /**
     * 智能审核服务返回的接口执行成功返回码
     */
    private static final String RET_OK = "0";

    /**
     * 智能审核服务返回的模型训练中状态码
     */
    private static final String TRAIN_PROCESSING = "1";


    /**
     * 重试次数
     */
    private static final int RETRIED_COUNT = 1;

    /**
     * Day-only pattern used for the three creation dates sent to the service, so the time of day
     * is dropped.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Runs until a load finds no row that is pending or retryable with count at most
     * RETRIED_COUNT. Each failed attempt raises count, so a row that fails twice (count 0 to 1 to
     * 2) drops out of the filter and the loop can end. With isViewOperator, such rows first get
     * one further attempt.
     */
    public static void uploadTaskData(boolean isViewOperator) {

        // Fails with a KDException before any row is touched when no base URL is configured.
        String urlSetting = getUrlSetting();
        if (StringUtils.isBlank(urlSetting)) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("智能审核：获取审核统一接口为空", "TaskDataUploadHelper_2", "ssc-task-common"));
            throw new KDException(code);
        }

        // Per-post batch size from the uploadBatchCount parameter, capped at 10000; it is stored
        // in the shared static field that processForBatch reads, so it must be set before the loop
        // starts.
        batchCount = Math.min(10000, getBatchCount());

        // 查看操作时，将状态为2且重试次数为2的数据重置为1，使其可再上传一次
        if (isViewOperator) {
            // Moves ErrorRetry rows from count 2 back to 1 so they match the count <= 1 filter
            // below once more; another failure sets them back to 2.
            String sql = "update t_tk_smartapproval_data set fcount = ? where fstatus = ? and fcount = ?";
            List<Object> params = new ArrayList<>(3);
            params.add(1);
            params.add(TaskDataUploadStatusEnum.ErrorRetry.getValue());
            params.add(2);
            DB.execute(DBRoute.of("ssc"), sql, params.toArray());
        }

        //将待上传和上传失败两种状态的数据上传至智能审核子系统
        int uploadCount = 0;
        QFilter statusQf = new QFilter("status", "in",
                Arrays.asList(TaskDataUploadStatusEnum.NotUpload.getValue(), TaskDataUploadStatusEnum.ErrorRetry.getValue()));

        //重试次数不大于1
        QFilter countQf = new QFilter("count", "<=", RETRIED_COUNT);
        // Each round loads up to twenty posts' worth of rows; for example, a batch size of 1000
        // loads up to 20000 rows, which processForBatch sends as 20 requests.
        while (true) {
            DynamicObject[] data = BusinessDataServiceHelper.load("task_approval_tempdata", SELECT_PROP,
                    new QFilter[]{statusQf, countQf}, null, batchCount * 20);
            // A null or empty load means no eligible row remains, which is the loop's only normal
            // exit.
            if (data == null || data.length == 0) {
                break;
            }
            uploadCount += processForBatch(data, urlSetting);
            // Saving the round persists the new status and count of every row; without it, the
            // same rows would match the filter again and be reloaded on the next round.
            SaveServiceHelper.save(data);
        }
        log.info("智能审核：数据上传接口上传数据量：" + uploadCount);
    }

    /**
     * Walks the array in windows of batchCount rows and sums the rows that uploaded. The last
     * window is shortened: 2500 rows with a size of 1000 give the windows 0-1000, 1000-2000 and
     * 2000-2500.
     */
    private static int processForBatch(DynamicObject[] data, String urlSetting) {

        int uploadCount = 0;

        for (int beginIndex = 0; beginIndex < data.length; ) {
            int endIndex = beginIndex + batchCount;
            if (endIndex > data.length) {
                endIndex = data.length;
            }
            uploadCount += actualUpload(data, beginIndex, endIndex, urlSetting);
            beginIndex = endIndex;
        }

        return uploadCount;
    }

    /**
     * Posts rows beginIndex to endIndex-1 as one request and returns how many were uploaded, which
     * is either the whole window or zero. Rows are only changed in memory; the caller saves them.
     */
    private static int actualUpload(DynamicObject[] data, int beginIndex, int endIndex, String urlSetting) {

        // The body is built before the try, so an error while serialising a row is not turned into
        // a retry mark and propagates to the caller instead.
        String jsonBody = taskDataToJsonStr(data, beginIndex, endIndex);

        try {
            log.info("智能审核：数据上传入参" + jsonBody);
            String ret = executePostWithHeader(urlSetting + DATA_UPLOAD_URL, jsonBody);
            log.info("智能审核：数据上传返回结果 " + ret);

            // Only a non-blank reply whose code is "0" counts as success; an empty reply or any
            // other code is handled like a failed call.
            boolean uploadSuccess = false;
            if (StringUtils.isNotBlank(ret)) {
                JSONObject resultJson = JSONObject.parseObject(ret);
                String code = resultJson.getString("code");
                if (StringUtils.equals(code, RET_OK)) {
                    uploadSuccess = true;
                }
            }
            if (!uploadSuccess) {
                //数据上传失败
                for (int i = beginIndex; i < endIndex; i++) {
                    data[i].set("status", TaskDataUploadStatusEnum.ErrorRetry.getValue());
                    // Raising count is what moves a row toward the count <= 1 limit in
                    // uploadTaskData.
                    data[i].set("count", data[i].getInt("count") + 1);
                    data[i].set("errinfo", "call resp no return data");
                }
                return 0;
            }
            //数据上传成功
            for (int i = beginIndex; i < endIndex; i++) {
                // Uploaded rows no longer match the status filter, so later rounds do not load
                // them again.
                data[i].set("status", TaskDataUploadStatusEnum.Uploaded.getValue());
            }
        } catch (Exception e) {
            log.error("智能审核：数据上传调用异常", e);
            //数据上传失败后，重试次数加1
            for (int i = beginIndex; i < endIndex; i++) {
                // Same retry marking as for an unsuccessful reply, except that errinfo keeps the
                // exception message.
                data[i].set("status", TaskDataUploadStatusEnum.ErrorRetry.getValue());
                data[i].set("count", data[i].getInt("count") + 1);
                data[i].set("errinfo", e.getMessage());
            }
            return 0;
        }
        // Window length; for example, 1000 for rows 2000 to 2999.
        return endIndex - beginIndex;
    }

    /**
     * 智能审核初始化模型接口
     */
    public static void initModel() throws Exception {
        // Unlike clearData, a blank reply is an error here. Every exception, including the ones
        // raised inside this try, is logged and rethrown to the caller.
        try {
            String urlSetting = getUrlSetting();
            if (StringUtils.isBlank(urlSetting)) {
                throw new Exception(ResManager.loadKDString("智能审核：获取审核统一接口为空", "TaskDataUploadHelper_2", "ssc-task-common"));
            }
            // 智能审核初始化模型接口
            String ret = executePostWithHeader(urlSetting + MODEL_INIT_URL, "");
            log.info("智能审核：调初始化模型接口返回结果 " + ret);
            if (!StringUtils.isNotBlank(ret)) {
                ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("智能审核模型初始化接口返回为空。", "TaskDataUploadHelper_0", "ssc-task-common"));
                throw new KDException(code);
            }
            JSONObject resultJson = JSONObject.parseObject(ret);
            String code = resultJson.getString("code");
            // Any code other than "0" is logged with the service's err field and rethrown as a
            // generic failure.
            if (!StringUtils.equals(code, RET_OK)) {
                log.error("智能审核：模型训练接口调失败，" + resultJson.get("err"));
                throw new Exception(ResManager.loadKDString("模型训练接口调失败", "TaskDataUploadHelper_3", "ssc-task-common"));
            }
        } catch (Exception e) {
            log.error("智能审核：调初始化模型接口异常", e);
            throw e;
        }
    }

    /**
     * 智能审核清理数据接口
     */
    public static void clearData() throws Exception {
        // Unlike initModel, a blank reply is accepted as success; only a reply whose code is not
        // "0" becomes an exception.
        try {
            String urlSetting = getUrlSetting();
            if (StringUtils.isBlank(urlSetting)) {
                throw new Exception(ResManager.loadKDString("智能审核：获取审核统一接口为空", "TaskDataUploadHelper_2", "ssc-task-common"));
            }
            // 智能审核清理数据接口
            String ret = executePostWithHeader(urlSetting + CLEAR_DATA_URL, "");
            log.info("智能审核：调数据清理接口返回结果 " + ret);
            if (StringUtils.isNotBlank(ret)) {
                JSONObject resultJson = JSONObject.parseObject(ret);
                String code = resultJson.getString("code");
                if (!StringUtils.equals(code, RET_OK)) {
                    log.error("智能审核：数据清理接口调失败，" + resultJson.get("err"));
                    throw new Exception(ResManager.loadKDString("数据清理接口调失败", "TaskDataUploadHelper_4", "ssc-task-common"));
                }
            }
        } catch (Exception e) {
            log.error("智能审核：调数据清理接口异常", e);
            throw e;
        }
    }


    /**
     * On a reply with code "0", stores the training result as the four model rows. A blank reply
     * returns with no change and no exception.
     */
    public static void trainTaskData() throws Exception {
        try {
            String urlSetting = getUrlSetting();
            if (StringUtils.isBlank(urlSetting)) {
                throw new Exception(ResManager.loadKDString("智能审核：获取审核统一接口为空", "TaskDataUploadHelper_2", "ssc-task-common"));
            }
            String ret = executePostWithHeader(urlSetting + DATA_TRAIN_URL, "");
            log.info("智能审核：模型训练返回结果 " + ret);
            if (!StringUtils.isNotBlank(ret)) {
                return;
            }
            JSONObject retJson = JSONObject.parseObject(ret);
            String code = retJson.getString("code");
            if (!StringUtils.equals(code, RET_OK)) {
                //根据模型训练中状态码做处理,其他返回状态码同训练失败情况一样处理
                if (StringUtils.equals(code, TRAIN_PROCESSING)) {
                    saveErrorRecord();
                    return;
                }
                saveErrorRecord();
                log.error("智能审核：模型训练接口调失败，" + retJson.get("err"));
                return;
            }

            // Only index 0 of the result array is read. An empty array, or a first element equal
            // to the text "无数据", means there is nothing to store.
            JSONArray resultJson = retJson.getJSONArray("result");
            Object result = resultJson.isEmpty() ? null : resultJson.get(0);
            if (!resultJson.isEmpty() && (result == null || !StringUtils.equals(result.toString(), "无数据"))) {
                saveTaskAlgriMode(resultJson.getJSONObject(0));
            } else {
                log.error("智能审核：模型训练接口调用成功，返回结果为空");
            }
        } catch (Exception e) {
            // Any exception, including one from saveTaskAlgriMode, still leaves placeholder rows
            // before it is rethrown.
            saveErrorRecord();
            log.error("智能审核：模型训练接口调用异常", e);
            throw e;
        }
    }

    /**
     * Writes four placeholder rows, one per model, with threshold -1 and no lasttraintime.
     * Checking for that same pair of values first stops repeated failures from adding another set
     * of four. saveTaskAlgriMode removes the placeholders using the same filter.
     */
    private static void saveErrorRecord() {
        QFilter thresholdQf = new QFilter("threshold", "=", -1);
        QFilter lasttraintimeQf = new QFilter("lasttraintime", "=", null);
        boolean exists = QueryServiceHelper.exists("task_algri_mode", new QFilter[]{thresholdQf, lasttraintimeQf});
        if (!exists) {
            DynamicObject taskAlgriModeUnpass = BusinessDataServiceHelper.newDynamicObject("task_algri_mode");
            taskAlgriModeUnpass.set("threshold", -1);
            taskAlgriModeUnpass.set("createtime", new Date());
            taskAlgriModeUnpass.set("name", AlgriModelNameEnum.UNPASS.getBridge().loadKDString());
            taskAlgriModeUnpass.set("number", AlgriModelNameEnum.UNPASS.getNumber());

            DynamicObject taskAlgriModeWithdrawal = BusinessDataServiceHelper.newDynamicObject("task_algri_mode");
            taskAlgriModeWithdrawal.set("threshold", -1);
            taskAlgriModeWithdrawal.set("createtime", new Date());
            taskAlgriModeWithdrawal.set("name", AlgriModelNameEnum.WITHDRAWAL.getBridge().loadKDString());
            taskAlgriModeWithdrawal.set("number", AlgriModelNameEnum.WITHDRAWAL.getNumber());

            DynamicObject taskAlgriModeOperation = BusinessDataServiceHelper.newDynamicObject("task_algri_mode");
            taskAlgriModeOperation.set("threshold", -1);
            taskAlgriModeOperation.set("createtime", new Date());
            taskAlgriModeOperation.set("name", AlgriModelNameEnum.OPERATION.getBridge().loadKDString());
            taskAlgriModeOperation.set("number", AlgriModelNameEnum.OPERATION.getNumber());

            DynamicObject taskAlgriModeBreakrule = BusinessDataServiceHelper.newDynamicObject("task_algri_mode");
            taskAlgriModeBreakrule.set("threshold", -1);
            taskAlgriModeBreakrule.set("createtime", new Date());
            taskAlgriModeBreakrule.set("name", AlgriModelNameEnum.BREAKRULE.getBridge().loadKDString());
            taskAlgriModeBreakrule.set("number", AlgriModelNameEnum.BREAKRULE.getNumber());
            SaveServiceHelper.save(new DynamicObject[]{taskAlgriModeUnpass, taskAlgriModeWithdrawal, taskAlgriModeOperation, taskAlgriModeBreakrule});
        }
    }

    /**
     * Returns 0 after storing a trained result and 1 while the service reports code "1" (training
     * in progress). It returns -1 for a blank reply, an empty or "无数据" result, or any other code.
     * Unlike trainTaskData, it writes no placeholder rows and lets exceptions propagate without
     * logging them.
     */
    public static int getModelTrainResult() throws Exception {

        String urlSetting = getUrlSetting();
        if (StringUtils.isBlank(urlSetting)) {
            throw new Exception(ResManager.loadKDString("智能审核：获取审核统一接口为空", "TaskDataUploadHelper_2", "ssc-task-common"));
        }
        //模型训练结果接口
        String ret = executePostWithHeader(urlSetting + GET_MODEL_URL, "");
        log.info("智能审核：模型训练返回结果 " + ret);
        if (StringUtils.isNotBlank(ret)) {
            JSONObject retJson = JSONObject.parseObject(ret);
            String code = retJson.getString("code");
            if (StringUtils.equals(code, RET_OK)) {
                JSONArray resultJson = retJson.getJSONArray("result");
                Object result = resultJson.isEmpty() ? null : resultJson.get(0);
                if (!resultJson.isEmpty() && (result == null || !StringUtils.equals(result.toString(), "无数据"))) {
                    saveTaskAlgriMode(resultJson.getJSONObject(0));
                    return 0;
                } else {
                    log.error("智能审核：获取模型训练结果接口调用成功，返回结果为空");
                    return -1;
                }
            } else {
                if (StringUtils.equals(code, TRAIN_PROCESSING)) {
                    return 1;
                }
                log.error("智能审核：获取模型训练结果失败，" + retJson.get("err"));
                return -1;
            }
        }
        return -1;
    }

    /**
     * Builds all four rows before opening the transaction, so a malformed result fails before
     * anything is deleted. Inside a new transaction, it deletes the placeholder rows and saves the
     * four results together; rows outside the placeholder filter are kept.
     */
    public static void saveTaskAlgriMode(JSONObject resultJson) {
        DynamicObject taskAlgriModeUnpass = parseTrainDetailInfo(resultJson, AlgriModelNameEnum.UNPASS);
        DynamicObject taskAlgriModeWithdrawal = parseTrainDetailInfo(resultJson, AlgriModelNameEnum.WITHDRAWAL);
        DynamicObject taskAlgriModeOperation = parseTrainDetailInfo(resultJson, AlgriModelNameEnum.OPERATION);
        DynamicObject taskAlgriModeBreakrule = parseTrainDetailInfo(resultJson, AlgriModelNameEnum.BREAKRULE);
        TXHandle h = TX.requiresNew();
        Throwable primaryError = null;
        try {
            // /record_check/train 接口出错时，入库数据 threshold = -1 和 lasttraintime = null，删除(如果有)
            QFilter thresholdQf = new QFilter("threshold", "=", -1);
            QFilter lasttraintimeQf = new QFilter("lasttraintime", "=", null);
            DeleteServiceHelper.delete("task_algri_mode", new QFilter[]{thresholdQf, lasttraintimeQf});
            SaveServiceHelper.save(new DynamicObject[]{taskAlgriModeUnpass, taskAlgriModeWithdrawal, taskAlgriModeOperation, taskAlgriModeBreakrule});
        } catch (Throwable e) {
            // Marks the new transaction for rollback so the delete is undone when the save fails,
            // then rethrows.
            h.markRollback();
            primaryError = e;
            throw e;
        } finally {
            if (h != null) {
                // When the body has already failed, an error from close is attached as suppressed,
                // so the original cause is the one that surfaces.
                if (primaryError != null) {
                    try {
                        h.close();
                    } catch (Throwable e) {
                        primaryError.addSuppressed(e);
                    }
                } else {
                    h.close();
                }

            }
        }
    }

    /**
     * Fills the fields shared by all four models from the top level of the result (key becomes
     * threshold, train_data becomes trainsize, and so on). A per-model helper then adds that
     * model's metrics from its own nested object. A model number that matches none of the case
     * labels gets only the shared fields.
     */
    private static DynamicObject parseTrainDetailInfo(JSONObject resultJson, AlgriModelNameEnum model) {

        DynamicObject taskAlgriMode = BusinessDataServiceHelper.newDynamicObject("task_algri_mode");
        taskAlgriMode.set("threshold", resultJson.getFloat("key"));
        taskAlgriMode.set("trainsize", resultJson.getInteger("train_data"));

        taskAlgriMode.set("servicename", resultJson.getString("service_name"));
        taskAlgriMode.set("modelname", resultJson.getString("model_name"));

        taskAlgriMode.set("usedtimes", resultJson.getInteger("used_times"));
        taskAlgriMode.set("lasttraintime", resultJson.getDate("last_train_time"));

        // Using one Date instance keeps createtime and modifytime identical.
        Date date = new Date();
        taskAlgriMode.set("createtime", date);
        taskAlgriMode.set("modifytime", date);

        // 标识各个模型
        taskAlgriMode.set("number", model.getNumber());

        switch (model.getNumber()) {
            case "unpass":
                constructUnpassModel(resultJson, taskAlgriMode);
                break;
            case "withdrawal":
                constructWithdrawalModel(resultJson, taskAlgriMode);
                break;
            case "operation":
                constructOperationModel(resultJson, taskAlgriMode);
                break;
            case "breakrule":
                constructBreakruleModel(resultJson, taskAlgriMode);
                break;
            default:
                break;
        }

        return taskAlgriMode;
    }

    /**
     * Reads the breakrule block for label_sort and feature_importance. Both this block and the
     * unpass block must be present, since their fields are read without a null check.
     */
    private static void constructBreakruleModel(JSONObject resultJson, DynamicObject taskAlgriMode) {
        JSONObject modelJson = resultJson.getJSONObject(AlgriModelNameEnum.BREAKRULE.getNumber());
        constructDefaultModel(modelJson, taskAlgriMode);

        //准确率取自 unpass
        JSONObject unpassModelJson = resultJson.getJSONObject(AlgriModelNameEnum.UNPASS.getNumber());
        // Accuracy of the withdrawal, operation and breakrule models is copied from the unpass
        // block's acc value, not from their own block.
        taskAlgriMode.set("accuracy", unpassModelJson.get("acc"));

        taskAlgriMode.set("name", AlgriModelNameEnum.BREAKRULE.getBridge().loadKDString());
        taskAlgriMode.set("description", new MultiLangEnumBridge("基于过去12个月的审核任务数据训练，如果审核任务预测结果为“通过”" +
                "则会根据多项相关因素预测并推荐概率最高的“信用扣分项”选项。", "TaskDataUploadHelper_7", "ssc-task-formplugin")
                .loadKDString());
    }

    private static void constructOperationModel(JSONObject resultJson, DynamicObject taskAlgriMode) {
        JSONObject modelJson = resultJson.getJSONObject(AlgriModelNameEnum.OPERATION.getNumber());
        constructDefaultModel(modelJson, taskAlgriMode);

        //准确率取自 unpass
        JSONObject unpassModelJson = resultJson.getJSONObject(AlgriModelNameEnum.UNPASS.getNumber());
        taskAlgriMode.set("accuracy", unpassModelJson.get("acc"));

        taskAlgriMode.set("name", AlgriModelNameEnum.OPERATION.getBridge().loadKDString());
        taskAlgriMode.set("description", new MultiLangEnumBridge("基于过去12个月的审核任务数据训练，本算法将根据预测的审核结果" +
                "（通过/不通过）和其他相关因素推荐每条审核任务默认的审批“操作类型”选项。",
                "TaskDataUploadHelper_5", "ssc-task-formplugin")
                .loadKDString());
    }

    private static void constructWithdrawalModel(JSONObject resultJson, DynamicObject taskAlgriMode) {
        JSONObject modelJson = resultJson.getJSONObject(AlgriModelNameEnum.WITHDRAWAL.getNumber());
        constructDefaultModel(modelJson, taskAlgriMode);

        //准确率取自 unpass
        JSONObject unpassModelJson = resultJson.getJSONObject(AlgriModelNameEnum.UNPASS.getNumber());
        taskAlgriMode.set("accuracy", unpassModelJson.get("acc"));

        taskAlgriMode.set("name", AlgriModelNameEnum.WITHDRAWAL.getBridge().loadKDString());
        taskAlgriMode.set("description", new MultiLangEnumBridge("基于过去12个月的审核任务数据训练，" +
                "如果审核任务预测结果为“不通过”则会根据多项相关因素预测并推荐概率最高的“批退原因”选项。",
                "TaskDataUploadHelper_3", "ssc-task-formplugin")
                .loadKDString());
    }

    /**
     * Shared by the withdrawal, operation and breakrule models: label_sort goes to
     * newrecommend_tag, and each feature importance becomes a table row.
     */
    private static void constructDefaultModel(JSONObject modelJson, DynamicObject taskAlgriMode) {
        taskAlgriMode.set("newrecommend_tag", modelJson.get("label_sort"));
        addInfluentityRow(modelJson, taskAlgriMode);
    }

    /**
     * The unpass model is the only one that stores recall and auc from its own block, and it fills
     * newrecommend_tag from importance_value instead of label_sort.
     */
    private static void constructUnpassModel(JSONObject resultJson, DynamicObject taskAlgriMode) {
        JSONObject modelJson = resultJson.getJSONObject(AlgriModelNameEnum.UNPASS.getNumber());
        taskAlgriMode.set("accuracy", modelJson.get("acc"));
        taskAlgriMode.set("recallrate", modelJson.get("recall"));
        taskAlgriMode.set("auc", modelJson.get("auc"));
        taskAlgriMode.set("newrecommend_tag", modelJson.get("importance_value"));
        taskAlgriMode.set("name", AlgriModelNameEnum.UNPASS.getBridge().loadKDString());
        taskAlgriMode.set("description", new MultiLangEnumBridge("基于过去12个月的审核任务的数据训练，预测审核任务的通过、" +
                "不通过以及对应概率，并且给与审核结果推荐。同时，本算法还会推荐并展示预测每一条任务的解析过程和历史相似审核任务供审核人员参考。",
                "TaskDataUploadHelper_1", "ssc-task-formplugin")
                .loadKDString());
        addInfluentityRow(modelJson, taskAlgriMode);
    }

    /**
     * 将任务数据整理为智能审核接口要求的参数格式
     */
    private static String taskDataToJsonStr(DynamicObject[] data, int beginIndex, int endIndex) {

        JSONObject dataJson = new JSONObject();
        JSONArray bodyArray = new JSONArray();
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        for (int i = beginIndex; i < endIndex; i++) {
            DynamicObject dyo = data[i];
            JSONObject jsonObject = new JSONObject();
            // Copied first, so that the typed values put below replace the raw fmoney and
            // fcreditvalue entries.
            for (String field : PROP_SET) {
                jsonObject.put(field, dyo.get(field));
            }
            jsonObject.put("fid", dyo.get("taskid"));
            String createTime = null;
            String createTimeOrg = null;
            String createTimeUser = null;
            // A missing date is sent as an explicit null rather than being left out.
            if (dyo.getDate("fcreatetime") != null) {
                createTime = dateFormat.format(dyo.getDate("fcreatetime"));
            }
            if (dyo.getDate("fcreatetime_org") != null) {
                createTimeOrg = dateFormat.format(dyo.getDate("fcreatetime_org"));
            }
            if (dyo.getDate("fcreatetime_user") != null) {
                createTimeUser = dateFormat.format(dyo.getDate("fcreatetime_user"));
            }

            // Converted through their text form; for example, a stored 12.50 is sent as 12.5. Both
            // columns must be non-null, because toString is called on the value.
            jsonObject.put("fmoney", Float.valueOf(dyo.get("fmoney").toString()));
            jsonObject.put("fcreditvalue", Float.valueOf(dyo.get("fcreditvalue").toString()));

            jsonObject.put("fcreatetime", createTime);
            jsonObject.put("fcreatetime_org", createTimeOrg);
            jsonObject.put("fcreatetime_user", createTimeUser);
            // jsonStr转换为List集合
            String withdrawStr = dyo.getString("withdrawal");
            String breakruleStr = dyo.getString("breakrule");
            List<String> withdraw = JSONObject.parseArray(withdrawStr, String.class);
            List<String> breakrule = JSONObject.parseArray(breakruleStr, String.class);
            jsonObject.put("fwithdrawal", withdraw);
            jsonObject.put("fbreakrule", breakrule);
            String operation = dyo.getString("operation");
            // operation holds a single value, sent as a one-element list, or as an empty list when
            // blank, so foperation is an array in both cases.
            if (StringUtils.isNotBlank(operation)) {
                List<String> operations = Collections.singletonList(operation);
                jsonObject.put("foperation", operations);
            } else {
                jsonObject.put("foperation", Collections.emptyList());
            }
            bodyArray.add(jsonObject);
        }
        // All rows go under one data key, giving a body of the form {"data":[{...},{...}]}.
        dataJson.put("data", bodyArray);
        return dataJson.toJSONString();
    }

    /**
     * 发送带用户信息请求头的post请求
     */
    public static String executePostWithHeader(String url, String body) throws Exception {

        // Identifies the caller to the service with the current request context's trace, account
        // and tenant ids; RequestContext.get() must return a context on the calling thread.
        Map<String, String> headerMap = new HashMap<>(8);
        headerMap.put("traceId", RequestContext.get().getTraceId());
        headerMap.put("accountId", RequestContext.get().getAccountId());
        headerMap.put("tenantId", RequestContext.get().getTenantId());
        //以utf8编码发送数据
        headerMap.put("Content-Type", "application/json;charset=utf8");
        return HttpClientUtil.executePost(url, body, headerMap);
    }

    /**
     * Looks up one row of task_paramcontrol by paramname and returns its paramvalue, or null when
     * no row matches.
     */
    public static String getSettingInfo(String key) {
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("task_paramcontrol", "paramvalue",
                new QFilter[]{new QFilter("paramname", "=", key)});
        if (dynamicObject == null) {
            return null;
        }
        return dynamicObject.getString("paramvalue");
    }

    public static String getUrlSetting() {
        // A JVM system property takes precedence; the SSC setting smartapprovalurl is read only
        // when the property is empty.
        String url = System.getProperty("ai。。。。");
        log.info("智能审核：MC配置URL：" + url);
        if (StringUtils.isEmpty(url)) {
            Object setting = SSCBosUtil.getSscSettingInfo("smartapprovalurl", false);
            url = setting != null ? setting.toString() : null;
        }
        // Empty and missing values both become null, which each caller in this class checks with
        // isBlank before building a service URL.
        if (StringUtils.isEmpty(url)) {
            log.error("智能审核：获取审核统一接口为空");
            return null;
        } else {
            return url;
        }
    }

    /**
     * Appends one influentity row per entry of feature_importance, with the feature name as the
     * factor and its importance as the rate; feature_importance must be present. The rows go into
     * the collection of the new, still unsaved model row.
     */
    private static void addInfluentityRow(JSONObject modelJson, DynamicObject taskAlgriMode) {
        DynamicObjectCollection influentity = taskAlgriMode.getDynamicObjectCollection("influentity");
        JSONObject featureJson = modelJson.getJSONObject("feature_importance");
        for (Map.Entry entry : featureJson.entrySet()) {
            DynamicObject influEntityRow = influentity.addNew();
            influEntityRow.set("influencefactor", entry.getKey().toString());
            influEntityRow.set("factorinflurate", entry.getValue());
        }
    }

    /**
     * Falls back to 1000 when the parameter is missing, blank or not an integer; uploadTaskData
     * caps any value above 10000.
     */
    private static int getBatchCount() {
        // 获取智能审核服务批量处理的数量
        String value = getSettingInfo("uploadBatchCount");
        int batchCount = 1000;
        if (StringUtils.isNotBlank(value)) {
            try {
                batchCount = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }

        return batchCount;
    }

}
