// Stand-in for the Kingdee platform type kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty: a field with a plain value.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty implements ISimpleProperty {
    private final String name;
    private final String column;
    private final Class<?> type;

    public DynamicSimpleProperty(String name, String column, Class<?> type) {
        this.name = name;
        this.column = column;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return type;
    }

    public String getColumn() {
        return column;
    }

    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(this, value);
    }
}
