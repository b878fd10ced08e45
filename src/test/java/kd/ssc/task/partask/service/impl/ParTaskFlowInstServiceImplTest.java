/*
 * Checks the multi-level task instance service against a seeded bill type and an enabled flow
 * definition. The service creates an instance, finds it by centre, bill type and bill id, reads
 * back its flow id and moves it between statuses. Each test creates its own instance on its own
 * bill id. The tests therefore share only the ids captured by seed, and neither depends on the
 * other having run.
 */
package kd.ssc.task.partask.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.SscTestBase;
import kd.ssc.task.partask.enums.FlowInstEnum;

/** The instances of multi-level task flows. */
public class ParTaskFlowInstServiceImplTest extends SscTestBase {
    private static final ParTaskFlowInstServiceImpl SERVICE = new ParTaskFlowInstServiceImpl();
    private static long sscId;
    private static long billTypeId;
    /**
     * Captured once by seed and reused by both tests, so every instance hangs off the same centre,
     * bill type and flow definition.
     */
    private static long flowId;

    @BeforeClass
    public static void seed() {
        seedBillType();
        sscId = ssc.getLong("id");
        billTypeId = billType.getLong("id");
        // An enabled flow definition for the seeded centre and bill type. Creating an instance for
        // a bill type with no seeded definition returns -1, as the first test checks.
        flowId = save("task_partaskflowdef", "sscid", sscId, "billtype", billTypeId, "enable", true).getLong("id");
    }

    @Test
    public void createdInstanceIsProcessingAndFoundByItsBill() {
        Long instId = SERVICE.CreateParTaskIns(sscId, billTypeId, "501", flowId, 9L);
        DynamicObject inst = BusinessDataServiceHelper.loadSingle(instId, "task_partaskinst");
        // The expected subject is built from the seeded bill type's name, a dash, the bill id 501,
        // the literal SSC and the flow id.
        assertEquals("Daily reimbursement-501SSC" + flowId, inst.getString("subject"));
        assertEquals(FlowInstEnum.PROCESSING.getValue(), inst.getInt("ptstatus"));
        assertNotNull(inst.getDate("ptstarttime"));
        assertEquals(9L, inst.getLong("workflowid"));

        // Lookups take the centre id as a string. A bill id with no instance, such as 502, gives
        // -1 rather than null.
        assertEquals(instId, SERVICE.findParTaskIns(String.valueOf(sscId), billTypeId, "501"));
        assertEquals(Long.valueOf(-1), SERVICE.findParTaskIns(String.valueOf(sscId), billTypeId, "502"));
        assertEquals(Long.valueOf(flowId), SERVICE.getFlowIdWithInsId(instId));
        assertEquals(Long.valueOf(-1), SERVICE.CreateParTaskIns(sscId, billTypeId + 1000, "503", flowId, 9L));
        // An unknown instance id is not answered with -1. getFlowIdWithInsId throws KDException
        // with the missing-instance message.
        try {
            SERVICE.getFlowIdWithInsId(instId + 1000);
            fail("found a missing instance");
        } catch (KDException expected) {
            assertEquals("多级任务实例不存在。", expected.getMessage());
        }
    }

    @Test
    public void leavingProcessingSetsTheEndTimeAndFailedOrRepulsedCountAsFiled() {
        Long instId = SERVICE.CreateParTaskIns(sscId, billTypeId, "601", flowId, 9L);
        // Setting PROCESSING again leaves ptendtime unset. Only a status that leaves processing
        // stamps the end time.
        SERVICE.updateInstStatus(instId, FlowInstEnum.PROCESSING);
        assertNull(BusinessDataServiceHelper.loadSingle(instId, "task_partaskinst").getDate("ptendtime"));
        assertFalse(SERVICE.isParTaskInsFiled(instId));
        SERVICE.updateInstStatus(instId, FlowInstEnum.SUCCESS);
        DynamicObject inst = BusinessDataServiceHelper.loadSingle(instId, "task_partaskinst");
        assertNotNull(inst.getDate("ptendtime"));
        assertEquals("601", inst.getString("billid"));
        // SUCCESS ends the instance but does not count as filed, while FAILED and REPULSE both do.
        assertFalse(SERVICE.isParTaskInsFiled(instId));
        SERVICE.updateInstStatus(instId, FlowInstEnum.FAILED);
        assertTrue(SERVICE.isParTaskInsFiled(instId));
        SERVICE.updateInstStatus(instId, FlowInstEnum.REPULSE);
        assertTrue(SERVICE.isParTaskInsFiled(instId));
    }
}
