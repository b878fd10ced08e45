/*
 * Turns each task log record into one new task_recordexcept row. The scalar fields are copied
 * directly, and the parameter map is serialized to JSON text. The row is saved right away in its
 * own save call.
 */
package kd.ssc.task.ierp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.dto.TaskLogRecordDTO;
import kd.ssc.task.face.TaskLogFacade;

/**
 * 任务日志服务实现类：每条日志一行例外记录(task_recordexcept)，请求参数存为JSON
 */
public class TaskLogFacadeImpl implements TaskLogFacade {

    @Override
    public void saveTaskLogRecord(TaskLogRecordDTO record) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("task_recordexcept");
        log.set("appid", record.getAppId());
        log.set("errormsg", record.getErrorMsg());
        log.set("errorstack", record.getErrorStack());
        log.set("respcode", record.getRespCode());
        log.set("voucher", record.getVoucher());
        log.set("voucherid", record.getVoucherId());
        log.set("method", record.getMethod());
        // The map is stored as JSON text, so readers must parse the param column back into a map.
        log.set("param", SerializationUtils.toJsonString(record.getParam()));
        log.set("retry", record.isRetry());
        log.set("type", record.getType());
        // Every call inserts a new row, so recording the same failure twice leaves two rows.
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
