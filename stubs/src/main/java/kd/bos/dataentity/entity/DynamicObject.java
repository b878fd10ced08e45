// Stand-in for the Kingdee platform type kd.bos.dataentity.entity.DynamicObject: an entity row, entry row or query row.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.Orm;

/**
 * Values are kept by lower-case property name. A key is present when it was loaded or set: saving an existing
 * row writes only those. A reference holds the referenced object or its bare id, resolved from the store when read.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The values by lower-case property name (for the store). */
    public Map<String, Object> getDataStorage() {
        return values;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        IDataEntityProperty property = type.getProperties().get(key);
        if (property != null) {
            return get(property);
        }
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            String head = key.substring(0, dot);
            String rest = key.substring(dot + 1);
            if ("id".equals(rest) && isReference(head)) {
                return refId(head);
            }
            Object value = get(head);
            if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection) value).isEmpty() ? null : ((DynamicObjectCollection) value).get(0);
            }
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).get(rest);
            }
            return "id".equals(rest) ? value : null;
        }
        if (key.endsWith("_id") && isReference(key.substring(0, key.length() - 3))) {
            return refId(key.substring(0, key.length() - 3));
        }
        if (type.getTableName() == null) {
            return null;
        }
        throw new KDException(new ErrorCode("ORM.noProperty", type.getName() + " has no property " + name));
    }

    public Object get(IDataEntityProperty property) {
        String key = property.getName().toLowerCase();
        Object value = values.get(key);
        if (property instanceof DynamicComplexProperty) {
            if (value == null || value instanceof DynamicObject || Orm.isEmptyId(value)) {
                return Orm.isEmptyId(value) ? null : value;
            }
            DynamicObject ref = Orm.reference((DynamicComplexProperty) property, value);
            if (ref != null) {
                values.put(key, ref);
            }
            return ref;
        }
        if (property instanceof DynamicCollectionProperty) {
            if (value == null) {
                value = Orm.collection(this, (DynamicCollectionProperty) property);
                values.put(key, value);
            }
            return value;
        }
        return value == null && !values.containsKey(key) ? Orm.defaultValue(property) : value;
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property != null) {
            set(property, value);
        } else if (type.getTableName() == null) {
            values.put(name.toLowerCase(), value);
        } else {
            throw new KDException(new ErrorCode("ORM.noProperty", type.getName() + " has no property " + name));
        }
    }

    public void set(IDataEntityProperty property, Object value) {
        values.put(property.getName().toLowerCase(), Orm.assignable(property, value));
    }

    public long getLong(String name) {
        Long value = (Long) Orm.convert(plain(name), Long.class);
        return value == null ? 0L : value;
    }

    public int getInt(String name) {
        Integer value = (Integer) Orm.convert(plain(name), Integer.class);
        return value == null ? 0 : value;
    }

    public boolean getBoolean(String name) {
        Boolean value = (Boolean) Orm.convert(get(name), Boolean.class);
        return value != null && value;
    }

    public String getString(String name) {
        return (String) Orm.convert(plain(name), String.class);
    }

    public Date getDate(String name) {
        return (Date) Orm.convert(get(name), Date.class);
    }

    public BigDecimal getBigDecimal(String name) {
        return (BigDecimal) Orm.convert(get(name), BigDecimal.class);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString ? (ILocaleString) value : new LocaleString((String) Orm.convert(value, String.class));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
        return (DynamicObjectCollection) get(property);
    }

    private boolean isReference(String name) {
        return type.getProperties().get(name) instanceof DynamicComplexProperty;
    }

    private Object refId(String name) {
        Object value = values.get(name);
        value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        return Orm.isEmptyId(value) ? null : value;
    }

    /** The value, or the id for a reference (without reading the referenced object). */
    private Object plain(String name) {
        return isReference(name) ? refId(name.toLowerCase()) : idOf(get(name));
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(type.getName()).append('{');
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            out.append(out.charAt(out.length() - 1) == '{' ? "" : ", ").append(entry.getKey()).append('=')
                    .append(value instanceof DynamicObject ? idOf(value) : value);
        }
        return out.append('}').toString();
    }
}
