/*
 * Checks that CreateTaskByWorkflow.createTask turns a workflow node into one SSC task, filling it
 * from the bill, bill type, task type and SSC, writing a wf_trdhicomment record and moving
 * workflow task 9001's handlestate. It also checks that the call returns 0 and writes no row for a
 * repeat, a bill of another org or a zero SSC id. The second test forces failures and counts what
 * they leave in task_exceptionrecord, task_recordexcept and the ssc_exception ledger. Fixtures are
 * static and shared, so that test restores the taskoriginal value it changes.
 */
package kd.ssc.task.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.SscTestBase;

/** The workflow's SSC node creates a task, or records why it could not. */
public class CreateTaskByWorkflowTest extends SscTestBase {

    /**
     * Runs once for the class: workflow task 9001 starts with an empty handlestate and is the
     * assign id of every create call, and scenarios 1 and 2 are the ones the ledger rows of the
     * second test carry.
     */
    @BeforeClass
    public static void seed() {
        seedBillType();
        save("wf_task", "id", 9001L, "handlestate", "");
        save("ssc_scenario_def", "id", 1L, "enable", "1");
        save("ssc_scenario_def", "id", 2L, "enable", "1");
    }

    /**
     * Every call uses the shared bill type and SSC, operations audit and unaudit, 0L and workflow
     * task 9001; the result is the new task's id, expected to be 0 wherever no task is made.
     */
    private static long create(DynamicObject bill, long taskTypeId) {
        return new CreateTaskByWorkflow().createTask(taskTypeId, billType.getLong("id"), bill.getPkValue().toString(),
            ssc.getLong("id"), "audit", "unaudit", 0L, "9001");
    }

    /**
     * Returns the KDException's error code; a normal return fails the test, and since fail throws,
     * the null is never returned.
     */
    private static String failure(DynamicObject bill, long taskTypeId) {
        try {
            create(bill, taskTypeId);
        } catch (KDException e) {
            return e.getErrorCode().getCode();
        }
        fail("no failure");
        return null;
    }

    @Test
    public void workflowNodeCreatesOneTaskForABillOfTheBillTypesRange() {
        DynamicObject bill = saveBill("BX-1", org, "100");
        // The image map marks the bill as imaged, so the task is expected with imageok true and
        // workflow task 9001 gets an upload comment.
        save("task_billimagemap", "billid", bill.getPkValue().toString(), "scanuserid", String.valueOf(USER_ID));
        long id = create(bill, taskType.getLong("id"));
        DynamicObject task = BusinessDataServiceHelper.loadSingle(id, "task_task");
        assertEquals(billType.getPkValue(), task.getLong("billtype.id"));
        assertEquals(taskType.getPkValue(), task.getLong("tasktypeid.id"));
        assertEquals(ssc.getPkValue(), task.getLong("sscid.id"));
        assertEquals(org.getPkValue(), task.getLong("org.id"));
        assertEquals(USER_ID, task.getLong("applier.id"));
        assertEquals(bill.getPkValue(), task.getLong("billlongid"));
        // Packed as billid|number|assignid|source|state|pooltype|imageok, so a bill with id 42
        // would give 42|BX-1|9001|1|12|0|true.
        assertEquals(bill.getPkValue().toString() + "|BX-1|9001|1|12|0|true", String.join("|", task.getString("billid"),
            task.getString("billnumber"), task.getString("assignid"), task.getString("source"), task.getString("state"),
            task.getString("pooltype"), String.valueOf(task.getBoolean("imageok"))));
        // the workflow shows the SSC's approval record and the task's pool state
        DynamicObject record = rows("wf_trdhicomment", "taskid,subactivityname,resultname", "id", id).get(0);
        // The record is keyed by the SSC task id and names workflow task 9001, sub-activity Review
        // and result 待分配 (pending assignment).
        assertEquals("9001|Review|待分配", record.getString("taskid") + "|" + record.getString("subactivityname") + "|"
            + record.getString("resultname"));
        assertEquals("0", rows("wf_task", "handlestate", "id", 9001L).get(0).getString("handlestate"));
        // the image is uploaded: the module's microservice adds the image comment to the workflow task
        assertEquals("上传影像成功", rows("wf_comment", "resultname", "taskid", 9001L).get(0).getString("resultname"));

        // A second create for the same bill and task type returns 0, and the bill still has one
        // task.
        assertEquals(0L, create(bill, taskType.getLong("id")));
        assertEquals(1, rows("task_task", "id", "billid", bill.getPkValue()).size());
        // no image map for the bill (the bill type uses no images): imageok false and no image comment
        DynamicObject noImage = saveBill("BX-4", org, "40");
        assertFalse(BusinessDataServiceHelper.loadSingle(create(noImage, taskType.getLong("id")), "task_task").getBoolean("imageok"));
        // Still one comment on task 9001: only BX-1 added one.
        assertEquals(1, rows("wf_comment", "resultname", "taskid", 9001L).size());

        DynamicObject elsewhere = saveBill("BX-2", save("bos_org", "number", "ORG02", "name", "Other"), "50");
        assertEquals(0L, create(elsewhere, taskType.getLong("id")));
        DynamicObject tried = saveBill("BX-3", org, "70");
        // createTaskForTest with SSC id 0 and no workflow task id also returns 0, and neither this
        // bill nor the ORG02 bill gets a row.
        assertEquals(0L, new CreateTaskByWorkflow().createTaskForTest(taskType.getLong("id"), billType.getLong("id"),
            tried.getPkValue().toString(), 0L, "audit", "unaudit", 0L));
        assertEquals(0, rows("task_task", "id", "billid", elsewhere.getPkValue()).size()
            + rows("task_task", "id", "billid", tried.getPkValue()).size());
    }

