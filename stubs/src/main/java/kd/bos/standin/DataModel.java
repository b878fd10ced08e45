// Stand-in machinery for the platform's form data (kd.bos.entity.datamodel.IDataModel): the model the host hands to the module.
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;

/** The entry rows an open form holds, filled by the host, and the current row of each entry (0 unless set). */
public class DataModel implements IDataModel {
    private final Map<String, DynamicObjectCollection> entries = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();

    /** Appends a row to an entry of the form and fills it (name, value, name, value...). */
    public DynamicObject addRow(String entryKey, Object... fieldValues) {
        return fill(getEntryEntity(entryKey).addNew(), fieldValues);
    }

    /** Appends a row to a sub-entry of an entry row and fills it. */
    public static DynamicObject addSubRow(DynamicObject row, String subEntryKey, Object... fieldValues) {
        DynamicObjectCollection rows = row.getDynamicObjectCollection(subEntryKey);
        if (rows == null) {
            rows = new DynamicObjectCollection(new DynamicObjectType(subEntryKey, null));
            row.set(subEntryKey, rows);
        }
        return fill(rows.addNew(), fieldValues);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return entries.computeIfAbsent(entryKey, key -> new DynamicObjectCollection(new DynamicObjectType(key, null)));
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** The value of an entry field in the row at rowIndex of the entry whose rows hold it; null if none does. */
    @Override
    public Object getValue(String property, int rowIndex) {
        for (DynamicObjectCollection rows : entries.values()) {
            if (rowIndex >= 0 && rowIndex < rows.size()
                    && rows.get(rowIndex).getDataStorage().containsKey(property.toLowerCase())) {
                return rows.get(rowIndex).get(property);
            }
        }
        return null;
    }

    private static DynamicObject fill(DynamicObject row, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }
}
