/*
 * Tests the deletion entry points of DeleteTaskUtil. Helpers build a bill whose vouchers are
 * linked through ai_daptracker and a task assigned to a freshly saved wf_task. Each test can then
 * check what deletion does to the task, the workflow, the vouchers, the trackers and the
 * task_partaskinst flows. An audited voucher blocks manual deletion. Deletion after an abandoned
 * process reports the task as deleted and ledgers the failure. A failed workflow update is
 * ledgered while the task still goes.
 */
package kd.ssc.task.delete.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.SscTestBase;

/** Tasks deleted by hand, after an abandoned process, singly and without workflow update. */
public class DeleteTaskUtilTest extends SscTestBase {

    @BeforeClass
    public static void seed() {
        seedBillType();
        // Scenarios 5 to 7 are enabled; the ledger rows checked below carry 5 and 7.
        for (long scenario = 5; scenario <= 7; scenario++) {
            save("ssc_scenario_def", "id", scenario, "enable", "1");
        }
    }

    /** A reimbursement bill with one voucher per given state ("C" audited), linked through ai_daptracker. */
    private static String bill(String... voucherStates) {
        long billId = saveBill("BX", org, "10").getLong("id");
        // One gl_voucher and one tracker row per state given, so bill("A", "C") yields two
        // trackers, one of them for an audited voucher.
        for (String state : voucherStates) {
            long voucherId = save("gl_voucher", "billstatus", state).getLong("id");
            save("ai_daptracker", "sourcebillid", billId, "voucherid", voucherId);
        }
        return String.valueOf(billId);
    }

    /** A task of the bill, created by the workflow task of that id (saved as a wf_task). */
    private static long task(String billId, long workflowTaskId) {
        save("wf_task", "id", workflowTaskId, "handlestate", "");
        // assignid is the workflow task id as text, which the ledger's retry field is later
        // expected to hold; billnumber BX-<id> becomes the ledger's billno.
        return save("task_task", "billtype", billType.getPkValue(), "tasktypeid", taskType.getPkValue(), "sscid",
            ssc.getPkValue(), "billid", billId, "billnumber", "BX-" + billId, "assignid", String.valueOf(workflowTaskId),
            "pooltype", "0").getLong("id");
    }

    private static int count(String entity, String field, Object value) {
        return rows(entity, "id", field, value).size();
    }

    @Test
    public void manualDeletionRemovesTheTaskAndTellsTheWorkflow() {
        long id = task(bill(), 9201L);
        // deleteTasks returns the ids it deleted, here exactly the one given.
        assertArrayEquals(new Long[] {id}, DeleteTaskUtil.deleteTasks(new Long[] {id}, USER_ID));
        assertEquals(0, count("task_task", "id", id));
        // The record names workflow task 9201, user 100 and result 任务删除; the wf_task ends with
        // handlestate 5 and participant 100.
        DynamicObject record = rows("wf_trdhicomment", "taskid,userid,resultname,auditmessage", "id", id).get(0);
        assertEquals("9201|100|任务删除|当前任务已人工删除。", record.getString("taskid") + "|" + record.getString("userid")
            + "|" + record.getString("resultname") + "|" + record.getString("auditmessage"));
        DynamicObject wfTask = rows("wf_task", "handlestate,participant", "id", 9201L).get(0);
        assertEquals("5|100", wfTask.getString("handlestate") + "|" + wfTask.getString("participant"));
    }

    @Test
    public void auditedVoucherStopsTheDeletion() {
        String billId = bill("A", "C");
        long id = task(billId, 9202L);
        // The audited voucher makes manual deletion return an empty array and write no ledger row.
        assertEquals(0, DeleteTaskUtil.deleteTasks(new Long[] {id}, USER_ID).length);
        assertEquals(0, count("ssc_exception", "taskid", id));
        // after an abandoned process the task counts as deleted, and the failure goes to the ledger (scenario 7)
        assertArrayEquals(new Long[] {id}, DeleteTaskUtil.deleteTaskAfterProcessAbandon(new Long[] {id}));
        assertEquals(1, count("task_task", "id", id));
        assertEquals(2, count("ai_daptracker", "sourcebillid", Long.valueOf(billId)));
        assertEquals(0, count("wf_trdhicomment", "id", id));
        DynamicObject ledger = rows("ssc_exception", "scenario,billid,billtype,tasktypeid,ssc,retry,bizattribute,"
            + "billno,entryentity.executemethod executemethod,entryentity.log log", "taskid", id).get(0);
        // Expected as
        // scenario|billid|billtype|tasktypeid|ssc|retry|bizattribute|billno|executemethod, with
        // retry 9202 being the workflow task id; the entry log names the audited voucher.
        assertEquals("7|" + billId + "|" + billType.getPkValue() + "|" + taskType.getPkValue() + "|" + ssc.getPkValue()
            + "|9202|流程终止删除|BX-" + billId + "|2", String.join("|", ledger.getString("scenario"),
            ledger.getString("billid"), ledger.getString("billtype"), ledger.getString("tasktypeid"),
            ledger.getString("ssc"), ledger.getString("retry"), ledger.getString("bizattribute"),
            ledger.getString("billno"), ledger.getString("executemethod")));
        assertTrue(ledger.getString("log").contains("存在已审核凭证"));
    }

