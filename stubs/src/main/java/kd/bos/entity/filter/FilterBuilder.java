// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterBuilder: builds a FilterObject from a saved condition.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private FilterObject filterObject;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    /** Resolves each row's field and compare type; a row with an unknown field or compare type is
     * skipped when {@code ignoreInvalid}, else an error. */
    public void buildFilter(boolean ignoreInvalid) {
        List<FilterRow> rows = new ArrayList<>();
        for (SimpleFilterRow row : condition.getFilterRow() == null ? new ArrayList<SimpleFilterRow>() : condition.getFilterRow()) {
            FilterField field = FilterField.resolve(entityType, row.getFieldName());
            CompareType compareType = CompareType.of(row.getCompareType());
            if (field == null || compareType == null) {
                if (ignoreInvalid) {
                    continue;
                }
                throw new KDException(new ErrorCode("filter.invalidRow", "Filter row " + row.getFieldName() + " "
                        + row.getCompareType() + " is not valid for " + entityType.getName()));
            }
            List<Object> values = new ArrayList<>();
            for (FilterValue value : row.getValue() == null ? new ArrayList<FilterValue>() : row.getValue()) {
                values.add(value.getValue());
            }
            rows.add(new FilterRow(compareType, field, values));
        }
        filterObject = new FilterObject(rows);
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }
}
