/*
 * Base for gateway inputs, carrying the target object's id and the ids for batch deletion.
 * Products serialize the whole object into the call log.
 */
package kd.ssc.smartcs.parameter;

import java.util.List;

/**
 * 智能客服网关调用入参
 */
public abstract class AbstractAIMetaParameter {
    private Long id;
    private List<Long> deleteIds;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Long> getDeleteIds() {
        return deleteIds;
    }

    public void setDeleteIds(List<Long> deleteIds) {
        this.deleteIds = deleteIds;
    }
}
