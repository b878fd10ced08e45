/*
 * Gates the opening of forms on the platform license service. When a check fails, it cancels the
 * PreOpenFormEventArgs with a localized message and, in most cases, a cancel form parameter.
 * checkFeatureLicense tests one feature code against the product version. checkGroupLicense5_0
 * goes through checkLicense, which picks a group check from the form's rights app id: ssc and som
 * go to checkFiLicense, and every other app goes to checkHrLicense. Versions up to 3.0 skip
 * checking in both entry points, and each call reads the version afresh.
 */
package kd.ssc.task.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class SscLicenseUtil {

    /**
     * Feature code that selects the audit assistant message branch in checkFeatureLicense.
     */
    public static final String PRO_SSC_IAA = "PRO_SSC_IAA";
    private static final Log logger = LogFactory.getLog(SscLicenseUtil.class);

    /**
     * 校验License
     * @param featureLicNum
     * @param e
     */
    public static void checkFeatureLicense(String featureLicNum, PreOpenFormEventArgs e) {

        // 当前版本
        String version = LicenseServiceHelper.getProductVersion();
        // Logged before the version test, so calls that skip the check are traced too.
        logger.info("许可编码：" + featureLicNum + "；许可版本：" + version);

        // 3.0 及以下版本无需校验
        if ("3.0".compareTo(version)>=0) {
            // The version is compared as a string, character by character: "3.0" gives 0 and "2.0"
            // gives a positive value, so both return here, while "4.0" gives a negative value and
            // goes on to the check.
            return;
        }

        // 权限校验
        LicenseCheckResult checkResult = LicenseServiceHelper.checkPerformGroup(featureLicNum);
        // Only a missing license changes e; when the feature is licensed, the form opens
        // untouched.
        boolean hasLicenseRight = checkResult.getHasLicense();
        if (!hasLicenseRight) {
            // The check result supplies this parameter as a string, and only the two named feature
            // codes attach it, while the default branch sets the message alone.
            String licParameter = checkResult.getCancelFormShowParameter();
            switch (featureLicNum) {
                case "PRO_SSC_SCS":
                    // Only version "4.0" gets the intelligent customer service wording; every
                    // other version above 3.0 gets the customer service robot wording under the
                    // same feature code.
                    if ("4.0".equalsIgnoreCase(version)) {
                        e.setCancelMessage(ResManager.loadKDString("没有购买智能客服的许可，请联系管理员处理。", "SscLicenseUtil_1", "ssc-task-common"));
                        e.setCancel(true);
                    } else {
                        e.setCancelMessage(ResManager.loadKDString("没有购买共享客服机器人的许可，请联系管理员处理。", "SscLicenseUtil_5", "ssc-task-common"));
                        e.setCancel(true);
                    }
                    e.setCancelFormShowParameter(licParameter);
                    break;
                case SscLicenseUtil.PRO_SSC_IAA:
                    e.setCancelMessage(ResManager.loadKDString("没有购买共享智能审核助手的许可，请联系管理员处理。", "SscLicenseUtil_6", "ssc-task-common"));
                    e.setCancel(true);
                    e.setCancelFormShowParameter(licParameter);
                    break;
                default:
                    // Any other feature code gets the generic no-license message and no cancel
                    // form parameter.
                    e.setCancelMessage(ResManager.loadKDString("没有购买许可，请联系管理员处理。", "SscLicenseUtil_3", "ssc-task-common"));
                    e.setCancel(true);
                    break;
            }
        }
    }

    /**
     * 校验分组License
     * @param e
     * @param metaNumber
     * @return
     */
    public static boolean checkGroupLicense5_0(PreOpenFormEventArgs e, String metaNumber) {
        // 当前版本
        String version = LicenseServiceHelper.getProductVersion();

        // Matches the exact version string: "1.0", "2.0" and "3.0" pass without a check, while
        // "4.0", "5.0" and any other string, such as "6.0", return the result of checkLicense.
        switch (version) {
            case "1.0":
            case "2.0":
            case "3.0":
                return true;
            case "4.0":
            case "5.0":
            default:
                return checkLicense(e, metaNumber);
        }
    }

    /**
     * Picks the group from the rights app id of the form being opened. For example, "SOM" matches
     * case-insensitively and goes to group 401, while "hr" or a null app id fails both comparisons
     * and goes to group 517.
     */
    private static boolean checkLicense(PreOpenFormEventArgs e, String metaNumber) {
        Long userId = RequestContext.get().getCurrUserId();
        String appId = e.getFormShowParameter().getCheckRightAppId();
        if (!"ssc".equalsIgnoreCase(appId) && !"som".equalsIgnoreCase(appId)) {// 非 ssc/som 应用校验HR分组许可
            return checkHrLicense(517L, userId, appId, e);
        } else {
            return checkFiLicense(401L, userId, appId, e);
        }
    }

    /**
     * Passes only when the user is in the group and the licensed module set contains appId,
     * ignoring case; a group member is still refused if the module is missing.
     */
    private static boolean checkFiLicense(Long licNum, Long userId, String appId, PreOpenFormEventArgs e) {
        LicenseCheckResult checkResult = LicenseServiceHelper.checkUserInGroup(userId, licNum);
        Set<String> modules = LicenseServiceHelper.getLicenseModules();
        // A null result or a null module set cancels with a diagnostic message naming the user,
        // the result and the modules, with no notice form.
        if (checkResult != null && modules != null) {
            boolean moduleContains = modules.stream().anyMatch((m) -> {
                return ((String) m).equalsIgnoreCase(appId);
            });
            if (checkResult.getHasLicense() && moduleContains) {
                return true;
            } else {
                String title = "";
                // Only "ssc" gets the task center wording; any other appId, which from
                // checkLicense can only be "som", gets the operations management wording.
                if ("ssc".equalsIgnoreCase(appId)) {
                    e.setCancelMessage(ResManager.loadKDString("没有财务+供应链+制造分组中共享任务中心应用许可，请联系管理员。", "SscLicenseUtil_7", "ssc-task-common"));
                    title = ResManager.loadKDString("没有\"财务+供应链+制造分组\"中\"共享任务中心\"模块许可，请联系管理员。", "SscLicenseUtil_12", "ssc-task-common");
                } else {
                    e.setCancelMessage(ResManager.loadKDString("没有财务+供应链+制造分组中共享运营管理应用许可，请联系管理员。", "SscLicenseUtil_4", "ssc-task-common"));
                    title = ResManager.loadKDString("没有\"财务+供应链+制造分组\"中\"共享运营管理\"模块许可，请联系管理员。", "SscLicenseUtil_13", "ssc-task-common");
                }

                String detail = ResManager.loadKDString("用户需要分配\"财务+供应链+制造分组\"许可分组。", "SscLicenseUtil_14", "ssc-task-common");
                List<String> details = new ArrayList(1);
                details.add(detail);
                // The title and its single detail line become a notice form, and its string form
                // is set as the cancel form parameter.
                FormShowParameter licParameter = LicenseServiceHelper.buildNoticeFormShowParameter(title, details);
                e.setCancelFormShowParameter(licParameter.toString());
                e.setCancel(true);
                return false;
            }
        } else {
            e.setCancelMessage(String.format("License Exception: userId = %s, checkResult = %s, modules = %s", userId, checkResult, modules));
            e.setCancel(true);
            return false;
        }
    }

    /**
     * Checks group membership only; unlike checkFiLicense, the module list is not read and appId
     * is unused.
     */
    private static boolean checkHrLicense(long licNum, Long userId, String appId, PreOpenFormEventArgs e) {
        LicenseCheckResult checkResult = LicenseServiceHelper.checkUserInGroup(userId, licNum);
        if (checkResult == null) {
            e.setCancelMessage(String.format("License Exception: userId = %s, checkResult = %s", userId, checkResult));
            e.setCancel(true);
            return false;
        } else if (!checkResult.getHasLicense()) {
            e.setCancelMessage(ResManager.loadKDString("没有HR核心人力分组许可，请联系管理员。", "SscLicenseUtil_11", "ssc-task-common"));
            String title = ResManager.loadKDString("没有\"核心人力应用分组\"许可，请联系管理员。", "SscLicenseUtil_15", "ssc-task-common");
            String detail = ResManager.loadKDString("租户未购买\"核心人力应用分组\"许可。", "SscLicenseUtil_16", "ssc-task-common");
            List<String> details = new ArrayList(1);
            details.add(detail);
            FormShowParameter licParameter = LicenseServiceHelper.buildNoticeFormShowParameter(title, details);
            e.setCancelFormShowParameter(licParameter.toString());
            e.setCancel(true);
            return false;
        } else {
            return true;
        }
    }
}
