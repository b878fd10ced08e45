/*
 * Tests ImageFacadeImpl's rescan calls on bas_image rows. A scanned image moves to rescan and back
 * on cancel. An unknown image number raises a KDBizException containing 不存在. Cancelling a rescan
 * of an image still in scanned fails with 失败 and leaves its state.
 */
package kd.ssc.task.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.ssc.SscTestBase;

public class ImageFacadeImplTest extends SscTestBase {
    /**
     * JUnit makes a new instance per test method, so each test gets its own facade.
     */
    private final ImageFacadeImpl facade = new ImageFacadeImpl();

    private static String state(String number) {
        return rows("bas_image", "state", "number", number).get(0).getString("state");
    }

    @Test
    public void rescanOfAScannedImageIsAccepted() throws Exception {
        save("bas_image", "number", "IMG1", "state", "scanned");
        facade.imageRescan("IMG1", "1001", "100", "rescan");
        assertEquals("rescan", state("IMG1"));
        facade.cancelReScan("IMG1", "1001", "100", "cancel");
        assertEquals("scanned", state("IMG1"));
    }

    @Test
    public void refusalsOfTheImageSystemBecomeErrors() throws Exception {
        save("bas_image", "number", "IMG2", "state", "scanned");
        try {
            facade.imageRescan("NOPE", "1002", "100", "rescan");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("不存在"));
        }
        try {
            facade.cancelReScan("IMG2", "1002", "100", "cancel");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("失败"));
        }
        assertEquals("scanned", state("IMG2"));
    }
}
