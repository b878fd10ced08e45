/*
 * Replays a workflow task creation from the recorded bill id, bill type id, task type id and
 * assign id. It skips the replay when a task for that bill and task type already exists.
 */
package kd.ssc.exception.compensate;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.util.ExceptionHelperUtil;
import kd.ssc.task.create.CreateTaskByWorkflow;

/**
 * 工作流创建任务失败的补偿：任务不存在时按记录的参数重新创建
 */
public class WfTaskCompensateHandler extends AbstractCompensateHandler {

    public WfTaskCompensateHandler(ExceptionDTO dto) {
        super(dto);
    }

    @Override
    protected void compensate(JSONObject param) {
        String billId = param.getString("billId");
        Long taskTypeId = param.getLong("taskTypeId");
        // An existing task counts as success, so replaying the same record twice creates no second
        // task.
        if (ExceptionHelperUtil.taskIsExisted(billId, taskTypeId)) {
            return;
        }
        // 请求参数不含共享中心、操作编码和任务主题：创建任务不使用它们
        long taskId = new CreateTaskByWorkflow().createTask(taskTypeId, param.getLongValue("billTypeId"), billId, 0L,
                null, null, 0L, param.getString("assignId"));
        // A task id of 0 from createTask means no task was made. Throwing turns this into a
        // recorded compensation failure in the base class.
        if (taskId == 0L) {
            throw new KDException(new ErrorCode("fi.ssc.taskNotCreated", ResManager.loadKDString(
                    "补偿未生成任务，请检查业务单据配置。", "WfTaskCompensateHandler_0", "ssc-task-common")));
        }
    }
}
