// Stand-in for the Kingdee platform type kd.bos.servicehelper.operation.SaveServiceHelper: writes objects with their entries.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Orm;

public class SaveServiceHelper {

    /** Inserts new objects (giving them ids) and updates existing ones; returns the same objects. */
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Orm.save(object, null);
        }
        return objects;
    }
}
