// Stand-in for the Kingdee platform type kd.bos.workflow.api.IWorkflowService: the workflow engine's tasks and comments.
package kd.bos.workflow.api;

import java.util.List;

import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;

public interface IWorkflowService extends WorkflowService {

    Comment createNewComment();

    void addComment(Comment comment);

    TaskInfo findTaskById(Long taskId);

    void updateTaskInfoAndParticipant(TaskInfo taskInfo, List<Long> userIds);
}
