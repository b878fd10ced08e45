// Stand-in machinery (no platform counterpart): reads metadata/*.json from the classpath into entity types and their tables.
package kd.bos.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * The format: {"entity": {"table", "pk": "String"?, "fields": {name: type | {"type", "column",
 * "items"} | {"ref", "column"} | {"entry": table, "fields"} | {"mulref", "table"}}, "operations": {number: {"key", "type"}}}}.
 */
public final class Meta {
    private static final Map<String, Class<?>> TYPES = new HashMap<>();
    private static Map<String, MainEntityType> entities;
    private static Map<String, String> tables;

    static {
        TYPES.put("string", String.class);
        TYPES.put("localestring", ILocaleString.class);
        TYPES.put("long", long.class);
        TYPES.put("integer", int.class);
        TYPES.put("boolean", boolean.class);
        TYPES.put("date", Date.class);
        TYPES.put("bigdecimal", BigDecimal.class);
        TYPES.put("char", char.class);
    }

    private Meta() {
    }

    /** The entity's type; a KDException when no metadata declares it. */
    public static MainEntityType type(String entity) {
        MainEntityType type = entities().get(entity == null ? null : entity.toLowerCase());
        if (type == null) {
            throw new KDException(new ErrorCode("ORM.noEntity", "No metadata for entity " + entity));
        }
        return type;
    }

    /** Every table (main, entry, multi-reference). */
    public static List<String> tables() {
        entities();
        return new ArrayList<>(tables.keySet());
    }

    /** The CREATE TABLE statements of every entity. */
    static List<String> ddl() {
        List<String> ddl = new ArrayList<>();
        for (MainEntityType type : entities().values()) {
            create(type, null, ddl);
        }
        return ddl;
    }

    private static synchronized Map<String, MainEntityType> entities() {
        if (entities == null) {
            tables = new LinkedHashMap<>();
            Map<String, MainEntityType> parsed = new LinkedHashMap<>();
            for (Map.Entry<String, String> file : files("metadata").entrySet()) {
                JSONObject json = JSON.parseObject(file.getValue(), Feature.OrderedField);
                for (String name : json.keySet()) {
                    if (parsed.containsKey(name.toLowerCase())) {
                        throw invalid(file.getKey() + ": entity " + name + " is declared twice");
                    }
                    parsed.put(name.toLowerCase(), entity(name, json.getJSONObject(name)));
                }
            }
            entities = parsed;
        }
        return entities;
    }

    private static MainEntityType entity(String name, JSONObject spec) {
        MainEntityType type = new MainEntityType(name, table(spec.getString("table"), "t_" + name, name));
        boolean stringPk = "string".equalsIgnoreCase(spec.getString("pk"));
        type.getProperties().add(new DynamicSimpleProperty("id", "fid", stringPk ? String.class : long.class));
        fields(type, spec.getJSONObject("fields"));
        JSONObject operations = spec.getJSONObject("operations");
        if (operations != null) {
            for (String number : operations.keySet()) {
                JSONObject operation = operations.getJSONObject(number);
                Map<String, Object> info = new HashMap<>();
                info.put("key", operation.getString("key") == null ? number : operation.getString("key"));
                info.put("type", operation.getString("type") == null ? info.get("key") : operation.getString("type"));
                type.getOperations().put(number, info);
            }
        }
        return type;
    }

