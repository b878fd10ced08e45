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
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.SscTestBase;
import kd.ssc.task.partask.ParTaskMessage;
import kd.ssc.task.partask.factory.PublisherFactory;
import kd.ssc.task.partask.service.impl.ParTaskNodeServiceImpl;
import kd.ssc.task.partask.util.CreateNewPartask;

/** A multi-level flow A -> (B, C) -> D started by the workflow, one task per node through the queue. */
public class CreateParTaskByWorkFlowTest extends SscTestBase {
    private static final ParTaskNodeServiceImpl NODES = new ParTaskNodeServiceImpl();

    @BeforeClass
    public static void seed() {
        seedParTaskFlow();
    }

    /**
     * Publishes the initial message with the given node's type as the start type. Returns false
     * when the flow does not start.
     */
    private static boolean start(DynamicObject bill, long workflowId, int node) {
        return new CreateParTaskByWorkFlow().publishInialMessage(bill.getPkValue().toString(), billType.getLong("id"),
            new Long[] {nodeTypes[node].getLong("id")}, workflowId);
    }

    /** Ids of the bill's tasks of the node's task type. */
    private static DynamicObjectCollection tasks(DynamicObject bill, int node) {
        return QueryServiceHelper.query("task_task", "id,source,assignid", new QFilter[] {
            new QFilter("billid", "=", bill.getPkValue().toString()), new QFilter("tasktypeid", "=", nodeTypes[node].getPkValue())});
    }

    private static long task(DynamicObject bill, int node) {
        return tasks(bill, node).get(0).getLong("id");
    }

    /** The bill's latest instance (id, ptstatus). */
    private static DynamicObject inst(DynamicObject bill) {
        // Newest first, so after a restart the new instance is returned.
        DynamicObjectCollection insts = QueryServiceHelper.query("task_partaskinst", "id,ptstatus",
            new QFilter("billid", "=", bill.getPkValue().toString()).toArray(), "id desc");
        return insts.isEmpty() ? null : insts.get(0);
    }

    /** The node's task is done: the tables follow and the next nodes' messages are published. */
    private static void complete(long taskId, long workflowId) {
        // Done as a node's completion does it: tables first, then the next nodes' messages. The
        // publisher is closed after publishing.
        NODES.updateTableAfterNodeTaskComplete(taskId);
        MessagePublisher pub = PublisherFactory.getParTaskPub();
        for (ParTaskMessage msg : NODES.getNextNodeMsg(taskId, workflowId)) {
            pub.publish(msg);
        }
        pub.close();
    }

    /**
     * Returns the error code createNewTask throws, and fails the test if nothing is thrown.
     */
    private static String failure(ParTaskMessage message) {
        try {
            CreateNewPartask.createNewTask(message);
        } catch (KDException e) {
            return e.getErrorCode().getCode();
        }
        fail("no failure");
        return null;
    }

    @Test
    public void flowRunsFromTheStartNodeThroughParallelNodesToItsEnd() {
        DynamicObject bill = saveBill("PT-1", org, "100");
        assertTrue(start(bill, 9101L, 0));
        long instId = inst(bill).getLong("id");
        DynamicObject a = tasks(bill, 0).get(0);
        // A workflow-started task has source 5 and the workflow id as assignid.
        assertEquals("5|9101", a.getString("source") + "|" + a.getString("assignid"));
        DynamicObjectCollection nodes = rows("task_partaskinstnode", "taskid,nodedefid,state,parenttaskid", "instantid", instId);
        assertEquals(1, nodes.size());
        // The start node row: nodedefid "A_n1_" plus its type id, state 1, parent task 0.
        assertEquals(a.getLong("id") + "|A_n1_" + nodeTypes[0].getPkValue() + "|1|0", nodes.get(0).getLong("taskid") + "|"
            + nodes.get(0).getString("nodedefid") + "|" + nodes.get(0).getInt("state") + "|" + nodes.get(0).getLong("parenttaskid"));
        // A has two next nodes, B and C.
        assertEquals(2, rows("task_partaskcurnode", "nextnodedefid", "curtaskid", a.getLong("id")).size());

        complete(a.getLong("id"), 9101L);
        long b = task(bill, 1);
        assertEquals(1, tasks(bill, 2).size());
        ParTaskMessage again = new ParTaskMessage(ssc.getLong("id"), billType.getLong("id"), bill.getPkValue().toString(),
            flowDefId, instId, nodeTypes[1].getLong("id"), "B_n2_" + nodeTypes[1].getPkValue(), 9101L);
        // Sending B's message again for the same instance fails with -2, and no second B task is
        // made.
        assertEquals("-2", failure(again));

        complete(b, 9101L);
        // D waits for both parents: after B alone there is no D task.
        assertEquals(0, tasks(bill, 3).size());
        complete(task(bill, 2), 9101L);
        long d = task(bill, 3);
        // D gets one instance-node row per parent.
        assertEquals(2, rows("task_partaskinstnode", "parenttaskid", "taskid", d).size());
        // D has two parents but one next-node row (its end)
        assertEquals(1, rows("task_partaskcurnode", "nextnodedefid", "curtaskid", d).size());

        complete(d, 9101L);
        // After the end node the instance has ptstatus 2, with no next-node rows and every node in
        // state 2.
        assertEquals(2, inst(bill).getInt("ptstatus"));
        assertEquals(0, rows("task_partaskcurnode", "id", "instid", instId).size());
        assertEquals(0, QueryServiceHelper.query("task_partaskinstnode", "id", new QFilter[] {
            new QFilter("instantid", "=", instId), new QFilter("state", "!=", 2)}).size());
    }

