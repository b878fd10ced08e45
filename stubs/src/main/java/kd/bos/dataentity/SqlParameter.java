// Stand-in for the Kingdee platform type kd.bos.dataentity.SqlParameter: a parameter of a raw SQL statement.
package kd.bos.dataentity;

public class SqlParameter {
    private final Object value;

    /** The stand-in binds parameters by position: only the value is kept. */
    public SqlParameter(String name, int sqlType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
