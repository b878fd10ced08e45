// Stand-in for the Kingdee platform type kd.bos.entity.EntityMetadataCache: entity types and operations from metadata/*.json.
package kd.bos.entity;

import java.util.Map;

import kd.bos.standin.Meta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.type(entityNumber);
    }

    /** The operation of that number ({"key", "type"}), or null when the entity declares none. */
    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operationNumber) {
        return Meta.type(entityNumber).getOperations().get(operationNumber);
    }
}
