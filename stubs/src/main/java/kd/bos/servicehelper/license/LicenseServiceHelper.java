// Stand-in for the Kingdee platform type kd.bos.servicehelper.license.LicenseServiceHelper: the licence service of product version 5.0, where no licence was bought: every check refuses.
package kd.bos.servicehelper.license;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    /** The form that tells the user which licence is missing. */
    private static final String NOTICE_FORM = "bos_licensenotice";

    public static String getProductVersion() {
        return "5.0";
    }

    public static LicenseCheckResult checkPerformGroup(String featureNumber) {
        return refusal("No licence for feature " + featureNumber + ".");
    }

    public static LicenseCheckResult checkUserInGroup(Long userId, Long groupId) {
        return refusal("User " + userId + " is not in licence group " + groupId + ".");
    }

    /** The licensed modules (app numbers): none. */
    public static Set<String> getLicenseModules() {
        return Collections.emptySet();
    }

    public static FormShowParameter buildNoticeFormShowParameter(String title, List<String> details) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(NOTICE_FORM);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("details", details);
        return parameter;
    }

    private static LicenseCheckResult refusal(String title) {
        LicenseCheckResult result = new LicenseCheckResult();
        result.setHasLicense(false);
        result.setCancelFormShowParameter(buildNoticeFormShowParameter(title, Collections.<String>emptyList()).toString());
        return result;
    }
}
