/*
 * Checks BizBillValidateUtil's queries over bill types in task_taskbill. One query asks whether a
 * centre has another effective bill type for the same source bill. Another asks whether chosen
 * organisations are already used by a bill type of the same status. A third asks which
 * organisations lack a matching bill type. The seeded bill type, numbered BT01 in the expected
 * message, covers the first organisation. The seed adds BT02 with effective status 2 for a second
 * organisation. The tests only read, so they do not depend on run order.
 */
package kd.ssc.task.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.SscTestBase;

/** Validating a business bill's configuration (bill type, effective status, applicable organisations). */
public class BizBillValidateUtilTest extends SscTestBase {
    private static long sscId;
    private static long billTypeId;
    private static long orgId;
    private static long onWayOrgId;

    @BeforeClass
    public static void seed() {
        seedBillType();
        // Gives the seeded bill type create-task model 1, the same model BT02 is saved with.
        billType.set("createtaskmodel", "1");
        SaveServiceHelper.save(new DynamicObject[] {billType});
        sscId = ssc.getLong("id");
        billTypeId = billType.getLong("id");
        orgId = org.getLong("id");
        onWayOrgId = save("bos_org", "number", "ORG02", "name", "Trading company").getLong("id");
        // Effective status 2 keeps BT02 out of the plain clash check. Only
        // validateOnWayBizBillOrgUsed reports it.
        DynamicObject onWay = save("task_taskbill", "number", "BT02", "name", "On the way", "bindbill", BILL_ENTITY,
            "ssccenter", sscId, "effective", "2", "createtaskmodel", "1");
        addRow(onWay, "sscbillorgpar", "fbasedataid", onWayOrgId);
        SaveServiceHelper.save(new DynamicObject[] {onWay});
    }

