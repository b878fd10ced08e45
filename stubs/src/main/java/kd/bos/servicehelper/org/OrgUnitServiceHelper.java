// Stand-in for the Kingdee platform type kd.bos.servicehelper.org.OrgUnitServiceHelper: relations between organisations.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Relations are rows of bos_orgrelation: {@code fromorg} entrusts its business of view {@code viewtype} to {@code toorg}. */
public class OrgUnitServiceHelper {

    /**
     * With direction "fromorg", the organisations that entrust the given one in the view; otherwise those it
     * entrusts. The given organisation comes first when it is to be included.
     */
    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        boolean fromOrgs = "fromorg".equals(param.getDirectViewType());
        String side = fromOrgs ? "toorg" : "fromorg";
        String answer = fromOrgs ? "fromorg" : "toorg";
        List<Long> ids = new ArrayList<>();
        if (param.isIncludeSelf()) {
            ids.add(param.getOrgId());
        }
        for (DynamicObject row : QueryServiceHelper.query("bos_orgrelation", answer, new QFilter[] {
                new QFilter(side, "=", param.getOrgId()), new QFilter("viewtype", "=", param.getToViewType())})) {
            if (!ids.contains(row.getLong(answer))) {
                ids.add(row.getLong(answer));
            }
        }
        return ids;
    }
}
