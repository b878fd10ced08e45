/*
 * Looks up the business type stored in ssc_dutymanage for shared-service organisations. The single
 * lookup falls back to a default, while the batch lookup returns only the rows it found.
 */
package kd.ssc.eventSend.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.enums.SSCTypeEnum;

/**
 * 责任分配查询工具类
 *
 */
public class DutyManageDataHelper {

    public static String getSSCType(long sscOrgId) {
        QFilter idFilter = new QFilter("sscorg", "=", sscOrgId);
        DynamicObject dyn = QueryServiceHelper.queryOne("ssc_dutymanage", "sscbusinesstype", idFilter.toArray());
        // With no duty record for the organisation, the GM value of SSCTypeEnum is returned, so a
        // missing row never yields null.
        return dyn == null ? SSCTypeEnum.GM.getValue() : dyn.getString("sscbusinesstype");
    }

    public static Map<Long, String> getSSCTypeByBatch(List<Long> sscIdList) {
        Map<Long, String> sscTypeMap = new HashMap<>(8);
        if (CollectionUtils.isNotEmpty(sscIdList)) {
            QFilter idFilter = new QFilter("sscorg", "in", sscIdList);
            DynamicObjectCollection sscDutyDoList = QueryServiceHelper.query("ssc_dutymanage", "sscorg, sscbusinesstype", idFilter.toArray());
            for (DynamicObject sscDuty : sscDutyDoList) {
                Long sscOrgId = sscDuty.getLong("sscorg");
                String sscType = sscDuty.getString("sscbusinesstype");
                // Organisations without a record are absent from the map. An empty or null list
                // gives an empty map without a query. If several rows share an sscorg, the last
                // one read wins.
                sscTypeMap.put(sscOrgId, sscType);
            }
        }
        return sscTypeMap;
    }
}
