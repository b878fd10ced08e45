/*
 * Immutable, serializable message that carries what is needed to create one node of a multi-level
 * task flow instance: the sscid, the bill type and bill, the flow definition and instance, the
 * next node's task type and definition IDs, and the workflow task ID. Every field is final and set
 * once by the constructor, and the getters only return them.
 */
package kd.ssc.task.partask;

import java.io.Serializable;

/**
 * 多级任务消息：创建流程实例的一个节点
 */
public class ParTaskMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**共享中心ID*/
    private final long sscid;
    /**业务单据类型ID*/
    private final long billTypeId;
    /**业务单据ID*/
    private final String billId;
    /**流程定义ID*/
    private final long defId;
    /**流程实例ID*/
    private final long instanceId;
    /**下级节点任务类型ID，0表示流程结束*/
    private final long nextNodeTypeId;
    /**下级节点定义ID，空表示流程结束*/
    private final String nextNodeDefId;
    /**工作流任务ID*/
    private final long workflowId;

    /**
     * Stores each argument unchecked, so callers must set the end-of-flow markers, type 0 and an
     * empty nextNodeDefId, together.
     */
    public ParTaskMessage(long sscid, long billTypeId, String billId, long defId, long instanceId,
                          long nextNodeTypeId, String nextNodeDefId, long workflowId) {
        this.sscid = sscid;
        this.billTypeId = billTypeId;
        this.billId = billId;
        this.defId = defId;
        this.instanceId = instanceId;
        this.nextNodeTypeId = nextNodeTypeId;
        this.nextNodeDefId = nextNodeDefId;
        this.workflowId = workflowId;
    }

    public long getSscid() {
        return sscid;
    }

    public long getBillTypeId() {
        return billTypeId;
    }

    public String getBillId() {
        return billId;
    }

    public long getDefId() {
        return defId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public long getNextNodeTypeId() {
        return nextNodeTypeId;
    }

    public String getNextNodeDefId() {
        return nextNodeDefId;
    }

    public long getWorkflowId() {
        return workflowId;
    }
}
