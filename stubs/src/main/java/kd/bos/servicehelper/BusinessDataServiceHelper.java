// Stand-in for the Kingdee platform type kd.bos.servicehelper.BusinessDataServiceHelper: whole objects from the store.
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Orm;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        return loadSingle(pk, entityNumber, null);
    }

    public static DynamicObject loadSingle(Object pk, String entityNumber, String selectProperties) {
        return first(Orm.load(EntityMetadataCache.getDataEntityType(entityNumber), Collections.singletonList(pk), selectProperties));
    }

    public static DynamicObject loadSingle(String entityNumber, String selectProperties, QFilter[] filters) {
        return first(Orm.load(entityNumber, selectProperties, filters, null, 1));
    }

    public static DynamicObject loadSingle(String entityNumber, QFilter[] filters) {
        return loadSingle(entityNumber, null, filters);
    }

    /**
     * Reads the store on each call, with no cache, as loadFromCache below also does, whereas the
     * platform's versions serve objects from its cache.
     */
    public static DynamicObject loadSingleFromCache(String entityNumber, String selectProperties, QFilter[] filters) {
        return loadSingle(entityNumber, selectProperties, filters);
    }

    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters) {
        return Orm.load(entityNumber, selectProperties, filters, null, 0);
    }

    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return Orm.load(entityNumber, selectProperties, filters, orderBy, top);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityNumber, QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (DynamicObject object : Orm.load(entityNumber, null, filters, null, 0)) {
            objects.put(object.getPkValue(), object);
        }
        return objects;
    }

    /** The object without its entries. */
    public static DynamicObject loadHead(Object pk, DynamicObjectType type) {
        return first(Orm.load((MainEntityType) type, Collections.singletonList(pk), Orm.headFields(type)));
    }

    public static DynamicObject newDynamicObject(String entityNumber) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
    }

    private static DynamicObject first(DynamicObject[] objects) {
        return objects.length == 0 ? null : objects[0];
    }
}
