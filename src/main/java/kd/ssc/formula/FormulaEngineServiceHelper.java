/*
 * Turns a saved filter condition JSON into a platform FilterObject for a bill entity and exposes
 * the fields that filter uses.
 */
package kd.ssc.formula;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;

/**
 * 公式引擎服务工具类
 */
public class FormulaEngineServiceHelper {

    /**
     * 由过滤条件json构造单据的过滤对象
     */
    public static FilterObject getBillFilterObject(String billEntity, String filterJson) {
        // Malformed JSON fails here, before any metadata lookup.
        FilterCondition condition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
        // The builder pairs the condition with the bill's entity metadata from the cache, and the
        // filter is built before it is read out.
        FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType(billEntity), condition);
        builder.buildFilter(false);
        return builder.getFilterObject();
    }

    /**
     * 过滤对象的所有过滤字段
     */
    public static Map<String, FilterField> getAllFilterFields(FilterObject filterObject) {
        return filterObject.getAllFilterFields();
    }
}
