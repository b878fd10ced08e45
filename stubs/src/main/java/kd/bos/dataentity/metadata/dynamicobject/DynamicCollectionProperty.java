// Stand-in for the Kingdee platform type kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty: an entry or multi-reference collection.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty implements IDataEntityProperty {
    private final String name;
    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        this.name = name;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return DynamicObjectCollection.class;
    }

    /** The type of the collection's rows. */
    public IDataEntityType getItemType() {
        return itemType;
    }

    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(this, value);
    }
}
