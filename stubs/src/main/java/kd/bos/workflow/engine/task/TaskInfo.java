// Stand-in for the Kingdee platform type kd.bos.workflow.engine.task.TaskInfo: a task of the workflow engine.
package kd.bos.workflow.engine.task;

public class TaskInfo {

    private Long id;
    private String handleState;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHandleState() {
        return handleState;
    }

    public void setHandleState(String handleState) {
        this.handleState = handleState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
