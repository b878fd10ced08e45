/*
 * Drives the TaskFacadeImpl.approve overloads against three kinds of task. A bill-operation task
 * (source 2) runs the bill type's operation on the bill. Workflow tasks made by
 * CreateTaskByWorkflow complete their wf_task and write a wf_trdhicomment record. Node tasks of a
 * multi-level flow are started by CreateParTaskByWorkFlow on the node types from seedParTaskFlow.
 * The flow helper approves nodes in the given order and publishes each one's next-node messages,
 * and state then reports the instance and node states.
 */
package kd.ssc.task.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.standin.FormView;
import kd.ssc.SscTestBase;
import kd.ssc.task.create.CreateParTaskByWorkFlow;
import kd.ssc.task.create.CreateTaskByWorkflow;
import kd.ssc.task.partask.ParTaskMessage;
import kd.ssc.task.partask.factory.PublisherFactory;
import kd.ssc.task.partask.service.impl.ParTaskNodeServiceImpl;

/** The task list approves or rejects a bill-operation task, a workflow task and the tasks of a multi-level flow. */
public class TaskFacadeImplTest extends SscTestBase {
    /**
     * NO_ITEM is the empty item map for the approve overloads that take one.
     */
    private static final TaskFacadeImpl FACADE = new TaskFacadeImpl();
    private static final Map<String, Object> NO_ITEM = Collections.emptyMap();

    @BeforeClass
    public static void seed() {
        seedParTaskFlow();
    }

    /**
     * Saves a task directly, with the given source and the workflow id as assignid; no wf_task is
     * made for it.
     */
    private static long task(DynamicObject bill, Object taskTypeId, String source, String workflowId) {
        return save("task_task", "billtype", billType.getPkValue(), "tasktypeid", taskTypeId, "sscid", ssc.getPkValue(),
            "source", source, "assignid", workflowId, "billid", bill.getPkValue().toString()).getLong("id");
    }

    /**
     * The wf_task must exist before CreateTaskByWorkflow makes the SSC task for it.
     */
    private static long wfTask(DynamicObject bill, long workflowId) {
        save("wf_task", "id", workflowId, "handlestate", "");
        return new CreateTaskByWorkflow().createTask(taskType.getLong("id"), billType.getLong("id"), bill.getPkValue().toString(),
            ssc.getLong("id"), "audit", "unaudit", 0L, String.valueOf(workflowId));
    }

    private static String code(Callable<Boolean> approval) throws Exception {
        try {
            approval.call();
        } catch (KDException e) {
            return e.getErrorCode().getCode();
        }
        fail("approved");
        return null;
    }

    @Test
    public void billOperationTaskRunsTheBillTypesOperation() throws Exception {
        DynamicObject bill = saveBill("OP-1", org, "80");
        long task = task(bill, taskType.getPkValue(), "2", "");
        // Approving the bill-operation task audits the bill, so billstatus becomes C.
        assertTrue(FACADE.approve(task, "", true, "ok", bill, 1, "", false, null));
        assertEquals("C", values(BILL_ENTITY, "billstatus", bill.getPkValue()));
        // the open view runs the operation again on the audited bill, which refuses it
        FormView view = new FormView(BILL_ENTITY, bill);
        assertEquals("fi.ssc.OperEecuteError", code(() -> FACADE.approve(task, "", true, "ok", bill, 1, "", false, view, NO_ITEM)));
        long unconfigured = task(bill, nodeTypes[0].getPkValue(), "2", "");
        assertEquals("fi.ssc.billTypeOperNumNotConfig", code(() -> FACADE.approve(unconfigured, "", true, "", bill, 1, "",
            false, null)));
    }

    @Test
    public void workflowTaskCompletesTheWorkflowAndWritesItsRecord() throws Exception {
        long task = wfTask(saveBill("WF-1", org, "90"), 9201L);
        // Approval completes wf_task 9201 as user 100 with decision Consent and message fine, and
        // the record carries result 审核通过 and sub-activity Review.
        assertTrue(FACADE.approve(task, "", true, "fine", null, 1, "", false, null));
        assertEquals("true|100|Consent|fine", values("wf_task", "completed,userid,decision,message", 9201L));
        assertEquals("9201|100|审核通过|Consent|fine|Review", values("wf_trdhicomment",
            "taskid,userid,resultname,resultnumber,auditmessage,subactivityname", task));
        // a workflow task completed already is accepted
        assertTrue(FACADE.approve(task, "", true, "again", null, 1, "", false, null));
        // the SSC hides its handlers
        save("bos_appparameter", "appid", "83bfebc8000020ac", "viewtype", "12", "org", ssc.getPkValue(), "paramkey", "hideuser",
            "paramvalue", "true");
        // With the SSC's hideuser parameter set, both the record and the wf_task carry user -2;
        // finally deletes the parameter so that other tests see real users.
        try {
            long hidden = wfTask(saveBill("WF-2", org, "90"), 9202L);
            FACADE.approve(hidden, "", true, "ok", null, 1, "", false, null);
            assertEquals("-2|-2", values("wf_trdhicomment", "userid", hidden) + "|" + values("wf_task", "userid", 9202L));
        } finally {
            DeleteServiceHelper.delete("bos_appparameter", new QFilter("paramkey", "=", "hideuser").toArray());
        }
    }

