// Stand-in for the Kingdee platform type kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement: an element (node) of a process definition.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFFlowElement {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
