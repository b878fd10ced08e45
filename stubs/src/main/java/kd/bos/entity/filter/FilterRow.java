// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterRow: one built row of a filter.
package kd.bos.entity.filter;

import java.util.List;

public class FilterRow {

    public CompareType getCompareType() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public FilterField getFilterField() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public List<Object> getValue() {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
