// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterObject: a filter condition built against an entity.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterObject {
    private final List<FilterRow> rows;

    FilterObject(List<FilterRow> rows) {
        this.rows = rows;
    }

    /** A new QFilter of all rows (AND), on their full field names; null when there are no rows. */
    public QFilter getQFilter() {
        QFilter filter = null;
        for (FilterRow row : rows) {
            QFilter condition = row.getCompareType().toQFilter(row.getFilterField().getFullFieldName(), row.getValue());
            filter = filter == null ? condition : filter.and(condition);
        }
        return filter;
    }

    public List<FilterRow> getFilterRows() {
        return rows;
    }

    /** Field name -> field, in the order of the rows. */
    public Map<String, FilterField> getAllFilterFields() {
        Map<String, FilterField> fields = new LinkedHashMap<>();
        for (FilterRow row : rows) {
            fields.put(row.getFilterField().getFieldName(), row.getFilterField());
        }
        return fields;
    }
}