    @Test
    public void unauditedVouchersAndRunningFlowsOfTheBillGoWithTheTask() throws Exception {
        String billId = bill("A", "B");
        long id = task(billId, 9203L);
        // Two flows of the bill, one running (ptstatus 1) and one finished (2), and two nodes of
        // the running one: this task's node in state 1 and another task's node in state 2.
        long running = save("task_partaskinst", "billtype", billType.getPkValue(), "billid", billId, "workflowid",
            9203L, "ptstatus", 1).getLong("id");
        long done = save("task_partaskinst", "billtype", billType.getPkValue(), "billid", billId, "workflowid",
            9203L, "ptstatus", 2).getLong("id");
        long processing = save("task_partaskinstnode", "instantid", running, "taskid", id, "state", 1).getLong("id");
        long completed = save("task_partaskinstnode", "instantid", running, "taskid", 1L, "state", 2).getLong("id");
        // Deletion removes the task, both trackers and the unaudited voucher B; only the running
        // flow and this task's node move to 3, and the finished ones keep 2.
        assertTrue(DeleteTaskUtil.deleteSingleTask(id, USER_ID));
        assertEquals(0, count("task_task", "id", id));
        assertEquals(0, count("ai_daptracker", "sourcebillid", Long.valueOf(billId)));
        assertEquals(0, rows("gl_voucher", "id", "billstatus", "B").size());
        assertEquals("3|2", rows("task_partaskinst", "ptstatus", "id", running).get(0).getString("ptstatus") + "|"
            + rows("task_partaskinst", "ptstatus", "id", done).get(0).getString("ptstatus"));
        assertEquals("3|2", rows("task_partaskinstnode", "state", "id", processing).get(0).getString("state") + "|"
            + rows("task_partaskinstnode", "state", "id", completed).get(0).getString("state"));
    }

    @Test
    public void billsOutsideThePlatformAndMissingTasks() throws Exception {
        // For a bill id that is not a number the task is deleted but the bill's running flow keeps
        // ptstatus 1.
        long id = task("EXT-0001", 9204L);
        save("task_partaskinst", "billtype", billType.getPkValue(), "billid", "EXT-0001", "workflowid", 9204L,
            "ptstatus", 1);
        assertTrue(DeleteTaskUtil.deleteSingleTask(id, USER_ID));
        assertEquals(0, count("task_task", "id", id));
        assertEquals("1", rows("task_partaskinst", "ptstatus", "billid", "EXT-0001").get(0).getString("ptstatus"));
        // For a task id with no row, both deleteSingleTask and deleteTaskWithoutUpdateWf return
        // true.
        assertTrue(DeleteTaskUtil.deleteSingleTask(987654L, USER_ID));
        assertTrue(DeleteTaskUtil.deleteTaskWithoutUpdateWf(987654L));
    }

    @Test
    public void failedWorkflowUpdateIsRecordedAndTheTaskStaysDeleted() throws Exception {
        // the task type is gone, so the workflow record (named after it) cannot be written: scenario 5
        save("wf_task", "id", 9205L, "handlestate", "");
        // Task type 4242 has no row, so the workflow record fails; deleteSingleTask still returns
        // true and removes the task, and the ledger row has scenario 5 and bizattribute 手工删除.
        long id = save("task_task", "billtype", billType.getPkValue(), "tasktypeid", 4242L, "sscid", ssc.getPkValue(),
            "billid", bill(), "assignid", "9205").getLong("id");
        assertTrue(DeleteTaskUtil.deleteSingleTask(id, USER_ID));
        assertEquals(0, count("task_task", "id", id));
        DynamicObject ledger = rows("ssc_exception", "scenario,bizattribute", "taskid", id).get(0);
        assertEquals("5|手工删除", ledger.getString("scenario") + "|" + ledger.getString("bizattribute"));
        // the same for a bill outside the platform, whose bill id is no number
        save("wf_task", "id", 9207L, "handlestate", "");
        long external = save("task_task", "billtype", billType.getPkValue(), "tasktypeid", 4242L, "sscid",
            ssc.getPkValue(), "billid", "EXT-0002", "assignid", "9207").getLong("id");
        assertTrue(DeleteTaskUtil.deleteSingleTask(external, USER_ID));
        assertEquals(0, count("task_task", "id", external));
    }

    @Test
    public void deletionWithoutWorkflowUpdateIsForcedOnlyBySetting() {
        String billId = bill("C");
        long id = task(billId, 9206L);
        // With an audited voucher this returns false and keeps the task until a task_paramcontrol
        // row sets forceDeleteTask true; then the task goes but its tracker stays.
        assertFalse(DeleteTaskUtil.deleteTaskWithoutUpdateWf(id));
        assertEquals(1, count("task_task", "id", id));
        save("task_paramcontrol", "paramname", "forceDeleteTask", "paramvalue", "true");
        assertTrue(DeleteTaskUtil.deleteTaskWithoutUpdateWf(id));
        assertEquals(0, count("task_task", "id", id));
        assertEquals(1, count("ai_daptracker", "sourcebillid", Long.valueOf(billId)));
    }
}
