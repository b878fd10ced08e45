// Stand-in for the Kingdee platform type kd.bos.servicehelper.QueryServiceHelper: flat query rows from the store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Orm;

public class QueryServiceHelper {

    public static boolean exists(String entityNumber, Object pk) {
        return Orm.exists(EntityMetadataCache.getDataEntityType(entityNumber), pk);
    }

    public static boolean exists(String entityNumber, QFilter[] filters) {
        return !Orm.ids(EntityMetadataCache.getDataEntityType(entityNumber), filters, null, 1).isEmpty();
    }

    public static DynamicObject queryOne(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Orm.query(entityNumber, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
        return Orm.query(entityNumber, selectFields, filters, null, 0);
    }

    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters, String orderBy) {
        return Orm.query(entityNumber, selectFields, filters, orderBy, 0);
    }

    public static DynamicObjectCollection query(String algoKey, String entityNumber, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        return Orm.query(entityNumber, selectFields, filters, orderBy, top);
    }

    public static List<Object> queryPrimaryKeys(String entityNumber, QFilter[] filters, String orderBy, int top) {
        return Orm.ids(EntityMetadataCache.getDataEntityType(entityNumber), filters, orderBy, top);
    }

    public static DataSet queryDataSet(String algoKey, String entityNumber, String selectFields, QFilter[] filters,
            String orderBy) {
        return Orm.dataSet(Orm.query(entityNumber, selectFields, filters, orderBy, 0));
    }
}
