package kd.ssc.formula;

import java.util.Map;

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
        throw new UnsupportedOperationException("pending: Matching a bill against a filter rule (job J11)");
    }

    /**
     * 过滤对象的所有过滤字段
     */
    public static Map<String, FilterField> getAllFilterFields(FilterObject filterObject) {
        throw new UnsupportedOperationException("pending: Matching a bill against a filter rule (job J11)");
    }
}
