package kd.ssc.task.util;

/**
 * 任务通用工具类
 */
public class TaskCommonUtil {

    /**
     * 任务对应的业务单据实体编码
     */
    public static String getBillEntityNumberByTask(long taskId) {
        throw new UnsupportedOperationException("pending: Deleting tasks (job J7)");
    }
}
