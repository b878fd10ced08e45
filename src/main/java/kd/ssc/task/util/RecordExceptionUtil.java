package kd.ssc.task.util;

import kd.ssc.task.domain.RecordExceptionDO;

/**
 * 例外记录（task_recordexcept）工具类
 */
public class RecordExceptionUtil {

    /**
     * 保存一条例外记录
     */
    public static void saveRecordExcept(RecordExceptionDO record) {
        throw new UnsupportedOperationException("pending: Smart approval and intelligent insight (jobs J12, J13)");
    }
}
