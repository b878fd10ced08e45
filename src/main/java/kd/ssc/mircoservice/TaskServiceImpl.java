package kd.ssc.mircoservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.task.util.TaskWorkFlowUtil;

/**
 * 共享任务微服务(ssc.task.ITaskService)的实现
 */
public class TaskServiceImpl {

    /**
     * 为任务在工作流中添加审批意见
     *
     * @param tasks  任务
     * @param msg    审批意见
     * @param result 环节结果
     * @param person 处理人
     */
    public void addWFCommon(DynamicObject[] tasks, String msg, String result, Long person) {
        TaskWorkFlowUtil.addWorkFlowComment(tasks, msg, result, person);
    }
}
