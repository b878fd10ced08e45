/*
 * Checks how SscLicenseUtil cancels a form opening when a licence check fails. Feature checks set
 * a message per feature code and, for known codes, a licence notice form passed as JSON. Group
 * checks choose the message and notice title from the check-right app id of the form being opened.
 */
package kd.ssc.task.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.ssc.SscTestBase;

/** The licence stand-in refuses everything, so every SSC form's opening is cancelled with its message. */
public class SscLicenseUtilTest extends SscTestBase {

    @Test
    public void featureLicenceCancelsOpeningWithTheFeaturesMessage() {
        PreOpenFormEventArgs scs = opening("ssc");
        // A known feature code gets its own message and a notice parameter, serialised as JSON,
        // whose formId is bos_licensenotice.
        SscLicenseUtil.checkFeatureLicense("PRO_SSC_SCS", scs);
        assertTrue(scs.isCancel());
        assertEquals("没有购买共享客服机器人的许可，请联系管理员处理。", scs.getCancelMessage());
        assertEquals("bos_licensenotice", JSON.parseObject(scs.getCancelFormShowParameter()).getString("formId"));

        PreOpenFormEventArgs iaa = opening("ssc");
        SscLicenseUtil.checkFeatureLicense(SscLicenseUtil.PRO_SSC_IAA, iaa);
        assertTrue(iaa.isCancel());
        assertEquals("没有购买共享智能审核助手的许可，请联系管理员处理。", iaa.getCancelMessage());
        // The notice parameter carries the refused feature code.
        assertTrue(iaa.getCancelFormShowParameter().contains("PRO_SSC_IAA"));

        PreOpenFormEventArgs other = opening("ssc");
        // An unknown code still cancels the opening, but with a generic message and no notice
        // parameter.
        SscLicenseUtil.checkFeatureLicense("PRO_SSC_OTHER", other);
        assertTrue(other.isCancel());
        assertEquals("没有购买许可，请联系管理员处理。", other.getCancelMessage());
        assertNull(other.getCancelFormShowParameter());
    }

    @Test
    public void groupLicenceCancelsWithTheFiOrHrMessage() {
        // The ssc and som app ids share the finance group wording, each naming its own
        // application, while hr gets the HR group message.
        assertGroupRefused("ssc", "没有财务+供应链+制造分组中共享任务中心应用许可，请联系管理员。",
            "没有\"财务+供应链+制造分组\"中\"共享任务中心\"模块许可，请联系管理员。");
        assertGroupRefused("som", "没有财务+供应链+制造分组中共享运营管理应用许可，请联系管理员。",
            "没有\"财务+供应链+制造分组\"中\"共享运营管理\"模块许可，请联系管理员。");
        assertGroupRefused("hr", "没有HR核心人力分组许可，请联系管理员。", "没有\"核心人力应用分组\"许可，请联系管理员。");
    }

    private static void assertGroupRefused(String appId, String message, String noticeTitle) {
        PreOpenFormEventArgs e = opening(appId);
        // A refused group check returns false and cancels the event, and the notice title travels
        // in the notice parameter's custom params.
        assertFalse(SscLicenseUtil.checkGroupLicense5_0(e, "task_task"));
        assertTrue(e.isCancel());
        assertEquals(message, e.getCancelMessage());
        FormShowParameter notice = JSON.parseObject(e.getCancelFormShowParameter(), FormShowParameter.class);
        assertEquals(noticeTitle, notice.getCustomParams().get("title"));
    }

    /**
     * Builds opening arguments for a form whose check-right app id is the given one, which is what
     * picks the group message.
     */
    private static PreOpenFormEventArgs opening(String appId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCheckRightAppId(appId);
        return new PreOpenFormEventArgs(parameter);
    }
}