    @Test
    public void flowStartsOnlyForAKnownDefinitionWithMatchingStartTypes() {
        DynamicObject bill = saveBill("PT-2", org, "100");
        // An unknown bill type, a bill type without a flow, and a start at node B all return false
        // without creating tasks.
        assertFalse(new CreateParTaskByWorkFlow().publishInialMessage(bill.getPkValue().toString(), 999L,
            new Long[] {nodeTypes[0].getLong("id")}, 9101L));
        long undefined = save("task_taskbill", "ssccenter", ssc.getPkValue()).getLong("id");
        assertFalse(new CreateParTaskByWorkFlow().publishInialMessage(bill.getPkValue().toString(), undefined,
            new Long[] {nodeTypes[0].getLong("id")}, 9101L));
        assertFalse(start(bill, 9101L, 1));
        assertEquals(0, tasks(bill, 0).size() + tasks(bill, 1).size());

        // the start node's task cannot be created for a bill outside the bill type's organisations: the instance fails
        DynamicObject elsewhere = saveBill("PT-3", save("bos_org", "number", "ORG03", "name", "Other"), "10");
        // The start still returns true. The failure shows only as ptstatus 3 and a missing task.
        assertTrue(start(elsewhere, 9101L, 0));
        assertEquals(0, tasks(elsewhere, 0).size());
        assertEquals(3, inst(elsewhere).getInt("ptstatus"));
    }

    @Test
    public void anotherWorkflowRestartsTheFlowOfTheBill() {
        DynamicObject bill = saveBill("PT-4", org, "100");
        assertTrue(start(bill, 9101L, 0));
        long first = inst(bill).getLong("id");
        complete(task(bill, 0), 9101L);

        // A start under another workflow sets the first instance to 3. Its completed A node stays
        // 2, and B and C become 3.
        assertTrue(start(bill, 9102L, 0));
        assertEquals(3, QueryServiceHelper.queryOne("task_partaskinst", "ptstatus", new QFilter("id", "=", first).toArray())
            .getInt("ptstatus"));
        assertEquals("2|3|3", String.join("|", rows("task_partaskinstnode", "state", "instantid", first).stream()
            .map(node -> node.getString("state")).sorted().toArray(String[]::new)));
        assertEquals(0, tasks(bill, 1).size() + tasks(bill, 2).size());
        assertEquals("9102", tasks(bill, 0).get(0).getString("assignid"));
        // The first instance's A task is gone, leaving only the new one, assigned to 9102.
        assertEquals(1, tasks(bill, 0).size());

        // A message for the closed instance fails with -3.
        assertEquals("-3", failure(new ParTaskMessage(ssc.getLong("id"), billType.getLong("id"), bill.getPkValue().toString(),
            flowDefId, first, nodeTypes[3].getLong("id"), "D_n4_" + nodeTypes[3].getPkValue(), 9101L)));
    }
}
