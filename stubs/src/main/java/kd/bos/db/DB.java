// Stand-in for the Kingdee platform type kd.bos.db.DB: raw SQL, run unchanged on the store in the current transaction.
package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.SqlParameter;
import kd.bos.standin.Orm;

public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, SqlParameter[] params) {
        Object[] values = new Object[params == null ? 0 : params.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = params[i].getValue();
        }
        return Orm.dataSet(Orm.sqlRows(sql, values));
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return Orm.sqlUpdate(sql, params == null ? new Object[0] : params);
    }
}
