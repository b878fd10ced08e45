/*
 * Tests CreateTask4ExternalSystem, which turns a request map from an external system into a
 * task_task with source "4". External org and person ids are mapped through bos_sysintmapping
 * rows. The same request writes a bill image map row, a task_ext_param row and one attachment
 * queue message per attachment id. seed runs once for the class, and param builds a full request
 * for one bill id. A failed create is logged in task_recordexcept, and json2DynamicObject turns a
 * bill data map into a bill object.
 */
package kd.ssc.task.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Queues;
import kd.ssc.SscTestBase;

/** An external system hands a bill to the SSC. */
public class CreateTask4ExternalSystemTest extends SscTestBase {
    /**
     * Queue name used with Queues.take under "ssc" to read the attachment messages.
     */
    private static final String ATTACHMENT_QUEUE = "kd.ssc.task.eas.ssc_attachment";

    @BeforeClass
    public static void seed() {
        // seedBillType, org and USER_ID come from SscTestBase.
        seedBillType();
        save("bas_extenderp", "number", "EAS", "name", "EAS");
        // System 1 maps E-ORG to org and E-100 to USER_ID, which the task's org and applier are
        // expected to carry.
        save("bos_sysintmapping", "system", 1L, "entitynumber", "bos_org", "externalid", "E-ORG",
            "internalid", org.getPkValue().toString(), "internalnumber", "ORG01", "internalname", "Sales company");
        save("bos_sysintmapping", "system", 1L, "entitynumber", "bos_person", "externalid", "E-100",
            "internalid", String.valueOf(USER_ID), "internalnumber", "u100", "internalname", "Zhang San");
        // An attachment bound to BILL_ENTITY and EXT-1; its name appears in the queue message as
        // "[invoice.pdf]".
        save("bos_attachment", "formid", BILL_ENTITY, "pkid", "EXT-1", "attachmentpanel", "attachmentpanel",
            "name", "invoice.pdf");
    }

    /**
     * Builds a request for billId: the bill number is "NO-" plus the id, the image url ends in the
     * id, and two attachment ids (A1, A2) are given.
     */
    private static Map<String, Object> param(String billId, String billType, String taskType) {
        Map<String, Object> bill = new HashMap<>();
        bill.put("billno", "NO-" + billId);
        Map<String, Object> image = new HashMap<>();
        image.put("imageNumber", "IMG-1");
        image.put("imageUrl", "http://image/" + billId);
        image.put("imageState", Collections.singletonMap("value", "1"));
        Map<String, Object> param = new HashMap<>();
        param.put("billType", billType);
        param.put("billData", bill);
        param.put("taskType", taskType);
        param.put("orgId", "E-ORG");
        param.put("applierId", "E-100");
        param.put("billId", billId);
        param.put("oprtNumber", "audit");
        param.put("workflowNode", "8001");
        param.put("workflowInst", "8000");
        param.put("billimage", image);
        param.put("attachmentIds", Arrays.asList(Collections.singletonMap("id", "A1"), Collections.singletonMap("id", "A2")));
        param.put("extParam", Collections.singletonMap("voucherType", "EAS"));
        param.put("sourceSys", "EAS");
        return param;
    }

