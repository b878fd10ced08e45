/*
 * Checks that workflow comment rows (wf_trdhicomment), workflow tasks (wf_task) and multi-level
 * instance nodes follow the shared-service tasks. They are tracked through distribution, audit
 * history, return and the approval record shown for the workflow. The seed gives two users a
 * position and creates workflow tasks 9301 to 9304 with an empty handle state. Each test saves its
 * own tasks and points them at those workflow tasks through assignid.
 */
package kd.ssc.task.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.ssc.SscTestBase;

/** TaskWorkFlowUtil and ParTaskAuditMsgUpdateUtil keep the workflow's records and the flow nodes in step. */
public class TaskWorkFlowUtilTest extends SscTestBase {

    @BeforeClass
    public static void seed() {
        seedBillType();
        // The position saved here shows up after the user's name in the approval record's assignee
        // text.
        addRow(user, "entryentity", "position", "Accountant");
        SaveServiceHelper.save(new DynamicObject[] {user});
        DynamicObject other = save("bos_user", "id", 101L, "name", "Li Si", "avatar", "/avatar/101.png");
        addRow(other, "entryentity", "position", "Auditor");
        SaveServiceHelper.save(new DynamicObject[] {other});
        for (long id = 9301L; id <= 9304L; id++) {
            // Every workflow task starts with an empty handle state, so the assertions can tell
            // whether a call wrote one.
            save("wf_task", "id", id, "handlestate", "");
        }
    }

    /**
     * Saves a pool 1 task of the seeded bill type and task type, with the workflow task id as
     * assignid, then reloads it by id for the calls under test.
     */
    private static DynamicObject task(String source, long workflowId, Object person, String billId) {
        long id = save("task_task", "billtype", billType.getPkValue(), "tasktypeid", taskType.getPkValue(), "sscid",
            ssc.getPkValue(), "source", source, "assignid", String.valueOf(workflowId), "pooltype", "1", "billid", billId,
            "personid", person).getLong("id");
        return BusinessDataServiceHelper.loadSingle(id, "task_task");
    }

    @Test
    public void workflowRecordsFollowDistributionAndHistory() {
        DynamicObject assigned = task("1", 9301L, USER_ID, "1");
        DynamicObject nobody = task("1", 9302L, null, "1");
        TaskWorkFlowUtil.updatePersonAndMsgDisTask(new DynamicObject[] {assigned, nobody}, "一级审批");
        // With a person, distribution writes a processing comment for that user, sets handle state
        // 1 and makes the user the workflow task's participant.
        assertEquals("9301|100|处理中|Review", values("wf_trdhicomment", "taskid,userid,resultname,subactivityname",
            assigned.getPkValue()));
        assertEquals("1|100", values("wf_task", "handlestate,participant", 9301L));
        // Without a person, the comment gets user 0 and the workflow task is left as seeded.
        assertEquals("0|处理中", values("wf_trdhicomment", "userid,resultname", nobody.getPkValue()));
        assertEquals("|null", values("wf_task", "handlestate,participant", 9302L));

        DynamicObject his = save("task_taskhistory", "sourcetaskid", assigned.getPkValue(), "assignid", "9301", "sscid",
            ssc.getPkValue(), "tasktypeid", taskType.getPkValue(), "pooltype", "1");
        // Writing from the history row sets the comment's user to -2 with the given result and
        // message. The workflow task moves to state 2 with participant -2.
        TaskWorkFlowUtil.updateWfSscNodeInfoByTaskHis(his, "审核通过", "done", 0L, "2");
        assertEquals("-2|审核通过|done", values("wf_trdhicomment", "userid,resultname,auditmessage", assigned.getPkValue()));
        assertEquals("2|-2", values("wf_task", "handlestate,participant", 9301L));

        // a task of a bill operation writes nothing into the workflow
        DynamicObject op = task("2", 9303L, USER_ID, "1");
        TaskWorkFlowUtil.addWorkFlowComment(new DynamicObject[] {op}, "note", "ok", USER_ID);
        TaskWorkFlowUtil.updatePersonAndMsgWithCheck(new DynamicObject[] {op}, "一级审批", true);
        assertEquals(0, rows("wf_comment", "id", "taskid", 9303L).size());
        assertEquals("|null", values("wf_task", "handlestate,participant", 9303L));
    }

