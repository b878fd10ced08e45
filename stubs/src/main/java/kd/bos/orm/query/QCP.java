// Stand-in for the Kingdee platform type kd.bos.orm.query.QCP: compare operators of QFilter.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
}