    @Test
    public void rejectionDeletesTheBillsOtherWorkflowTasks() throws Exception {
        DynamicObject bill = saveBill("WF-3", org, "60");
        long task = wfTask(bill, 9203L);
        long other = task(bill, nodeTypes[0].getPkValue(), "1", "9204");
        // Rejecting with item apply completes wf_task 9203 with nextnodeid apply; the bill's other
        // task (source 1, workflow task 9204) gets a system rejection record from user 0 naming
        // Review and is deleted, while the rejected task stays.
        assertTrue(FACADE.approve(task, false, "wrong", 2, "Reject", Collections.singletonMap("itemId", "apply")));
        assertEquals("true|Reject|apply", values("wf_task", "completed,decision,nextnodeid", 9203L));
        assertEquals("审核不通过|Reject|wrong", values("wf_trdhicomment", "resultname,resultnumber,auditmessage", task));
        assertEquals("9204|0|系统驳回|并行任务（Review）驳回|A", values("wf_trdhicomment",
            "taskid,userid,resultname,auditmessage,subactivityname", other));
        assertEquals("0|1", rows("task_task", "id", "id", other).size() + "|" + rows("task_task", "id", "id", task).size());
    }

    /**
     * Finds the bill's task of type nodeTypes[node]; billid is stored as text.
     */
    private static long node(DynamicObject bill, int node) {
        return QueryServiceHelper.queryOne("task_task", "id", new QFilter[] {new QFilter("billid", "=", bill.getPkValue()
            .toString()), new QFilter("tasktypeid", "=", nodeTypes[node].getPkValue())}).getLong("id");
    }

    /** Starts the bill's flow with its workflow task and approves the nodes' tasks (passing on as the task list does). */
    private static DynamicObject flow(String billNo, long workflowId, int... nodes) throws Exception {
        // The flow starts at node type 0 on the given workflow task; each approved node's
        // next-node messages are published and the publisher closed before the next node is looked
        // up.
        DynamicObject bill = saveBill(billNo, org, "100");
        new CreateParTaskByWorkFlow().publishInialMessage(bill.getPkValue().toString(), billType.getLong("id"),
            new Long[] {nodeTypes[0].getLong("id")}, workflowId);
        for (int i : nodes) {
            long task = node(bill, i);
            assertTrue(FACADE.approve(task, true, "ok", 1, "Consent", NO_ITEM));
            MessagePublisher pub = PublisherFactory.getParTaskPub();
            for (ParTaskMessage msg : new ParTaskNodeServiceImpl().getNextNodeMsg(task, workflowId)) {
                pub.publish(msg);
            }
            pub.close();
        }
        return bill;
    }

    /**
     * Gives the instance's ptstatus, then per node its state, taskstate and auditmsg run together,
     * so state 2, taskstate 2 and message ok give 22ok.
     */
    private static String state(DynamicObject bill, int... nodes) {
        StringBuilder text = new StringBuilder(values("task_partaskinst", "ptstatus", QueryServiceHelper.queryOne(
            "task_partaskinst", "id", new QFilter("billid", "=", bill.getPkValue().toString()).toArray()).get("id")));
        for (int i : nodes) {
            DynamicObject row = rows("task_partaskinstnode", "state,taskstate,auditmsg", "taskid", node(bill, i)).get(0);
            text.append(' ').append(row.getString("state")).append(row.getString("taskstate")).append(row.getString("auditmsg"));
        }
        return text.toString();
    }

    @Test
    public void multiLevelNodesFinishTheirInstanceOnTheLastNodeOrOnRejection() throws Exception {
        DynamicObject bill = flow("PT-1", 9101L, 0, 1, 2);
        // After nodes 0 to 2 the instance is still 1, node 3 waits as 10 (state 1, taskstate 0, no
        // message), and the workflow task stays open.
        assertEquals("1 22ok 22ok 22ok 10", state(bill, 0, 1, 2, 3));
        assertEquals("false", values("wf_task", "completed", 9101L));
        // Approving the last node ends the instance with 2 and completes the workflow task with
        // its decision and message.
        assertTrue(FACADE.approve(node(bill, 3), true, "last", 1, "Consent", NO_ITEM));
        assertEquals("2 22last", state(bill, 3));
        assertEquals("true|Consent|last", values("wf_task", "completed,decision,message", 9101L));

        DynamicObject rejected = flow("PT-2", 9102L, 0);
        // Node 2's task exists once node 0 is approved, and is looked up before the rejection
        // removes it.
        long c = node(rejected, 2);
        assertTrue(FACADE.approve(node(rejected, 1), false, "no", 2, "Reject", NO_ITEM));
        // Rejecting node 1 ends the instance with 2 and gives node 1 state 3 and taskstate 7; node
        // 2 goes to state 5, its task row is removed, and the workflow task completes with Reject.
        assertEquals("2 37no", state(rejected, 1));
        assertEquals("5|0", rows("task_partaskinstnode", "state", "taskid", c).get(0).getString("state") + "|"
            + rows("task_task", "id", "id", c).size());
        assertEquals("true|Reject", values("wf_task", "completed,decision", 9102L));
    }
}
