// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterRow: one built row of a filter.
package kd.bos.entity.filter;

import java.util.List;

public class FilterRow {
    private final CompareType compareType;
    private final FilterField filterField;
    private final List<Object> value;

    FilterRow(CompareType compareType, FilterField filterField, List<Object> value) {
        this.compareType = compareType;
        this.filterField = filterField;
        this.value = value;
    }

    public CompareType getCompareType() {
        return compareType;
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public List<Object> getValue() {
        return value;
    }
}