    @Test
    public void failuresAreLoggedRecordedOncePerBillAndLedgered() {
        DynamicObject bill = saveBill("BX-9", org, "30");
        // taskoriginal 1 on the child row makes createTask throw fi.ssc.taskCreateMethod; the
        // failure is provoked twice for one bill to show the exception record is not duplicated.
        billTypeChild.set("taskoriginal", "1");
        SaveServiceHelper.save(new DynamicObject[] {billTypeChild});
        try {
            assertEquals("fi.ssc.taskCreateMethod", failure(bill, taskType.getLong("id")));
            assertEquals("fi.ssc.taskCreateMethod", failure(bill, taskType.getLong("id")));
        } finally {
            billTypeChild.set("taskoriginal", "0");
            SaveServiceHelper.save(new DynamicObject[] {billTypeChild});
        }
        // a task type the bill type names but that does not exist: C1002 while preparing
        DynamicObject child = save("task_taskbill_child", "tasktype", 4242L, "taskoriginal", "0");
        addRow(billType, "entryentity", "tasktype", 4242L, "childpkid", child.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {billType});
        assertEquals("C1002", failure(bill, 4242L));

        DynamicObjectCollection records = rows("task_exceptionrecord",
            "exceptiontype,iscompensate,compensatestatus,billtype,requestparam", "billid", bill.getPkValue());
        // Three failures but two records: both taskCreateMethod failures share one
        // task_createmethod record (iscompensate 0), and C1002 gets a task_wf record (iscompensate
        // 1).
        assertEquals(2, records.size());
        for (DynamicObject record : records) {
            boolean method = "task_createmethod".equals(record.getString("exceptiontype"));
            assertEquals(method ? "task_createmethod" : "task_wf", record.getString("exceptiontype"));
            assertEquals(method ? "0" : "1", record.getString("iscompensate"));
            assertEquals("0|" + BILL_ENTITY, record.getString("compensatestatus") + "|" + record.getString("billtype"));
            assertTrue(record.getString("requestparam").contains("\"taskTypeId\":\"" + (method ? taskType.getPkValue() : 4242)));
        }
        DynamicObjectCollection logs = rows("task_recordexcept", "errormsg,respcode,param", "voucherid", bill.getPkValue());
        // The request log has one row per failure; the third, from C1002, has respcode 500 and
        // assignID 9001 in its param.
        assertEquals(3, logs.size());
        assertEquals("C1002|500", logs.get(2).getString("errormsg") + "|" + logs.get(2).getString("respcode"));
        assertTrue(logs.get(2).getString("param").contains("\"assignID\":\"9001\""));

        DynamicObjectCollection ledger = rows("ssc_exception", "scenario,billno,entryentity.executemethod executemethod",
            "billid", bill.getPkValue());
        // The ledger also has one row per failure: scenario 1 for both taskCreateMethod failures
        // and 2 for C1002; the first row's billno is no-number.
        assertEquals(3, ledger.size());
        assertEquals("1|1|2", ledger.get(0).getString("scenario") + "|" + ledger.get(1).getString("scenario") + "|"
            + ledger.get(2).getString("scenario"));
        assertEquals("no-number", ledger.get(0).getString("billno"));
    }
}
