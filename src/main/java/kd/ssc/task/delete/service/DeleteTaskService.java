package kd.ssc.task.delete.service;

/**
 * 删除任务服务
 */
public interface DeleteTaskService {

    /**
     * 删除任务并更新流程实例
     */
    boolean deleteSingleTask(long taskId, String newStatus, String newComment, long userId, int status) throws Exception;

    /**
     * 删除任务，不更新流程实例
     */
    boolean deleteTaskWithoutUpdateWf(long taskId);
}