    @Test
    public void existMultiEffectiveBizBillLooksForAnotherEffectiveBillOfTheCenter() {
        // The seeded bill type counts for this centre and source bill. Another source bill, or an
        // id that is no centre, finds nothing.
        assertTrue(BizBillValidateUtil.existMultiEffectiveBizBill(sscId, BILL_ENTITY));
        assertFalse(BizBillValidateUtil.existMultiEffectiveBizBill(sscId, "er_tripreimbursebill"));
        assertFalse(BizBillValidateUtil.existMultiEffectiveBizBill(onWayOrgId, BILL_ENTITY));
        // Leaving out the bill type's own id finds no other bill type, while an unknown id counts
        // the seeded one as another.
        assertFalse(BizBillValidateUtil.existMultiEffectiveBizBillIncludeIdFilter(sscId, billTypeId, BILL_ENTITY));
        assertTrue(BizBillValidateUtil.existMultiEffectiveBizBillIncludeIdFilter(sscId, billTypeId + 1000, BILL_ENTITY));
        // A zero centre id, a negative bill type id and a blank entity name are each rejected with
        // IllegalArgumentException, whose message starts with the input-parameter prefix.
        for (Object[] bad : new Object[][] {{0L, billTypeId, BILL_ENTITY}, {sscId, -1L, BILL_ENTITY}, {sscId, billTypeId, " "}}) {
            try {
                BizBillValidateUtil.existMultiEffectiveBizBillIncludeIdFilter((Long) bad[0], (Long) bad[1], (String) bad[2]);
                fail("accepted " + Arrays.toString(bad));
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().startsWith("入参："));
            }
        }
    }

    @Test
    public void validateOrgUsedReportsOrganisationsTakenByAnotherBillOfTheSameStatus() {
        List<Long> orgs = Arrays.asList(orgId, onWayOrgId);
        // An unknown bill type taking both organisations clashes with BT01 over the first
        // organisation only. The message names the source bill, centre, bill type and
        // organisation, and it ends in a newline.
        Map.Entry<Boolean, String> clash = BizBillValidateUtil.validateOrgUsed(orgs, billTypeId + 1000, BILL_ENTITY, 0);
        assertFalse(clash.getKey());
        assertEquals("多个业务单据的来源单据（Daily reimbursement）相同时，适用组织范围不能有交集：共享中心（Shared service center）"
            + "下业务单据（编号：BT01；名称：Daily reimbursement）的适用组织已引用组织（Sales company）\n", clash.getValue());
        // A bill type's own organisations never clash with itself. A status that no bill type has,
        // such as 7, finds no clash either.
        assertTrue(BizBillValidateUtil.validateOrgUsed(orgs, billTypeId, BILL_ENTITY, 0).getKey());
        assertTrue(BizBillValidateUtil.validateOrgUsed(orgs, 0, BILL_ENTITY, 7).getKey());

        // The on-way check reports BT02 and the organisation it holds. A list holding only the
        // first organisation passes.
        Map.Entry<Boolean, String> onWay = BizBillValidateUtil.validateOnWayBizBillOrgUsed(orgs, billTypeId, BILL_ENTITY, 0);
        assertFalse(onWay.getKey());
        assertTrue(onWay.getValue().contains("BT02") && onWay.getValue().contains("Trading company"));
        assertTrue(BizBillValidateUtil.validateOnWayBizBillOrgUsed(Collections.singletonList(orgId), 0, BILL_ENTITY, 0).getKey());

        // An empty entity name or a null list fails the check, whereas an empty list passes.
        assertFalse(BizBillValidateUtil.validateOrgUsed(orgs, 0, "", 0).getKey());
        assertFalse(BizBillValidateUtil.validateOrgUsed(null, 0, BILL_ENTITY, 0).getKey());
        assertTrue(BizBillValidateUtil.validateOrgUsed(new ArrayList<>(), 0, BILL_ENTITY, 0).getKey());
    }

    @Test
    public void organisationsWithoutAnEffectiveWorkflowBillAreNamed() {
        List<Long> ids = new ArrayList<>(Arrays.asList(orgId, onWayOrgId));
        // Organisations that pass are removed from the given list in place. The failing ones stay
        // in it and are also returned as id to name.
        Map<Long, String> failed = BizBillValidateUtil.getOrgMapOfFailBizBillCon(BILL_ENTITY, ids, "1", "1");
        assertEquals(Collections.singletonMap(onWayOrgId, "Trading company"), failed);
        assertEquals(Collections.singletonList(onWayOrgId), ids);
        // null rather than an empty map comes back when every organisation passes, and also when
        // no entity is given.
        assertNull(BizBillValidateUtil.getOrgMapOfFailBizBillCon(BILL_ENTITY, new ArrayList<>(Arrays.asList(orgId)), "1", "1"));
        // With 0 as the first flag the seeded bill type no longer matches, so the first
        // organisation fails as well.
        assertEquals(1, BizBillValidateUtil.getOrgMapOfFailBizBillCon(BILL_ENTITY, new ArrayList<>(Arrays.asList(orgId)), "0", "1").size());
        assertNull(BizBillValidateUtil.getOrgMapOfFailBizBillCon(null, new ArrayList<>(Arrays.asList(orgId)), "1", "1"));

        assertEquals("", BizBillValidateUtil.checkUseOrgOfOnWayBizBIll(BILL_ENTITY, new ArrayList<>(Arrays.asList(orgId))).getValue());
        List<Long> many = new ArrayList<>(Arrays.asList(orgId, onWayOrgId));
        // Adds five organisations with no bill type, giving seven ids, six of which have no
        // effective bill type.
        for (int i = 3; i <= 7; i++) {
            many.add(save("bos_org", "number", "ORG0" + i, "name", "Company " + i).getLong("id"));
        }
        Map.Entry<Boolean, String> check = BizBillValidateUtil.checkUseOrgOfOnWayBizBIll(BILL_ENTITY, many);
        assertFalse(check.getKey());
        // Keeps only the text between the Chinese quotation marks, which is the list of names.
        String names = check.getValue().replaceAll("^.*“(.*)”.*$", "$1");
        assertTrue(names, names.endsWith("等6个组织"));
        // Six failing organisations are shown as five comma-separated names, followed by the total
        // of 6.
        assertEquals(5, names.replace("等6个组织", "").split(",").length);
    }
}
