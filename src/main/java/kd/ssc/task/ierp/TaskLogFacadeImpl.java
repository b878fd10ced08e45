package kd.ssc.task.ierp;

import kd.ssc.task.dto.TaskLogRecordDTO;
import kd.ssc.task.face.TaskLogFacade;

/**
 * 任务日志服务实现类
 */
public class TaskLogFacadeImpl implements TaskLogFacade {

    @Override
    public void saveTaskLogRecord(TaskLogRecordDTO record) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }
}
