/*
 * Tests static helpers of SscImageServiceUtil: marking and reading task_billimagemap rows, finding
 * the enabled image system and the external user mapped to USER_ID, the tip shown unless one task
 * is selected, and whether image buttons show for an SSC or a bill type.
 */
package kd.ssc.task.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.standin.FormView;
import kd.ssc.SscTestBase;

public class SscImageServiceUtilTest extends SscTestBase {

    @Test
    public void imageMapsAreReadAndMarked() {
        save("task_billimagemap", "billid", "2001", "imagenumber", "IMG9", "imagestate", "0");
        // Both updates find the map by image number, and the map read back by bill id shows
        // needimagescan 1 and imagestate 2.
        SscImageServiceUtil.updateImageScanIntoRescan("IMG9");
        SscImageServiceUtil.updateAccountByImageNumber("IMG9", "2");
        DynamicObject map = SscImageServiceUtil.getImageMapByBillId("2001");
        assertEquals("IMG9", map.getString("imagenumber"));
        assertEquals("1", map.getString("needimagescan"));
        assertEquals("2", map.getString("imagestate"));
    }

    @Test
    public void imageSystemAndUserMapping() {
        // Before any bas_imageconfig row exists, getImageSys throws, saying no image system is
        // enabled.
        try {
            SscImageServiceUtil.getImageSys();
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("无启用的影像系统"));
        }
        DynamicObject erp = save("bas_extenderp", "number", "EAS");
        save("bas_imageconfig", "number", "IMS", "imagesystermip", "10.0.0.1", "externalerp", erp.getPkValue(), "enable", "A");
        assertEquals("EAS", SscImageServiceUtil.getImageSys().getString("externalerp.number"));
        // Without a mapping row EASuserID is a fixed value; once bos_sysintmapping maps USER_ID to
        // easU1, NextToEAS returns that id and its name.
        assertEquals("qXxoe6X7T9iQePymnEYevYDvfe0=", SscImageServiceUtil.NextToEAS().get("EASuserID"));
        save("bos_sysintmapping", "system", 1L, "entitynumber", "bos_person", "internalid", String.valueOf(USER_ID),
            "externalid", "easU1", "externalname", "EAS user");
        assertEquals("easU1", SscImageServiceUtil.NextToEAS().get("EASuserID"));
        assertEquals("EAS user", SscImageServiceUtil.NextToEAS().get("EASuserName"));
    }

    @Test
    public void tipsUnlessExactlyOneTaskIsSelected() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        FormView view = new FormView("task_task", null);
        // An empty selection shows a tip and returns true, two rows of task 1 count as one task
        // and return false, and a second task gives true again, so two tips are recorded.
        assertTrue(SscImageServiceUtil.showTips(rows, view));
        rows.add(new ListSelectedRow(1L));
        rows.add(new ListSelectedRow(1L));
        assertFalse(SscImageServiceUtil.showTips(rows, view));
        rows.add(new ListSelectedRow(2L));
        assertTrue(SscImageServiceUtil.showTips(rows, view));
        assertEquals(Arrays.asList("请选择一个任务。", "请选择一个任务。"), view.getTips());
    }

    @Test
    public void imageButtonsFollowTheBillTypes() {
        seedBillType();
        long sscId = (Long) ssc.getPkValue();
        long typeId = (Long) billType.getPkValue();
        // The seeded bill type shows no image buttons for its SSC or by its id, while a null SSC
        // gives true; BT02 with isuseimage 1 turns the SSC check true unless the list limits it to
        // the seeded type.
        assertFalse(SscImageServiceUtil.imageDisplayCtrl(sscId, null));
        assertFalse(SscImageServiceUtil.imageDisplayCtrlById(typeId));
        assertTrue(SscImageServiceUtil.imageDisplayCtrl(null, null));
        DynamicObject imaged = save("task_taskbill", "number", "BT02", "ssccenter", sscId, "isuseimage", "1");
        assertTrue(SscImageServiceUtil.imageDisplayCtrl(sscId, null));
        assertFalse(SscImageServiceUtil.imageDisplayCtrl(sscId, Collections.singletonList(typeId)));
        assertTrue(SscImageServiceUtil.imageDisplayCtrlById((Long) imaged.getPkValue()));
    }
}
