// Stand-in for the Kingdee platform type kd.bos.servicehelper.license.LicenseServiceHelper: the licence service.
package kd.bos.servicehelper.license;

import java.util.List;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    public static String getProductVersion() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static LicenseCheckResult checkPerformGroup(String featureNumber) {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static LicenseCheckResult checkUserInGroup(Long userId, Long groupId) {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static Set<String> getLicenseModules() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static FormShowParameter buildNoticeFormShowParameter(String title, List<String> details) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
