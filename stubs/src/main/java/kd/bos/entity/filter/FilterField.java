// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterField: the entity field a filter row compares.
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class FilterField {
    private final String fieldName;
    private final String fullFieldName;
    private final String entityKey;
    private final String refEntityId;
    private final String srcFieldKey;

    private FilterField(String fieldName, String fullFieldName, String entityKey, String refEntityId, String srcFieldKey) {
        this.fieldName = fieldName;
        this.fullFieldName = fullFieldName;
        this.entityKey = entityKey;
        this.refEntityId = refEntityId;
        this.srcFieldKey = srcFieldKey;
    }

    /**
     * The field of a (dotted) name on the bill; a name that starts with a field of one of its entries gets the
     * entry's name in front. The entity key is the last entry crossed (else the bill); the referenced entity and
     * the source field are those of the first reference crossed. Null when the bill has no such field.
     */
    static FilterField resolve(DynamicObjectType bill, String fieldName) {
        String first = fieldName.split("\\.")[0];
        String full = fieldName;
        if (bill.getProperties().get(first) == null) {
            for (IDataEntityProperty property : bill.getProperties()) {
                if (property instanceof DynamicCollectionProperty
                        && ((DynamicObjectType) ((DynamicCollectionProperty) property).getItemType()).getProperties().get(first) != null) {
                    full = property.getName() + "." + fieldName;
                }
            }
        }
        String entityKey = bill.getName();
        String refEntityId = null;
        String srcFieldKey = full;
        String path = "";
        DynamicObjectType type = bill;
        for (String name : full.split("\\.")) {
            IDataEntityProperty property = type == null ? null : type.getProperties().get(name);
            if (property == null) {
                return null;
            }
            path = path.isEmpty() ? name : path + "." + name;
            if (property instanceof DynamicCollectionProperty) {
                type = (DynamicObjectType) ((DynamicCollectionProperty) property).getItemType();
                entityKey = property.getName();
            } else if (property instanceof DynamicComplexProperty) {
                type = (DynamicObjectType) ((DynamicComplexProperty) property).getComplexType();
                if (refEntityId == null) {
                    refEntityId = type.getName();
                    srcFieldKey = path;
                }
            } else {
                type = null;
            }
        }
        return new FilterField(fieldName, full, entityKey, refEntityId, srcFieldKey);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public String getSrcFieldKey() {
        return srcFieldKey;
    }
}
