// Stand-in for the Kingdee platform type kd.bos.entity.MainEntityType: the type of an entity (bill or base data) from the metadata.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final Map<String, Map<String, Object>> operations = new LinkedHashMap<>();

    public MainEntityType(String name, String table) {
        super(name, table);
    }

    public IDataEntityProperty getProperty(String name) {
        return getProperties().get(name);
    }

    /** Operation number -> {"key", "type"}, as the metadata declares them. */
    public Map<String, Map<String, Object>> getOperations() {
        return operations;
    }
}
