package kd.ssc.task.face;

import kd.ssc.task.dto.TaskLogRecordDTO;

/**
 * 任务日志外观接口
 */
public interface TaskLogFacade {

    /**
     * 保存一条任务日志
     */
    void saveTaskLogRecord(TaskLogRecordDTO record);
}
