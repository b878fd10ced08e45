// Stand-in for the Kingdee platform type kd.bos.servicehelper.operation.DeleteServiceHelper: deletes objects with their entries.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Orm;

public class DeleteServiceHelper {

    public static int delete(String entityNumber, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        return Orm.delete(type, Orm.ids(type, filters, null, 0));
    }

    public static int delete(DynamicObjectType type, Object[] pks) {
        return Orm.delete((MainEntityType) type, Arrays.asList(pks));
    }
}
