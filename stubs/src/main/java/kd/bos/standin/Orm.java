// Stand-in machinery (no platform counterpart): the ORM over the H2 store — loads, queries, saves, deletes, operations.
package kd.bos.standin;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Objects are read whole (a select list keeps only the named top-level properties; entries come with their rows).
 * Flat queries join references (LEFT JOIN) and selected collections (one row per collection row); a filter through
 * a collection that the select list does not join becomes an EXISTS subquery. Values compare loosely: a filter value
 * is converted to the column's type, or both are compared as text when it does not convert.
 */
public final class Orm implements ORM {

    public DynamicObject newDynamicObject(String entityNumber) {
        return new DynamicObject(Meta.type(entityNumber));
    }

    public DynamicObject newDynamicObject(DynamicObjectType type) {
        return new DynamicObject(type);
    }

    public DynamicObject queryOne(String entityNumber, QFilter[] filters) {
        return queryOne(entityNumber, null, filters);
    }

    public DynamicObject queryOne(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObject[] objects = load(entityNumber, selectFields, filters, null, 1);
        return objects.length == 0 ? null : objects[0];
    }

    public DynamicObject getById(String entityNumber, Object id) {
        DynamicObject[] objects = load(Meta.type(entityNumber), Collections.singletonList(id), null);
        return objects.length == 0 ? null : objects[0];
    }

    public void insert(DynamicObject object) {
        save(object, Boolean.TRUE);
    }

    public void update(DynamicObject object) {
        save(object, Boolean.FALSE);
    }

    // ---- values