    private static void fields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (String name : fields.keySet()) {
            Object value = fields.get(name);
            JSONObject spec = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
            String column = spec.getString("column") == null ? "f" + name.toLowerCase() : spec.getString("column");
            IDataEntityProperty property;
            if (spec.containsKey("ref")) {
                property = new DynamicComplexProperty(name, column, spec.getString("ref"));
            } else if (spec.containsKey("entry")) {
                Object entry = spec.get("entry");
                DynamicObjectType rows = new DynamicObjectType(name, table(entry instanceof String ? (String) entry
                        : spec.getString("table"), type.getTableName() + "_" + name, type.getName() + "." + name));
                rows.getProperties().add(new DynamicSimpleProperty("id", "fentryid", long.class));
                rows.getProperties().add(new DynamicSimpleProperty("seq", "fseq", int.class));
                fields(rows, spec.getJSONObject("fields"));
                property = new DynamicCollectionProperty(name, rows);
            } else if (spec.containsKey("mulref")) {
                DynamicObjectType rows = new DynamicObjectType(name, table(spec.getString("table"),
                        type.getTableName() + "_" + name, type.getName() + "." + name));
                rows.getProperties().add(new DynamicSimpleProperty("id", "fpkid", long.class));
                rows.getProperties().add(new DynamicComplexProperty("fbasedataid", "fbasedataid", spec.getString("mulref")));
                property = new DynamicCollectionProperty(name, rows);
            } else {
                String typeName = value instanceof String ? (String) value : spec.getString("type") == null ? "String" : spec.getString("type");
                Class<?> javaType = TYPES.get(typeName.toLowerCase());
                if (javaType == null) {
                    throw invalid(type.getName() + "." + name + ": unknown type " + typeName);
                }
                JSONObject items = spec.getJSONObject("items");
                if (items != null) {
                    Map<String, String> names = new LinkedHashMap<>();
                    for (String item : items.keySet()) {
                        names.put(item, items.getString(item));
                    }
                    property = new ComboProp(name, column, javaType, names);
                } else {
                    property = new DynamicSimpleProperty(name, column, javaType);
                }
            }
            if (type.getProperties().get(name) != null) {
                if ("seq".equalsIgnoreCase(name)) {
                    continue;
                }
                throw invalid(type.getName() + "." + name + " is declared twice");
            }
            type.getProperties().add(property);
        }
        type.getProperties().sort(Comparator.comparingInt(Meta::rank));
    }

    /** Properties come as: id (and seq), simple fields, references, entries, multi-references. */
    private static int rank(IDataEntityProperty property) {
        if (property instanceof DynamicCollectionProperty) {
            return Orm.isMulref((DynamicObjectType) ((DynamicCollectionProperty) property).getItemType()) ? 4 : 3;
        }
        String name = property.getName();
        return "id".equals(name) || "seq".equals(name) ? 0 : property instanceof DynamicComplexProperty ? 2 : 1;
    }

    private static String table(String table, String otherwise, String owner) {
        String name = (table == null ? otherwise : table).toLowerCase();
        if (tables.containsKey(name)) {
            throw invalid("Table " + name + " of " + owner + " is also the table of " + tables.get(name));
        }
        tables.put(name, owner);
        return name;
    }

    private static void create(DynamicObjectType type, Class<?> parentPk, List<String> ddl) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getTableName()).append(" (");
        List<DynamicObjectType> collections = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                collections.add((DynamicObjectType) ((DynamicCollectionProperty) property).getItemType());
                continue;
            }
            boolean key = property == type.getPrimaryKey();
            sql.append(key ? "" : ", ").append(Orm.column(property)).append(' ')
                    .append(sqlType(property instanceof DynamicComplexProperty ? Orm.refPk((DynamicComplexProperty) property)
                            : property.getPropertyType()))
                    .append(key ? " PRIMARY KEY" : "");
            if (key && parentPk != null) {
                sql.append(", fid ").append(sqlType(parentPk));
            }
        }
        ddl.add(sql.append(')').toString());
        if (parentPk != null) {
            ddl.add("CREATE INDEX IF NOT EXISTS " + type.getTableName() + "_fid ON " + type.getTableName() + " (fid)");
        }
        for (DynamicObjectType rows : collections) {
            create(rows, type.getPrimaryKey().getPropertyType(), ddl);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class) {
            return "BIGINT";
        } else if (type == int.class) {
            return "INT";
        } else if (type == boolean.class) {
            return "BOOLEAN";
        } else if (type == Date.class) {
            return "TIMESTAMP";
        } else if (type == BigDecimal.class) {
            return "DECFLOAT";
        }
        return "VARCHAR";
    }

    /**
     * File name -> text of every {@code <folder>/*.json} on the classpath; a name found twice is read from its first
     * place, as the class loader would.
     */
    public static Map<String, String> files(String folder) {
        Map<String, String> files = new TreeMap<>();
        String prefix = folder + "/";
        try {
            Enumeration<URL> dirs = Thread.currentThread().getContextClassLoader().getResources(folder);
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if ("jar".equals(dir.getProtocol())) {
                    JarFile jar = ((JarURLConnection) dir.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(prefix) && name.endsWith(".json") && name.indexOf('/', prefix.length()) < 0) {
                            files.putIfAbsent(name.substring(prefix.length()), read(jar.getInputStream(jar.getEntry(name))));
                        }
                    }
                } else {
                    File[] list = new File(dir.toURI()).listFiles((d, name) -> name.endsWith(".json"));
                    for (File file : list == null ? new File[0] : list) {
                        files.putIfAbsent(file.getName(), read(file.toURI().toURL().openStream()));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new KDException(e, new ErrorCode("ORM.metadata", e.getMessage()));
        }
        return files;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static KDException invalid(String message) {
        return new KDException(new ErrorCode("ORM.metadata", message));
    }
}
