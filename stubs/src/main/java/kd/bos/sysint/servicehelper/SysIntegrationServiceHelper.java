// Stand-in for the Kingdee platform type kd.bos.sysint.servicehelper.SysIntegrationServiceHelper: id mappings with external systems.
package kd.bos.sysint.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Mappings are rows of bos_sysintmapping: one record of an entity, inside and in an external system. */
public class SysIntegrationServiceHelper {

    /** The internal record (id, number, name) mapped to the external id; empty when there is none. */
    public static Map<String, String> getInternalData(long systemId, String entityNumber, String externalId,
            Object option, Object extParam) {
        return find(systemId, entityNumber, "externalid", externalId, "internal");
    }

    /** The external record (id, number, name) mapped to the internal id; empty when there is none. */
    public static Map<String, String> getExternalData(long systemId, String entityNumber, String internalId,
            Object option, Object extParam) {
        return find(systemId, entityNumber, "internalid", internalId, "external");
    }

    private static Map<String, String> find(long systemId, String entityNumber, String key, String id, String side) {
        Map<String, String> data = new HashMap<>(4);
        DynamicObject row = QueryServiceHelper.queryOne("bos_sysintmapping", side + "id," + side + "number," + side + "name",
                new QFilter[] {new QFilter("system", "=", systemId), new QFilter("entitynumber", "=", entityNumber),
                    new QFilter(key, "=", id)});
        if (row != null) {
            for (String field : new String[] {"id", "number", "name"}) {
                data.put(field, row.getString(side + field));
            }
        }
        return data;
    }
}
