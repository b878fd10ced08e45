// Stand-in for the Kingdee platform type kd.bos.orm.ORM: object access to the store.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Orm;

public interface ORM {

    static ORM create() {
        return new Orm();
    }

    DynamicObject newDynamicObject(String entityNumber);

    DynamicObject newDynamicObject(DynamicObjectType type);

    DynamicObject queryOne(String entityNumber, QFilter[] filters);

    DynamicObject queryOne(String entityNumber, String selectFields, QFilter[] filters);

    DynamicObject getById(String entityNumber, Object id);

    void insert(DynamicObject object);

    void update(DynamicObject object);
}
