/*
 * Checks OrganizationSynchronizeUtil, which copies to each bill type the organisations related to
 * its centre. For every bill type it writes a task_synorglog row, with status 0 for success and 1
 * for failure. The seed makes three centres and two organisations related to centre A. It adds
 * form metadata for four source bills, and a bill type USED in a third centre that already applies
 * Org 2 to bill_z. Each test saves its own bill types, so logs and organisation lists are read per
 * bill type id.
 */
package kd.ssc.task.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.SscTestBase;
import kd.ssc.task.dto.SynBailedOrgDTO;

public class OrganizationSynchronizeUtilTest extends SscTestBase {
    private static long sscA;
    private static long sscB;
    private static long org1;
    private static long org2;

    @BeforeClass
    public static void seed() {
        sscA = (Long) save("bos_org", "number", "SSCA", "name", "SSC A").getPkValue();
        sscB = (Long) save("bos_org", "number", "SSCB", "name", "SSC B").getPkValue();
        org1 = (Long) save("bos_org", "number", "O1", "name", "Org 1").getPkValue();
        org2 = (Long) save("bos_org", "number", "O2", "name", "Org 2").getPkValue();
        for (long org : new long[] {org1, org2}) {
            // Only centre A gets relations, with view type 12. Centre B gets none, and the
            // unset-relation case depends on that.
            save("bos_orgrelation", "fromorg", org, "toorg", sscA, "viewtype", "12");
        }
        for (String bill : new String[] {"bill_x", "bill_y", "bill_z", "bill_w"}) {
            save("bos_formmeta", "id", bill, "number", bill, "name", "Bill " + bill);
        }
        long other = (Long) save("bos_org", "number", "SSCC", "name", "SSC C").getPkValue();
        // Any other bill type of bill_z that would receive Org 2 overlaps with USED.
        billType("USED", "bill_z", other, org2);
    }

    /**
     * Saves an effective bill type with the given source bill, centre and applicable
     * organisations, one sscbillorgpar row each, and returns its id.
     */
    private static long billType(String number, String bindBill, long sscId, Long... orgs) {
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("task_taskbill");
        type.set("number", number);
        type.set("name", number);
        type.set("bindbill", bindBill);
        type.set("ssccenter", sscId);
        type.set("effective", "1");
        for (Long org : orgs) {
            addRow(type, "sscbillorgpar", "fbasedataid", org);
        }
        SaveServiceHelper.save(new DynamicObject[] {type});
        return (Long) type.getPkValue();
    }

    /**
     * Reads the organisation ids back in row order, which is the order the list assertions
     * compare.
     */
    private static List<Long> orgs(long billTypeId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.loadSingle(billTypeId, "task_taskbill")
                .getDynamicObjectCollection("sscbillorgpar")) {
            ids.add(row.getLong("fbasedataid_id"));
        }
        return ids;
    }

    private static DynamicObject log(long billTypeId) {
        // Takes the first log row of the bill type, because each test expects a single log row per
        // bill type.
        return rows("task_synorglog", "sscid,synstatus,failurereason", "bizbill", billTypeId).get(0);
    }

    @Test
    public void billsOfAnSscGetItsEntrustingOrganisations() {
        long x = billType("X", "bill_x", sscA);
        long y = billType("Y", "bill_y", sscA, org1);
        // X starts empty and Y already holds Org 1. Both end with exactly Org 1 and Org 2, so an
        // organisation already present is not added twice.
        int done = new OrganizationSynchronizeUtil(Arrays.asList(new SynBailedOrgDTO(x, sscA, "bill_x"),
            new SynBailedOrgDTO(y, sscA, "bill_y"))).synBailedOrganizationForList();
        // The return value counts the bill types that were synced successfully.
        assertEquals(2, done);
        for (long id : new long[] {x, y}) {
            assertEquals(Arrays.asList(org1, org2), orgs(id));
            assertEquals("0", log(id).getString("synstatus"));
            assertEquals(sscA, log(id).getLong("sscid"));
        }
    }

    @Test
    public void clashesMissingFieldsAndUnsetRelationsFailWithoutChanges() {
        long clash = billType("Z1", "bill_z", sscA, org1);
        long noSsc = billType("N1", "bill_x", 0L);
        long noBill = billType("N2", "", sscA);
        long unset = billType("U1", "bill_w", sscB, org1);
        OrganizationSynchronizeUtil util = new OrganizationSynchronizeUtil(Arrays.asList(
            new SynBailedOrgDTO(clash, sscA, "bill_z"), new SynBailedOrgDTO(noSsc, 0L, "bill_x"),
            new SynBailedOrgDTO(noBill, sscA, ""), new SynBailedOrgDTO(unset, sscB, "bill_w")));
        // Validation returns three entries for the four bill types, yet syncing logs all four as
        // failures and counts none as done.
        assertEquals(3, util.dataValidate().size());
        assertEquals(0, util.synBailedOrganizationForList());
        // Failed bill types keep the organisations they already had.
        assertEquals(Arrays.asList(org1), orgs(clash));
        assertEquals(Arrays.asList(org1), orgs(unset));
        String reason = log(clash).getString("failurereason");
        // The clash reason names the other bill type and the overlapping organisation.
        assertTrue(reason, reason.contains("适用组织范围不能有交集") && reason.contains("USED") && reason.contains("Org 2"));
        assertTrue(log(noSsc).getString("failurereason").contains("共享中心”缺失"));
        assertTrue(log(noBill).getString("failurereason").contains("来源单据”缺失"));
        assertTrue(log(unset).getString("failurereason").contains("委托关系未设置"));
        for (long id : new long[] {clash, noSsc, noBill, unset}) {
            assertEquals("1", log(id).getString("synstatus"));
        }
    }

    @Test
    public void aRefusedBillSaveLeavesNoSuccessLog() {
        long refused = billType("R1", "bill_x", sscA);
        // A check constraint on t_tk_taskbillorg makes saving only this bill type's organisations
        // fail. It is dropped in finally so that later tests can still save.
        DB.execute(DBRoute.of("ssc"), "ALTER TABLE t_tk_taskbillorg ADD CONSTRAINT refused CHECK (fid <> " + refused + ")",
            null);
        try {
            assertEquals(0, new OrganizationSynchronizeUtil(Arrays.asList(new SynBailedOrgDTO(refused, sscA, "bill_x")))
                .synBailedOrganizationForList());
        } finally {
            DB.execute(DBRoute.of("ssc"), "ALTER TABLE t_tk_taskbillorg DROP CONSTRAINT refused", null);
        }
        // A refused save leaves the bill type without organisations and writes no log row at all,
        // neither success nor failure.
        assertEquals(new ArrayList<Long>(), orgs(refused));
        assertEquals(0, rows("task_synorglog", "id", "bizbill", refused).size());
    }

    @Test
    public void syncWithoutValidationIgnoresClashes() {
        long clash = billType("Z2", "bill_z", sscA);
        // Without validation the overlap with USED is never checked, so Z2 gets both organisations
        // and logs success.
        int done = new OrganizationSynchronizeUtil(Arrays.asList(new SynBailedOrgDTO(clash, sscA, "bill_z")))
            .synBailedOrganizationWithoutValidate();
        assertEquals(1, done);
        assertEquals(Arrays.asList(org1, org2), orgs(clash));
        assertEquals("0", log(clash).getString("synstatus"));
    }
}
