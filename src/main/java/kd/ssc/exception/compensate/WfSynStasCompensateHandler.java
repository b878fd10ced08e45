/*
 * Re-syncs a recorded task's workflow person and message. It then judges success by checking
 * whether the sync wrote a fresh failure onto the same exception record.
 */
package kd.ssc.exception.compensate;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.task.util.TaskWorkFlowUtil;

/**
 * 同步工作流状态失败的补偿：对记录的任务重新同步
 */
public class WfSynStasCompensateHandler extends AbstractCompensateHandler {

    public WfSynStasCompensateHandler(ExceptionDTO dto) {
        super(dto);
    }

    @Override
    protected void compensate(JSONObject param) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(param.getLong("taskId"), "task_task");
        // A task that no longer exists cannot be re-synced, so this case is reported as a
        // compensation failure.
        if (task == null) {
            throw new KDException(new ErrorCode("fi.ssc.taskNotExist",
                    ResManager.loadKDString("任务不存在。", "WfSynStasCompensateHandler_0", "ssc-task-common")));
        }
        // The start time is taken before the sync, so a failure time written during the sync
        // compares as not before start.
        Date start = new Date();
        TaskWorkFlowUtil.updatePersonAndMsgWithCheck(new DynamicObject[]{task}, param.getString("msg"),
                param.getBooleanValue("isCheckperson"));
        // 同步失败时 TaskWorkFlowUtil 不抛出，而是重新记录本条异常（失败时间更新）
        QFilter[] key = new QFilter[]{new QFilter("billid", "=", dto.getBillId()), new QFilter("billtype", "=",
                dto.getBillType()), new QFilter("exceptiontype", "=", dto.getExceptionCode())};
        DynamicObject record = QueryServiceHelper.queryOne("task_exceptionrecord", "failuretime,failurereason", key);
        // This is a failure only if the record's failure time is at or after start. For example, a
        // failure time one minute before start counts as success, while one written during the
        // sync throws with the stored reason. A missing record or a missing failure time also
        // counts as success.
        if (record != null && record.getDate("failuretime") != null && !record.getDate("failuretime").before(start)) {
            throw new KDException(new ErrorCode("fi.ssc.wfSynStasFailed", record.getString("failurereason")));
        }
    }
}
