// Stand-in for the Kingdee platform type kd.bos.dataentity.utils.OrmUtils: deep copies of objects.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.standin.Orm;

public class OrmUtils {

    /** A deep copy of {@code source} (entries included); {@code clearPk} leaves the copy and its rows without ids. */
    public static Object clone(DynamicObject source, IDataEntityType type, boolean clearPk, boolean onlyDbProperty) {
        return Orm.copy(source, clearPk);
    }
}
