// Stand-in for the Kingdee platform type kd.bos.servicehelper.org.OrgUnitServiceHelper: relations between organisations.
package kd.bos.servicehelper.org;

import java.util.List;

import kd.bos.org.model.OrgRelationParam;

public class OrgUnitServiceHelper {

    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
