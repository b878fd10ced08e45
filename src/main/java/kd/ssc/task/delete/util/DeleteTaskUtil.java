/*
 * Static entry points that delete tasks through DeleteTaskServiceImpl, supplying localized status
 * and comment texts for the workflow message update. The batch methods return the ids treated as
 * handled. A failure whose code starts with delete_task and that carries task JSON can be saved as
 * a monitor exception and then counted as handled. The status argument (0 for process abandonment,
 * 1 for manual deletion) is passed to the service and also picks the recorded error source.
 */
package kd.ssc.task.delete.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.monitor.util.ExceptionSaveUtil;
import kd.ssc.task.delete.service.DeleteTaskService;
import kd.ssc.task.delete.service.impl.DeleteTaskServiceImpl;

public class DeleteTaskUtil {

    private static final Log log = LogFactory.getLog(DeleteTaskUtil.class);

    /**
     * 流程终止场景下删除任务
     */
    public static Long[] deleteTaskAfterProcessAbandon(Long[] taskIds) {
        String newStatus = ResManager.loadKDString("流程废弃", "DeleteTaskUtil_0", "ssc-task-common");
        String newComment = ResManager.loadKDString("当前任务未完成处理，流程已终止，当前任务已删除。", "DeleteTaskUtil_1", "ssc-task-common");
        // With remeberException true, every coded failure that carries task data is recorded and
        // its id returned as handled.
        return deleteTasksForMutiParam(taskIds, newStatus, newComment, -2, true, 0);
    }

    /**
     * 手工删除任务
     */
    public static Long[] deleteTasks(Long[] taskIds, long userId) {
        String newStatus = ResManager.loadKDString("任务删除", "DeleteTaskUtil_2", "ssc-task-common");
        String newComment = ResManager.loadKDString("当前任务已人工删除。", "DeleteTaskUtil_3", "ssc-task-common");
        // With remeberException false, only delete_task_2 failures, where the task row is already
        // deleted, are recorded and counted.
        return deleteTasksForMutiParam(taskIds, newStatus, newComment, userId, false, 1);
    }

    /**
     * A delete_task_2 error means the task was deleted and only the message update failed, so this
     * returns true after recording it. Any other error is logged and rethrown.
     */
    public static boolean deleteSingleTask(long taskId, long userId) throws Exception {
        String newStatus = ResManager.loadKDString("任务删除", "DeleteTaskUtil_2", "ssc-task-common");
        String newComment = ResManager.loadKDString("当前任务已人工删除。", "DeleteTaskUtil_3", "ssc-task-common");
        try {
            return new DeleteTaskServiceImpl().deleteSingleTask(taskId, newStatus, newComment, userId, 1);
        } catch (Exception e) {
            if (e instanceof KDException) {
                KDException kde = (KDException) e;
                if ("delete_task_2".equals(kde.getErrorCode().getCode())) {
                    String taskStr = ((KDException) e).getArgs()[0] + "";
                    if (!"empty".equals(taskStr)) {
                        saveException(e, 1, taskStr, "delete_task_2");
                    }
                    return true;
                }
            }
            log.error("任务删除失败，任务id：" + taskId, e);
            throw e;
        }

    }

    /**
     * Each id is processed independently. A false result without an exception simply leaves the id
     * out. For example, with remeberException false, delete_task_0 is logged and omitted, while
     * delete_task_2 is saved and included.
     */
    private static Long[] deleteTasksForMutiParam(Long[] taskIds, String newStatus, String newComment, long userId, boolean remeberException, int status) {
        DeleteTaskService deleteTaskService = new DeleteTaskServiceImpl();
        List<Long> successDeleteTaskId = new ArrayList<>();
        boolean deleteSuccess = false;
        for (Long taskId : taskIds) {
            try {
                deleteSuccess = deleteTaskService.deleteSingleTask(taskId, newStatus, newComment, userId, status);
                if (deleteSuccess) {
                    successDeleteTaskId.add(taskId);
                }
            } catch (Exception e) {
                if (e instanceof KDException) {
                    KDException kde = (KDException) e;
                    ErrorCode code = kde.getErrorCode();
                    if (code != null && code.getCode().startsWith("delete_task")) {
                        // The first argument is the task JSON or "empty", as set by
                        // DeleteTaskServiceImpl.deleteSingleTask.
                        String taskStr = ((KDException) e).getArgs()[0] + "";
                        if (!"empty".equals(taskStr)) {
                            if (remeberException || code.getCode().equals("delete_task_2")) {
                                saveException(e, status, taskStr, code.getCode());
                                successDeleteTaskId.add(taskId);
                                continue;
                            }
                        }
                    }
                }
                log.error("任务删除失败，任务id：" + taskId, e);
            }
        }
        return successDeleteTaskId.toArray(new Long[0]);
    }

    private static void saveException(Exception e, int status, String taskStr, String code) {
        // Rebuilds the task fields from buildExJson4Task's JSON; assignid serves both as
        // workflowId and as the retry information.
        Map<String, Object> taskMap = SerializationUtils.fromJsonString(taskStr, Map.class);
        // 获取字段
        Long taskId = getLong(taskMap.get("id"));
        Long sscId = getLong(taskMap.get("sscid"));
        Long taskTypeId = getLong(taskMap.get("tasktypeid"));
        Long billTypeId = getLong(taskMap.get("billtype"));
        Long workflowId = getLong(taskMap.get("assignid"));
        String billId = taskMap.get("billid") + "";
        String billNumber = (String) taskMap.get("billnumber");

        // 场景
        Long scenarioId = getScenarioId(code);

        // 错误来源
        String bizAttribute = getBizAttribute(status);

        // 重试信息为流程id
        String monitorRetry = workflowId + "";
        ExceptionSaveUtil.saveMonitorException(scenarioId, taskId, sscId, billTypeId, taskTypeId, billId, billNumber, e, monitorRetry, bizAttribute);
    }

    /**
     * A missing field gives 0. Other values go through their string form, so a parsed number 123
     * becomes "123" and then 123L.
     */
    private static Long getLong(Object o) {
        if (o == null) {
            return 0L;
        }
        return Long.valueOf(o + "");
    }

    /**
     * Status 0 and 1 map to localized source texts; any other value gives an empty string.
     */
    private static String getBizAttribute(int status) {
        if (status == 0) {
            return ResManager.loadKDString("流程终止删除", "DeleteTaskUtil_4", "ssc-task-common");
        } else if (status == 1) {
            return ResManager.loadKDString("手工删除", "DeleteTaskUtil_5", "ssc-task-common");
        } else return "";
    }

    /**
     * Each known delete_task code maps to its own fixed scenario id; any other code gives 0.
     */
    private static Long getScenarioId(String code) {
        long scenarioId = 0;
        if ("delete_task_0".equals(code)) {
            scenarioId = 7;
        } else if ("delete_task_1".equals(code)) {
            scenarioId = 6;
        } else if ("delete_task_2".equals(code)) {
            scenarioId = 5;
        }
        return scenarioId;
    }

    /**
     * 单据删除的时候没有流程更新
     */
    public static boolean deleteTaskWithoutUpdateWf(long taskId) {
        boolean deleteSuccess = false;
        try {
            // Any exception is only logged, so callers see false.
            deleteSuccess = new DeleteTaskServiceImpl().deleteTaskWithoutUpdateWf(taskId);
        } catch (Exception e) {
            log.error("共享任务删除失败，任务id: " + taskId, e);
        }
        return deleteSuccess;
    }
}
