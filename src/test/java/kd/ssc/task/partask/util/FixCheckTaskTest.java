/*
 * Exercises FixCheckTask.fixNextCheckTask, which takes a history row of a multi-level flow node
 * and pushes out the review task for the next node. The seed publishes the initial message for one
 * bill so that node A's task exists. Each test then writes its own history rows pointing at that
 * task, so the bill and taskA are the only shared state.
 */
package kd.ssc.task.partask.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.ssc.SscTestBase;
import kd.ssc.task.create.CreateParTaskByWorkFlow;

/** The review task after a finished node of a multi-level flow is pushed again. */
public class FixCheckTaskTest extends SscTestBase {
    private static DynamicObject bill;
    private static long taskA;

    @BeforeClass
    public static void seed() {
        seedParTaskFlow();
        bill = saveBill("FX-1", org, "100");
        // Publishes the flow for the first node type only, with workflow task 9101. The bill's
        // first task row is then read back as taskA.
        new CreateParTaskByWorkFlow().publishInialMessage(bill.getPkValue().toString(), billType.getLong("id"),
            new Long[] {nodeTypes[0].getLong("id")}, 9101L);
        taskA = rows("task_task", "id", "billid", bill.getPkValue().toString()).get(0).getLong("id");
    }

    /** A history row of node A's task with the given state and workflow task. */
    private static long history(long sourceTaskId, String state, String assignId) {
        return save("task_taskhistory", "sourcetaskid", sourceTaskId, "sscid", ssc.getPkValue(), "billtype",
            billType.getPkValue(), "tasktypeid", nodeTypes[0].getPkValue(), "billid", bill.getPkValue().toString(),
            "assignid", assignId, "state", state).getLong("id");
    }

    /**
     * Returns the KDException message of a call that must fail. When nothing is thrown, fail ends
     * the test before the trailing return.
     */
    private static String failure(long hisTaskId) {
        try {
            FixCheckTask.fixNextCheckTask(hisTaskId);
        } catch (KDException e) {
            return e.getMessage();
        }
        fail("no failure");
        return null;
    }

    @Test
    public void finishedNodeRegeneratesTheNextReviewTaskOnce() {
        // State 3 with a real workflow task id is the accepted case. The new task goes to the
        // second node type, keeps assignid 9101 and gets source 5, and node A's instance node
        // moves to state 2.
        long finished = history(taskA, "3", "9101");
        long b = FixCheckTask.fixNextCheckTask(finished);
        DynamicObject task = rows("task_task", "tasktypeid,assignid,source", "id", b).get(0);
        assertEquals(nodeTypes[1].getPkValue() + "|9101|5", task.getLong("tasktypeid") + "|" + task.getString("assignid")
            + "|" + task.getString("source"));
        assertEquals(2, rows("task_partaskinstnode", "state", "taskid", taskA).get(0).getInt("state"));
        // Pushing the same history row a second time is refused, so each finished node yields its
        // review task at most once.
        assertEquals("已生成复核任务，请勿重复生成。", failure(finished));
    }

    @Test
    public void unauditedUnflowedOrUnassignedTasksGiveTheirErrors() {
        // Each of these fails with its own message: state 2, a source task 777 that belongs to no
        // flow instance, and assignid 0.
        assertEquals("该任务审核未通过，无法下推生成复核任务。", failure(history(taskA, "2", "9101")));
        assertEquals("当前任务不属于多级任务，无法生成复核任务。", failure(history(777L, "3", "9101")));
        assertEquals("由于历史原因，该任务无法下推生成复核任务，请通过工作流跳转，重新审批。", failure(history(taskA, "3", "0")));
    }
}
