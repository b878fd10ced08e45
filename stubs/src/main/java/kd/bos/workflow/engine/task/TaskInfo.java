// Stand-in for the Kingdee platform type kd.bos.workflow.engine.task.TaskInfo: a task of the workflow engine.
package kd.bos.workflow.engine.task;

public class TaskInfo {

    private String handleState;

    public String getHandleState() {
        return handleState;
    }

    public void setHandleState(String handleState) {
        this.handleState = handleState;
    }
}
