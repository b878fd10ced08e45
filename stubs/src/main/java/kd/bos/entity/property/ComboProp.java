// Stand-in for the Kingdee platform type kd.bos.entity.property.ComboProp: a combo field with its items.
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class ComboProp extends DynamicSimpleProperty {
    private final Map<String, String> items;

    public ComboProp(String name, String column, Class<?> type, Map<String, String> items) {
        super(name, column, type);
        this.items = items;
    }

    /** The display name of the item with that value (null when there is none). */
    public String getItemByName(String value) {
        return items.get(value);
    }
}
