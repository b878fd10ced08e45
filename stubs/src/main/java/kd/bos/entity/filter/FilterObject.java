// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterObject: a filter condition built against an entity.
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterObject {

    public QFilter getQFilter() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public List<FilterRow> getFilterRows() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public Map<String, FilterField> getAllFilterFields() {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