    @Test
    public void externalSystemCreatesATaskWithImageExtensionParametersAndAttachments() {
        // Taking from the queue first empties it, so the counts below see only this test's
        // messages.
        Queues.take("ssc", ATTACHMENT_QUEUE);
        long id = new CreateTask4ExternalSystem().createTask(param("EXT-1", BILL_ENTITY, "1"));
        DynamicObject task = BusinessDataServiceHelper.loadSingle(id, "task_task");
        // The assign id comes from workflowNode and the bill number from billData; billlongid
        // stays 0 for this text bill id.
        assertEquals("4|8001|EXT-1|NO-EXT-1|0", String.join("|", task.getString("source"), task.getString("assignid"),
            task.getString("billid"), task.getString("billnumber"), String.valueOf(task.getLong("billlongid"))));
        assertEquals(org.getPkValue(), task.getLong("org.id"));
        assertEquals(USER_ID, task.getLong("applier.id"));
        DynamicObject image = rows("task_billimagemap", "billtype,billid,billnumber,imageurl,imagestate", "imagenumber",
            "IMG-1").get(0);
        assertEquals(BILL_ENTITY + "|EXT-1|NO-EXT-1|http://image/EXT-1|1", String.join("|", image.getString("billtype"),
            image.getString("billid"), image.getString("billnumber"), image.getString("imageurl"), image.getString("imagestate")));
        // extParam is stored as a JSON string, with the applier's mapped user as its creator.
        DynamicObject ext = rows("task_ext_param", "extparam_tag,creator", "taskid", id).get(0);
        assertEquals("{\"voucherType\":\"EAS\"}", ext.getString("extparam_tag"));
        assertEquals(USER_ID, ext.getLong("creator"));
        // one message per attachment id, for the external system's attachment consumer
        List<Object> messages = Queues.take("ssc", ATTACHMENT_QUEUE);
        // Two attachment ids give two messages; the second carries A2's map together with the bill
        // and the task id.
        assertEquals(2, messages.size());
        Map<?, ?> message = (Map<?, ?>) messages.get(1);
        assertEquals("[invoice.pdf]|{id=A2}|" + BILL_ENTITY + "|EXT-1|" + id, message.get("fileName") + "|"
            + message.get("attachIDMap") + "|" + message.get("bindbillNumber") + "|" + message.get("billID") + "|"
            + message.get("taskID"));

        // a second bill with the same image takes the image over
        long second = new CreateTask4ExternalSystem().createTask(param("EXT-2", BILL_ENTITY, "1"));
        // IMG-1 still has a single map row, which now points to EXT-2 and its url.
        List<DynamicObject> images = rows("task_billimagemap", "billid,imageurl", "imagenumber", "IMG-1");
        assertEquals(1, images.size());
        assertEquals("EXT-2|http://image/EXT-2", images.get(0).getString("billid") + "|" + images.get(0).getString("imageurl"));
        assertEquals(2, Queues.take("ssc", ATTACHMENT_QUEUE).size());
        // Repeating EXT-2 returns 0, and the check at the end shows that it added no second
        // extension row.
        assertEquals(0L, new CreateTask4ExternalSystem().createTask(param("EXT-2", BILL_ENTITY, "1")));

        int tasks = rows("task_task", "id", "source", "4").size();
        // An empty request returns 0 and adds no task.
        assertEquals(0L, new CreateTask4ExternalSystem().createTask(new HashMap<>()));
        assertEquals(tasks, rows("task_task", "id", "source", "4").size());
        assertEquals(1, rows("task_ext_param", "id", "taskid", second).size());
    }

    @Test
    public void unknownBillTypeOrTaskTypeFailsAndIsLogged() {
        try {
            // A bill type the seeding did not set up throws KDBizException, and the log row
            // records the bill type, response code 500 and the class name.
            new CreateTask4ExternalSystem().createTask(param("EXT-9", "er_tripreimbursebill", "1"));
            fail("created");
        } catch (KDBizException e) {
            DynamicObject log = rows("task_recordexcept", "voucher,respcode,type", "voucherid", "EXT-9").get(0);
            assertEquals("er_tripreimbursebill|500|CreateTask4ExternalSystem", log.getString("voucher") + "|"
                + log.getString("respcode") + "|" + log.getString("type"));
        }
        try {
            // Task type "2" throws a KDException with code C1002, and the same code is logged as
            // the error message.
            new CreateTask4ExternalSystem().createTask(param("EXT-8", BILL_ENTITY, "2"));
            fail("created");
        } catch (KDException e) {
            assertEquals("C1002", e.getErrorCode().getCode());
            assertEquals("C1002", rows("task_recordexcept", "errormsg", "voucherid", "EXT-8").get(0).getString("errormsg"));
        }
    }

    @Test
    public void billDataTurnsIntoTheBillObject() {
        // Values are turned into each field's type: "3" becomes an int, a long becomes a date in
        // milliseconds, and the org number and the applier name resolve to base data. The list
        // becomes entry rows.
        Map<String, Object> trip = new HashMap<>();
        trip.put("city", "Shenzhen");
        trip.put("days", "3");
        List<Object> entries = new ArrayList<>();
        entries.add(trip);
        Map<String, Object> data = new HashMap<>();
        data.put("billno", "TR-1");
        data.put("tripdays", 3);
        data.put("budgetid", 7000000000L);
        data.put("isloan", true);
        data.put("bizdate", 86400000L);
        data.put("org", "ORG01");
        data.put("applier", "Zhang San");
        data.put("tripentry", entries);
        DynamicObject bill = new CreateTask4ExternalSystem().json2DynamicObject("er_tripreimbursebill", data);
        assertEquals("TR-1|3|7000000000|true|86400000", String.join("|", bill.getString("billno"),
            String.valueOf(bill.getInt("tripdays")), String.valueOf(bill.getLong("budgetid")),
            String.valueOf(bill.getBoolean("isloan")), String.valueOf(bill.getDate("bizdate").getTime())));
        assertEquals(org.getPkValue(), bill.getLong("org.id"));
        assertEquals(USER_ID, bill.getLong("applier.id"));
        DynamicObject row = bill.getDynamicObjectCollection("tripentry").get(0);
        assertEquals("Shenzhen|3", row.getString("city") + "|" + row.getInt("days"));

        // An org given as a map instead of a text value leaves the org field null.
        data.put("org", Collections.singletonMap("number", "ORG01"));
        assertNull(new CreateTask4ExternalSystem().json2DynamicObject("er_tripreimbursebill", data).get("org"));
    }
}
