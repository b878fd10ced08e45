// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterBuilder: builds a FilterObject from a saved condition.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;

public class FilterBuilder {

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public void buildFilter(boolean ignoreInvalid) {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public FilterObject getFilterObject() {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
