// Stand-in for the Kingdee platform type kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty: a reference to another entity.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class DynamicComplexProperty implements IDataEntityProperty {
    private final String name;
    private final String column;
    private final String entity;

    public DynamicComplexProperty(String name, String column, String entity) {
        this.name = name;
        this.column = column;
        this.entity = entity;
    }

    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    /** The referenced entity's type. */
    public IDataEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(entity);
    }

    public String getColumn() {
        return column;
    }

    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(this, value);
    }
}
