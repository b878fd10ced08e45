// Stand-in for the Kingdee platform type kd.bos.entity.filter.CompareType: the compare operator of a filter row, from a small table of the compare types the rules use.
package kd.bos.entity.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class CompareType {
    private static final Map<String, CompareType> TYPES = new HashMap<>();

    static {
        add("67", 0, "=");
        add("83", 0, "<>");
        add("10", 0, ">");
        add("11", 0, ">=");
        add("12", 0, "<");
        add("13", 0, "<=");
        // one of the values
        add("9", 1, "in");
        // is empty (no value)
        add("37", 2, "=");
        // contains / does not contain: the formula engine does not take these
        add("59", 6, "like");
        add("60", 9, "not like");
    }

    private final String id;
    private final int groupId;
    private final String op;

    private CompareType(String id, int groupId, String op) {
        this.id = id;
        this.groupId = groupId;
        this.op = op;
    }

    private static void add(String id, int groupId, String op) {
        TYPES.put(id, new CompareType(id, groupId, op));
    }

    /** The compare type of that id, or null when the table has none. */
    static CompareType of(String id) {
        return TYPES.get(id);
    }

    public String getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    /** The row as a condition on the (dotted) field. */
    QFilter toQFilter(String field, List<Object> values) {
        switch (groupId) {
            case 1:
                return new QFilter(field, op, values);
            case 2:
                return new QFilter(field, op, null);
            case 6:
            case 9:
                return new QFilter(field, op, "%" + values.get(0) + "%");
            default:
                return new QFilter(field, op, values.get(0));
        }
    }

    /** The row as a script on the variable (values quoted; the engine compares them loosely). */
    String toScript(String variable, List<Object> values) {
        switch (groupId) {
            case 1:
                StringBuilder any = new StringBuilder();
                for (Object value : values) {
                    any.append(any.length() == 0 ? "(" : " || ").append(variable).append(" == ").append(literal(value));
                }
                return any.append(')').toString();
            case 2:
                return variable + " == null";
            case 6:
            case 9:
                throw new KDException(new ErrorCode("filter.script", "Compare type " + id + " cannot be scripted"));
            default:
                String scriptOp = "=".equals(op) ? "==" : "<>".equals(op) ? "!=" : op;
                return variable + " " + scriptOp + " " + literal(values.get(0));
        }
    }

    private static String literal(Object value) {
        return value == null ? "null" : "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