    /** {@code value} as the Java type of a property (long.class gives a Long, char and LocaleString give a String). */
    public static Object convert(Object value, Class<?> type) {
        if (value instanceof ILocaleString) {
            value = ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return null;
        }
        Class<?> target = boxed(type);
        if (target == Date.class && value instanceof Date) {
            return value.getClass() == Date.class ? value : new Date(((Date) value).getTime());
        }
        if (target.isInstance(value) || target == Object.class) {
            return value;
        }
        if (target == String.class) {
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
        }
        String text = value instanceof String || value instanceof Character ? value.toString().trim() : null;
        if (target == Boolean.class) {
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            } else if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
                return true;
            } else if ("0".equals(text) || "false".equalsIgnoreCase(text) || "".equals(text)) {
                return false;
            }
        } else if (Number.class.isAssignableFrom(target)) {
            BigDecimal number;
            if (value instanceof Number) {
                number = new BigDecimal(value.toString());
            } else if (value instanceof Boolean) {
                number = (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
            } else if (value instanceof Date) {
                number = BigDecimal.valueOf(((Date) value).getTime());
            } else if (text != null) {
                if (text.isEmpty()) {
                    return null;
                }
                try {
                    number = new BigDecimal(text);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Not a number: " + text);
                }
            } else {
                throw new IllegalArgumentException("Not a number: " + value);
            }
            return target == Long.class ? (Object) number.longValue() : target == Integer.class ? (Object) number.intValue()
                    : target == BigDecimal.class ? number : (Object) number.doubleValue();
        } else if (target == Date.class) {
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            } else if (text != null && text.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return new Date(java.sql.Date.valueOf(text).getTime());
            } else if (text != null && text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(\\.\\d+)?")) {
                return new Date(Timestamp.valueOf(text).getTime());
            }
        }
        throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getSimpleName());
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == long.class) {
            return Long.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == char.class || type == Character.class || type == ILocaleString.class) {
            return String.class;
        }
        return type;
    }

    private static Object convertOrKeep(Object value, Class<?> type) {
        try {
            return convert(value, type);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /** The value a property holds when nothing was set: 0, false, BigDecimal 0 for numbers and booleans, else null. */
    public static Object defaultValue(IDataEntityProperty property) {
        Class<?> type = property.getPropertyType();
        if (property instanceof DynamicSimpleProperty && property.getName().equalsIgnoreCase("id")) {
            return type == long.class ? 0L : null;
        }
        return type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : type == boolean.class ? (Object) false
                : type == BigDecimal.class ? BigDecimal.ZERO : null;
    }

    public static boolean isEmptyId(Object id) {
        return id == null || id instanceof Number && ((Number) id).longValue() == 0 || id instanceof String && ((String) id).trim().isEmpty();
    }

    /** What {@code set} stores: values converted to the property's type, references as objects or ids. */
    public static Object assignable(IDataEntityProperty property, Object value) {
        if (property instanceof DynamicComplexProperty) {
            return value == null || value instanceof DynamicObject ? value : convertOrKeep(value, refPk((DynamicComplexProperty) property));
        }
        if (property instanceof DynamicCollectionProperty) {
            return value;
        }
        return convertOrKeep(value, property.getPropertyType());
    }

    /** The primary-key type of the referenced entity. */
    public static Class<?> refPk(DynamicComplexProperty property) {
        return ((DynamicObjectType) property.getComplexType()).getPrimaryKey().getPropertyType();
    }

    static String column(IDataEntityProperty property) {
        return property instanceof DynamicComplexProperty ? ((DynamicComplexProperty) property).getColumn()
                : ((DynamicSimpleProperty) property).getColumn();
    }

    private static String pkColumn(DynamicObjectType type) {
        return column(type.getPrimaryKey());
    }

    private static DynamicObjectType itemType(IDataEntityProperty property) {
        return (DynamicObjectType) ((DynamicCollectionProperty) property).getItemType();
    }

    static boolean isMulref(DynamicObjectType rows) {
        return "fpkid".equals(pkColumn(rows));
    }

    /** The referenced object of that id, read from the store; null when there is no row. */
    public static DynamicObject reference(DynamicComplexProperty property, Object id) {
        DynamicObject[] found = load((MainEntityType) property.getComplexType(), Collections.singletonList(id), null);
        return found.length > 0 ? found[0] : null;
    }

    /** A collection for {@code owner}: its stored rows when the owner has a row, else empty. */
    public static DynamicObjectCollection collection(DynamicObject owner, DynamicCollectionProperty property) {
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType(property));
        Object id = owner.getDataStorage().get("id");
        if (owner.getDynamicObjectType() instanceof MainEntityType && !isEmptyId(id)) {
            Map<Object, DynamicObject> owners = new HashMap<>();
            owners.put(id, owner);
            readRows(property, owners, Collections.singletonMap(id, rows));
        }
        return rows;
    }

    /** A deep copy (collections copied row by row, references shared). */
    public static DynamicObject copy(DynamicObject source, boolean clearPk) {
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        for (Map.Entry<String, Object> entry : source.getDataStorage().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, clearPk));
                }
                value = rows;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            copy.getDataStorage().put(entry.getKey(), value);
        }
        if (clearPk) {
            copy.getDataStorage().remove("id");
        }
        return copy;
    }

    // ---- loading

    /** The properties of the head (no collections), as a select list. */
    public static String headFields(DynamicObjectType type) {
        StringBuilder select = new StringBuilder();
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof DynamicCollectionProperty)) {
                select.append(select.length() == 0 ? "" : ",").append(property.getName());
            }
        }
        return select.toString();
    }

    public static DynamicObject[] load(String entityNumber, String select, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = Meta.type(entityNumber);
        return load(type, ids(type, filters, orderBy, top), select);
    }

    /** The objects of these ids, in that order (missing ones left out). */
    public static DynamicObject[] load(MainEntityType type, List<?> pks, String select) {
        Set<String> keep = null;
        if (select != null && !select.trim().isEmpty() && !"*".equals(select.trim())) {
            keep = new HashSet<>();
            for (String[] item : items(select)) {
                String head = item[0].split("\\.")[0].trim();
                if (type.getProperties().get(head) == null) {
                    throw noProperty(type, head);
                }
                keep.add(head.toLowerCase());
            }
        }
        List<Object> ids = keys(type, pks);
        if (ids.isEmpty()) {
            return new DynamicObject[0];
        }
        final Set<String> kept = keep;
        Map<Object, DynamicObject> objects = new HashMap<>();
        for (DynamicObject object : select("SELECT * FROM " + type.getTableName() + " WHERE fid IN (" + marks(ids.size()) + ")",
                ids, rs -> read(type, rs, kept))) {
            objects.put(object.getDataStorage().get("id"), object);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty && (keep == null || keep.contains(property.getName().toLowerCase()))) {
                Map<Object, DynamicObjectCollection> rows = new HashMap<>();
                for (Map.Entry<Object, DynamicObject> object : objects.entrySet()) {
                    DynamicObjectCollection collection = new DynamicObjectCollection(itemType(property));
                    rows.put(object.getKey(), collection);
                    object.getValue().getDataStorage().put(property.getName().toLowerCase(), collection);
                }
                readRows(property, objects, rows);
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : ids) {
            if (objects.containsKey(id)) {
                result.add(objects.get(id));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    private static void readRows(IDataEntityProperty property, Map<Object, DynamicObject> owners, Map<Object, DynamicObjectCollection> rows) {
        DynamicObjectType type = itemType(property);
        List<Object> ids = new ArrayList<>(owners.keySet());
        if (ids.isEmpty()) {
            return;
        }
        String order = type.getProperties().get("seq") != null ? "fid, fseq, " : "fid, ";
        select("SELECT * FROM " + type.getTableName() + " WHERE fid IN (" + marks(ids.size()) + ") ORDER BY " + order + pkColumn(type), ids,
                rs -> rows.get(convert(rs.getObject("fid"), owners.values().iterator().next().getDynamicObjectType()
                        .getPrimaryKey().getPropertyType())).add(read(type, rs, null)));
    }

    private static DynamicObject read(DynamicObjectType type, ResultSet rs, Set<String> keep) throws SQLException {
        DynamicObject object = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName().toLowerCase();
            if (property instanceof DynamicCollectionProperty || keep != null && !keep.contains(name) && !"id".equals(name)) {
                continue;
            }
            Object value = rs.getObject(column(property));
            if (property instanceof DynamicComplexProperty) {
                object.getDataStorage().put(name, convertOrKeep(value, refPk((DynamicComplexProperty) property)));
            } else {
                value = convertOrKeep(value, property.getPropertyType());
                object.getDataStorage().put(name, value == null ? defaultValue(property) : value);
            }
        }
        return object;
    }

    // ---- flat queries

    public static DynamicObjectCollection query(String entityNumber, String select, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = Meta.type(entityNumber);
        Query query = new Query(type, new ArrayList<>(), new int[1]);
        DynamicObjectType rowType = new DynamicObjectType(type.getName(), null);
        List<String[]> items = items(select == null || select.trim().isEmpty() || "*".equals(select.trim()) ? headFields(type) : select);
        List<Class<?>> types = new ArrayList<>();
        StringBuilder columns = new StringBuilder();
        for (String[] item : items) {
            columns.append(columns.length() == 0 ? "" : ", ").append(walk(query, item[0], true, (column, javaType) -> {
                types.add(javaType);
                return column;
            }));
            rowType.getProperties().add(new DynamicSimpleProperty(item[1] == null ? item[0] : item[1], null, types.get(types.size() - 1)));
        }
        String where = where(query, filters);
        String order = orderBy(query, orderBy);
        String sql = "SELECT " + columns + " FROM " + query.from + where + order + (top > 0 ? " LIMIT " + top : "");
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        rows.addAll(select(sql, query.params, rs -> {
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < items.size(); i++) {
                Object value = convertOrKeep(rs.getObject(i + 1), types.get(i));
                row.getDataStorage().put(items.get(i)[0].toLowerCase(), value);
                if (items.get(i)[1] != null) {
                    row.getDataStorage().put(items.get(i)[1].toLowerCase(), value);
                }
            }
            return row;
        }));
        return rows;
    }

    /** The ids of the matching objects. */
    public static List<Object> ids(MainEntityType type, QFilter[] filters, String orderBy, int top) {
        Query query = new Query(type, new ArrayList<>(), new int[1]);
        String where = where(query, filters);
        String order = orderBy(query, orderBy);
        String sql = "SELECT " + query.alias + ".fid FROM " + query.from + where + order + (top > 0 ? " LIMIT " + top : "");
        return new ArrayList<>(new LinkedHashSet<>(select(sql, query.params, rs -> convert(rs.getObject(1), type.getPrimaryKey().getPropertyType()))));
    }

    public static boolean exists(MainEntityType type, Object pk) {
        List<Object> ids = keys(type, Collections.singletonList(pk));
        return !ids.isEmpty() && !select("SELECT 1 FROM " + type.getTableName() + " WHERE fid = ?", ids, rs -> 1).isEmpty();
    }

    /** The distinct, non-empty primary keys of the type among {@code pks} (values that do not convert are left out). */
    private static List<Object> keys(DynamicObjectType type, List<?> pks) {
        Class<?> pkType = type.getPrimaryKey().getPropertyType();
        List<Object> ids = new ArrayList<>();
        for (Object pk : pks) {
            Object id = convertOrKeep(pk, pkType);
            if (!isEmptyId(id) && boxed(pkType).isInstance(id) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Select items as {path, alias or null}. */
    private static List<String[]> items(String select) {
        List<String[]> items = new ArrayList<>();
        for (String item : select.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                String alias = words.length == 3 && "as".equalsIgnoreCase(words[1]) ? words[2] : words.length == 2 ? words[1] : null;
                items.add(new String[] {words[0], alias});
            }
        }
        return items;
    }

    private static String orderBy(Query query, String orderBy) {
        StringBuilder order = new StringBuilder();
        for (String item : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                order.append(order.length() == 0 ? " ORDER BY " : ", ").append(walk(query, words[0], true, (column, type) -> column))
                        .append(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? " DESC" : "");
            }
        }
        return order.toString();
    }

    private static String where(Query query, QFilter[] filters) {
        StringBuilder where = new StringBuilder();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                where.append(where.length() == 0 ? " WHERE " : " AND ").append(condition(query, filter));
            }
        }
        return where.toString();
    }

    private static String condition(Query query, QFilter filter) {
        String condition = walk(query, filter.getProperty(), false, (column, type) -> compare(query, column, type, filter.getCP(), filter.getValue()));
        for (Object[] nest : filter.getNests()) {
            condition = "(" + condition + " " + nest[0] + " " + condition(query, (QFilter) nest[1]) + ")";
        }
        return condition;
    }

    private interface Leaf {
        String at(String column, Class<?> type);
    }

    /** The tables of a statement: FROM with its joins by path, and the parameters of its conditions in order. */
    private static final class Query {
        final DynamicObjectType type;
        final String alias;
        final StringBuilder from;
        final Map<String, String> joins = new HashMap<>();
        final List<Object> params;
        final int[] aliases;

        Query(DynamicObjectType type, List<Object> params, int[] aliases) {
            this.type = type;
            this.params = params;
            this.aliases = aliases;
            this.alias = "t" + aliases[0]++;
            this.from = new StringBuilder(type.getTableName()).append(' ').append(alias);
        }

        String join(String path, DynamicObjectType target, String column, String on) {
            String joined = joins.get(path);
            if (joined == null) {
                joined = "t" + aliases[0]++;
                from.append(" LEFT JOIN ").append(target.getTableName()).append(' ').append(joined)
                        .append(" ON ").append(joined).append('.').append(column).append(" = ").append(on);
                joins.put(path, joined);
            }
            return joined;
        }
    }

    /**
     * Follows a dotted path from the query's type and gives the column at its end to {@code leaf}. References are
     * joined; a collection is joined when selecting (or already joined), else the rest becomes an EXISTS subquery.
     */
    private static String walk(Query query, String path, boolean selecting, Leaf leaf) {
        String[] names = path.trim().split("\\.");
        DynamicObjectType type = query.type;
        String alias = query.alias;
        String prefix = "";
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            boolean last = i == names.length - 1;
            String key = prefix + name.toLowerCase();
            IDataEntityProperty property = type.getProperties().get(name);
            if (property == null && last && name.toLowerCase().endsWith("_id")
                    && type.getProperties().get(name.substring(0, name.length() - 3)) instanceof DynamicComplexProperty) {
                property = type.getProperties().get(name.substring(0, name.length() - 3));
                return leaf.at(alias + "." + column(property), refPk((DynamicComplexProperty) property));
            }
            if (property == null) {
                throw noProperty(type, name);
            }
            if (property instanceof DynamicSimpleProperty) {
                if (!last) {
                    throw new KDException(new ErrorCode("ORM.path", type.getName() + "." + name + " is not a reference in " + path));
                }
                return leaf.at(alias + "." + column(property), property.getPropertyType());
            }
            if (property instanceof DynamicComplexProperty) {
                Class<?> pkType = refPk((DynamicComplexProperty) property);
                if (last || i == names.length - 2 && "id".equalsIgnoreCase(names[i + 1].trim())) {
                    return leaf.at(alias + "." + column(property), pkType);
                }
                type = (MainEntityType) ((DynamicComplexProperty) property).getComplexType();
                alias = query.join(key, type, "fid", alias + "." + column(property));
            } else {
                DynamicObjectType rows = itemType(property);
                String rest = last ? (isMulref(rows) ? "fbasedataid" : "id") : String.join(".", Arrays.copyOfRange(names, i + 1, names.length));
                if (!selecting && !query.joins.containsKey(key)) {
                    Query sub = new Query(rows, query.params, query.aliases);
                    String condition = walk(sub, rest, false, leaf);
                    return "EXISTS (SELECT 1 FROM " + sub.from + " WHERE " + sub.alias + ".fid = " + alias + "." + pkColumn(type)
                            + " AND " + condition + ")";
                }
                alias = query.join(key, rows, "fid", alias + "." + pkColumn(type));
                type = rows;
                if (last) {
                    names = new String[] {rest};
                    i = -1;
                }
            }
            prefix = key + ".";
        }
        throw new KDException(new ErrorCode("ORM.path", "Empty path " + path));
    }

    private static String compare(Query query, String column, Class<?> type, String cp, Object value) {
        String op = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        if ("in".equals(op) || "not in".equals(op)) {
            List<Object> values = new ArrayList<>();
            for (Object item : list(value)) {
                if (item != null) {
                    values.add(item);
                }
            }
            if (values.isEmpty()) {
                return "in".equals(op) ? "1 = 0" : "1 = 1";
            }
            List<Object> converted = new ArrayList<>();
            for (Object item : values) {
                converted.add(convertOrKeep(item, type));
            }
            boolean typed = true;
            for (Object item : converted) {
                typed &= !(item == null || boxed(type) != Object.class && !boxed(type).isInstance(item));
            }
            for (Object item : typed ? converted : values) {
                query.params.add(typed ? item : convert(item, String.class));
            }
            return (typed ? column : "CAST(" + column + " AS VARCHAR)") + ("in".equals(op) ? " IN (" : " NOT IN (") + marks(values.size()) + ")";
        }
        if ("like".equals(op) || "not like".equals(op)) {
            query.params.add(convert(value, String.class));
            return "CAST(" + column + " AS VARCHAR) " + op.toUpperCase() + " ?";
        }
        String sqlOp = "!=".equals(op) ? "<>" : op;
        if (!Arrays.asList("=", "<>", ">", "<", ">=", "<=").contains(sqlOp)) {
            throw new KDException(new ErrorCode("ORM.operator", "Unsupported compare operator " + cp));
        }
        if (value == null) {
            return "=".equals(sqlOp) ? column + " IS NULL" : "<>".equals(sqlOp) ? column + " IS NOT NULL" : "1 = 0";
        }
        Object converted = convertOrKeep(value, type);
        if (converted == null || boxed(type) != Object.class && !boxed(type).isInstance(converted)) {
            query.params.add(convert(value, String.class));
            return "CAST(" + column + " AS VARCHAR) " + sqlOp + " ?";
        }
        query.params.add(converted);
        return column + " " + sqlOp + " ?";
    }

    private static List<?> list(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
            return items;
        }
        return Collections.singletonList(value);
    }

    // ---- saving and deleting

    /** Saves an object with its collections: {@code insert} TRUE inserts, FALSE updates, null decides by its id. */
    public static void save(DynamicObject object, Boolean insert) {
        DynamicObjectType type = object.getDynamicObjectType();
        if (!(type instanceof MainEntityType)) {
            throw new KDException(new ErrorCode("ORM.save", "Only entity objects are saved, not rows of " + type.getName()));
        }
        Class<?> pkType = type.getPrimaryKey().getPropertyType();
        Object id = convertOrKeep(object.getDataStorage().get("id"), pkType);
        boolean fresh = isEmptyId(id);
        if (fresh) {
            id = pkType == String.class ? String.valueOf(Store.nextId()) : (Object) Store.nextId();
        }
        object.getDataStorage().put("id", id);
        write(object, id, null, insert != null ? insert : fresh || !exists((MainEntityType) type, id));
    }

    private static void write(DynamicObject object, Object id, Object parent, boolean insert) {
        DynamicObjectType type = object.getDynamicObjectType();
        Map<String, Object> values = object.getDataStorage();
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName().toLowerCase();
            if (property instanceof DynamicCollectionProperty || "id".equals(name) || !insert && !values.containsKey(name)) {
                continue;
            }
            columns.add(column(property));
            if (property instanceof DynamicComplexProperty) {
                Class<?> pkType = refPk((DynamicComplexProperty) property);
                Object ref = convertOrKeep(values.get(name), pkType);
                params.add(isEmptyId(ref) ? (pkType == long.class ? (Object) 0L : null) : ref);
            } else {
                params.add(convertOrKeep(object.get(property), property.getPropertyType()));
            }
        }
        if (insert) {
            columns.add(0, pkColumn(type));
            params.add(0, id);
            if (parent != null) {
                columns.add(1, "fid");
                params.add(1, parent);
            }
            update("INSERT INTO " + type.getTableName() + " (" + String.join(", ", columns) + ") VALUES (" + marks(columns.size()) + ")", params);
        } else if (!columns.isEmpty()) {
            params.add(id);
            update("UPDATE " + type.getTableName() + " SET " + String.join(" = ?, ", columns) + " = ? WHERE " + pkColumn(type) + " = ?", params);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            Object rows = values.get(property.getName().toLowerCase());
            if (!(property instanceof DynamicCollectionProperty) || rows == null) {
                continue;
            }
            DynamicObjectType rowType = itemType(property);
            if (!insert) {
                update("DELETE FROM " + rowType.getTableName() + " WHERE fid = ?", Collections.singletonList(id));
            }
            int seq = 0;
            for (DynamicObject row : (DynamicObjectCollection) rows) {
                Object rowId = convertOrKeep(row.getDataStorage().get("id"), long.class);
                if (isEmptyId(rowId)) {
                    rowId = Store.nextId();
                }
                row.getDataStorage().put("id", rowId);
                if (rowType.getProperties().get("seq") != null) {
                    row.getDataStorage().put("seq", ++seq);
                }
                write(row, rowId, id, true);
            }
        }
    }

    /** Deletes the objects of these ids with their collection rows; the number of objects deleted. */
    public static int delete(MainEntityType type, List<?> pks) {
        List<Object> ids = keys(type, pks);
        if (ids.isEmpty()) {
            return 0;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                update("DELETE FROM " + itemType(property).getTableName() + " WHERE fid IN (" + marks(ids.size()) + ")", ids);
            }
        }
        return update("DELETE FROM " + type.getTableName() + " WHERE fid IN (" + marks(ids.size()) + ")", ids);
    }

    // ---- operations

    /** Runs the operation of that key the entity declares: kinds "audit" and "deletevoucher". */
    public static OperationResult operate(String key, String entityNumber, Object[] pks, DynamicObject[] objects) {
        MainEntityType type = Meta.type(entityNumber);
        OperationResult result = new OperationResult();
        Object kind = null;
        for (Map<String, Object> operation : type.getOperations().values()) {
            if (operation.get("key").equals(key)) {
                kind = operation.get("type");
            }
        }
        if (kind == null) {
            result.addErrorInfo(new OperateErrorInfo(entityNumber + " has no operation " + key));
            return result;
        }
        for (int i = 0; i < pks.length; i++) {
            // An audit here only checks that the bill exists and that its billstatus is not
            // already C, then sets C and saves. The platform's audit operation also runs the
            // validators and operation plugins that the entity's operation is set up with.
            if ("audit".equals(kind)) {
                DynamicObject bill = objects != null ? objects[i] : new Orm().getById(entityNumber, pks[i]);
                if (bill == null || !exists(type, pks[i])) {
                    result.addErrorInfo(new OperateErrorInfo("Bill " + pks[i] + " of " + entityNumber + " does not exist"));
                } else if ("C".equals(bill.getString("billstatus"))) {
                    result.addErrorInfo(new OperateErrorInfo("Bill " + pks[i] + " of " + entityNumber + " is already audited"));
                } else {
                    bill.set("billstatus", "C");
                    save(bill, null);
                }
            } else if ("deletevoucher".equals(kind)) {
                MainEntityType trackers = Meta.type("ai_daptracker");
                MainEntityType vouchers = Meta.type("gl_voucher");
                List<Object> trackerIds = ids(trackers, new QFilter("sourcebillid", "=", pks[i]).toArray(), null, 0);
                List<Object> voucherIds = new ArrayList<>();
                for (DynamicObject tracker : load(trackers, trackerIds, "voucherid")) {
                    voucherIds.add(tracker.getLong("voucherid"));
                }
                if (!ids(vouchers, new QFilter[] {new QFilter("id", "in", voucherIds), new QFilter("billstatus", "=", "C")}, null, 1).isEmpty()) {
                    result.addErrorInfo(new OperateErrorInfo("Bill " + pks[i] + " of " + entityNumber + " has audited vouchers"));
                } else {
                    delete(vouchers, voucherIds);
                    delete(trackers, trackerIds);
                }
            } else {
                result.addErrorInfo(new OperateErrorInfo("Operation type " + kind + " is not supported"));
            }
        }
        return result;
    }

    // ---- raw SQL

    /** The rows of a raw SQL query, read by their lower-case column labels. */
    public static DynamicObjectCollection sqlRows(String sql, Object[] params) {
        DynamicObjectType rowType = new DynamicObjectType("sql", null);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        rows.addAll(select(sql, Arrays.asList(params), rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            if (rowType.getProperties().isEmpty()) {
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    rowType.getProperties().add(new DynamicSimpleProperty(meta.getColumnLabel(i).toLowerCase(), null, Object.class));
                }
            }
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.getDataStorage().put(meta.getColumnLabel(i).toLowerCase(), convertOrKeep(rs.getObject(i), Object.class));
            }
            return row;
        }));
        return rows;
    }

    public static int sqlUpdate(String sql, Object[] params) {
        return update(sql, Arrays.asList(params));
    }

    /** The rows as a DataSet, iterated once. */
    public static DataSet dataSet(DynamicObjectCollection rows) {
        return new DataSet() {
            private int next;

            public boolean hasNext() {
                return next < rows.size();
            }

            public boolean isEmpty() {
                return rows.isEmpty();
            }

            public int count(String field, boolean distinct) {
                Collection<Object> values = distinct ? new HashSet<>() : new ArrayList<>();
                for (DynamicObject row : rows) {
                    if (row.get(field) != null) {
                        values.add(row.get(field));
                    }
                }
                return values.size();
            }

            // close does nothing in this stub, unlike the platform's DataSet, whose close releases
            // the resources the data set holds.
            public void close() {
            }

            public Iterator<Row> iterator() {
                return new Iterator<Row>() {
                    public boolean hasNext() {
                        return next < rows.size();
                    }

                    public Row next() {
                        DynamicObject row = rows.get(next++);
                        return new Row() {
                            public String getString(String column) {
                                return row.getString(column);
                            }

                            public Long getLong(String column) {
                                return row.getLong(column);
                            }
                        };
                    }
                };
            }
        };
    }

    // ---- JDBC

    private interface Reader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    private static <T> List<T> select(String sql, List<?> params, Reader<T> reader) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            List<T> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(reader.read(rs));
            }
            return rows;
        } catch (SQLException e) {
            throw Store.failure(e);
        }
    }

    private static int update(String sql, List<?> params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw Store.failure(e);
        }
    }

    private static PreparedStatement prepare(String sql, List<?> params) throws SQLException {
        PreparedStatement statement = Store.connection().prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            Object value = params.get(i);
            statement.setObject(i + 1, value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime())
                    : value instanceof Character ? value.toString() : value);
        }
        return statement;
    }

    private static String marks(int count) {
        return String.join(", ", Collections.nCopies(count, "?"));
    }

    private static KDException noProperty(DynamicObjectType type, String name) {
        return new KDException(new ErrorCode("ORM.noProperty", type.getName() + " has no property " + name));
    }
}