    /**
     * Saves a node for the task with creation dates one minute apart, and the approval record
     * lists the nodes in that order A, B, C.
     */
    private static DynamicObject node(long instId, DynamicObject task, int minute) {
        return save("task_partaskinstnode", "instantid", instId, "taskid", task.getPkValue(), "type", taskType.getPkValue(),
            "billid", 77L, "workflowid", 9304L, "state", 1, "createdate", new Date(minute * 60000L), "taskstate", "0");
    }

    @Test
    public void nodesFollowTheirTasksAndGiveTheWorkflowsApprovalRecord() throws Exception {
        // All three tasks and nodes belong to one processing instance for bill 77 on workflow task
        // 9304.
        long instId = save("task_partaskinst", "sscid", ssc.getPkValue(), "billid", "77", "ptstatus", 1).getLong("id");
        DynamicObject a = task("5", 9304L, USER_ID, "77");
        DynamicObject b = task("5", 9304L, 101L, "77");
        DynamicObject c = task("5", 9304L, null, "77");
        Object nodeA = node(instId, a, 1).getPkValue();
        Object nodeB = node(instId, b, 2).getPkValue();
        Object nodeC = node(instId, c, 3).getPkValue();

        // After distribution, node B takes its task's person and task state 1, and its audit
        // message is empty.
        ParTaskAuditMsgUpdateUtil.updateNodeInfoAfterDist(new DynamicObject[] {b});
        assertEquals("101|1|", values("task_partaskinstnode", "personid,taskstate,auditmsg", nodeB));
        assertEquals("101|处理中", values("wf_trdhicomment", "userid,resultname", b.getPkValue()));
        // updateWfAuditMsg brings node A up to date from its task in the same way.
        TaskWorkFlowUtil.updateWfAuditMsg(a);
        assertEquals("100|1", values("task_partaskinstnode", "personid,taskstate", nodeA));

        // Returning B gives it state 12 and the message, and sets the instance's other nodes to
        // 13. B's comment shows the return result and message.
        ParTaskAuditMsgUpdateUtil.updateNodeInfoAfterRtnBack((Long) b.getPkValue(), "back");
        assertEquals("12|back", values("task_partaskinstnode", "taskstate,auditmsg", nodeB));
        assertEquals("13|13", values("task_partaskinstnode", "taskstate", nodeA) + "|"
            + values("task_partaskinstnode", "taskstate", nodeC));
        assertEquals("101|驳回共享审核|back", values("wf_trdhicomment", "userid,resultname,auditmessage", b.getPkValue()));

        // The record starts with a shared approval header item, followed by one item per node in
        // creation order, so three nodes give four items.
        Map<String, Object> result = ParTaskAuditMsgUpdateUtil.modifyWfAuditMsgNew(77L, 9304L, "act");
        assertEquals(Boolean.TRUE, result.get("callSucceed"));
        @SuppressWarnings("unchecked")
        List<ApprovalRecordItem> items = (List<ApprovalRecordItem>) result.get("callResult");
        assertEquals(4, items.size());
        assertEquals("共享审批|SSCApprove", items.get(0).getActivityName() + "|" + items.get(0).getNodeType());
        ApprovalRecordItem first = items.get(1);
        // Node A, now in state 13, shows the cancel result and the default image as its avatar,
        // because its user was saved without one.
        assertEquals("9304|Review |Zhang San|Accountant |/images/pc/emotion/default_person_82_82.png|100|取消", String.join("|",
            first.getTaskId(), first.getActivityName(), first.getAssignee(), first.getAvatar(), first.getCurrentUserId(),
            first.getResult()));
        ApprovalRecordItem second = items.get(2);
        assertEquals("Li Si|Auditor |/avatar/101.png|back|驳回共享审核", String.join("|", second.getAssignee(),
            second.getAvatar(), second.getMessage(), second.getResult()));
        // Node C never had a person, so its item has no assignee.
        assertEquals(null, items.get(3).getAssignee());

        List<IApprovalRecordItem> filled = new ArrayList<>();
        // The list variant fills the given list and returns true. Bill 78 has no instance and
        // returns false.
        assertTrue(ParTaskAuditMsgUpdateUtil.modifyWfAuditMsg(77L, 9304L, "act", filled));
        assertEquals(4, filled.size());
        assertFalse(ParTaskAuditMsgUpdateUtil.modifyWfAuditMsg(78L, 9304L, "act", new ArrayList<>()));
        try {
            // A blank activity id is refused with a KDBizException about the parameters.
            ParTaskAuditMsgUpdateUtil.modifyWfAuditMsgNew(77L, 9304L, " ");
            fail("accepted");
        } catch (KDBizException expected) {
            assertTrue(expected.getMessage().contains("参数异常"));
        }
    }
}
