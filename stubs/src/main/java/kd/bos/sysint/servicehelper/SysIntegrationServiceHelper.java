// Stand-in for the Kingdee platform type kd.bos.sysint.servicehelper.SysIntegrationServiceHelper: id mappings with external systems.
package kd.bos.sysint.servicehelper;

import java.util.Map;

public class SysIntegrationServiceHelper {

    public static Map<String, String> getInternalData(long systemId, String entityNumber, String externalId,
            Object option, Object extParam) {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static Map<String, String> getExternalData(long systemId, String entityNumber, String internalId,
            Object option, Object extParam) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
