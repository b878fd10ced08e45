/*
 * Tests the exception records in task_exceptionrecord left by failed task creation and failed
 * workflow status sync. batchCompensate re-runs each record and returns how many succeeded. It
 * updates compensatestatus, retrycounts and dealtype, and adds one task_exceptionhistory row per
 * attempt. The last test covers the notification message built from ExcRecordNotifyArgs and its
 * saved setting. The shared fixture is the base class's bill type plus workflow task 9001.
 */
package kd.ssc.exception.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.ssc.SscTestBase;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.pojo.ExcRecordNotifyArgs;
import kd.ssc.task.create.CreateTaskByWorkflow;
import kd.ssc.task.util.TaskWorkFlowUtil;

/** Failures recorded by task creation and workflow sync are compensated in batch; notification settings. */
public class ExceptionHelperUtilTest extends SscTestBase {

    @BeforeClass
    public static void seed() {
        // Workflow task 9001 must exist so a successful creation can take it as the task's
        // assignid.
        seedBillType();
        save("wf_task", "id", 9001L, "handlestate", "");
    }

    /**
     * The fields compensation reads from a bill's records, selected by bill id.
     */
    private static DynamicObjectCollection records(String billId) {
        return rows("task_exceptionrecord", "billid,billtype,exceptiontype,requestparam,failuretime", "billid", billId);
    }

    /**
     * First record of the bill as "compensatestatus|retrycounts|dealtype", for example "0|1|自动处理"
     * after one failed automatic run.
     */
    private static String state(String billId) {
        DynamicObject record = rows("task_exceptionrecord", "compensatestatus,retrycounts,dealtype", "billid", billId)
            .get(0);
        return record.getString("compensatestatus") + "|" + record.getInt("retrycounts") + "|"
            + record.getString("dealtype");
    }

    @Test
    public void aFailedWorkflowCreationIsCompensatedOnceTheBusinessSystemExists() {
        // With no business system on the bill type and KDCC deleted, creation throws
        // fi.ssc.externalErpEmpty and leaves a task_wf record.
        billType.set("externalerp", null);
        SaveServiceHelper.save(new DynamicObject[] {billType});
        DeleteServiceHelper.delete("bas_extenderp", new QFilter("number", "=", "KDCC").toArray());
        String billId = saveBill("BX-1", org, "100").getPkValue().toString();
        try {
            new CreateTaskByWorkflow().createTask(taskType.getLong("id"), billType.getLong("id"), billId,
                ssc.getLong("id"), "audit", "unaudit", 0L, "9001");
            fail("created without a business system");
        } catch (KDException e) {
            assertEquals("fi.ssc.externalErpEmpty", e.getErrorCode().getCode());
        }
        // Still no business system: the automatic run (second argument true) fails, giving status
        // 0, one retry and 自动处理.
        assertEquals(0, ExceptionHelperUtil.batchCompensate(records(billId), true));
        assertEquals("0|1|自动处理", state(billId));

        // Once KDCC exists again, a manual run (false) succeeds: status 1, two retries, 手动处理, and
        // the new task is assigned to workflow task "9001".
        save("bas_extenderp", "number", "KDCC", "name", "Cosmic");
        assertEquals(1, ExceptionHelperUtil.batchCompensate(records(billId), false));
        assertEquals("1|2|手动处理", state(billId));
        DynamicObjectCollection tasks = rows("task_task", "assignid", "billid", billId);
        assertEquals("9001", tasks.get(0).getString("assignid"));
        // the task exists now: compensated again without a second task
        assertEquals(1, ExceptionHelperUtil.batchCompensate(records(billId), true));
        assertEquals(1, rows("task_task", "id", "billid", billId).size());
        List<String> history = new ArrayList<>();
        for (DynamicObject row : rows("task_exceptionhistory", "compensatestatus,exceptiontype", "billid", billId)) {
            history.add(row.getString("compensatestatus") + row.getString("exceptiontype"));
        }
        // Sorted because history rows come back in no asserted order: one failed attempt and two
        // successful ones.
        Collections.sort(history);
        assertEquals("[0task_wf, 1task_wf, 1task_wf]", history.toString());
        // a bill of an organisation outside the bill type's range: the re-run creates no task, which is no success
        String outside = saveBill("BX-2", save("bos_org", "number", "ORG02", "name", "Other"), "10").getPkValue().toString();
        // The record is written directly with the same workflow query parameter, so only the
        // organisation range differs from the case above.
        ExceptionHelperUtil.updateTableAfterException(ExceptionDTO.builder().billId(outside).billType(BILL_ENTITY)
            .exceptionCode("task_wf").requestParam(QueryParamUtil.getWfTaskQryParam(outside, billType.getString("id"),
                taskType.getString("id"), "9001")).build());
        assertEquals(0, ExceptionHelperUtil.batchCompensate(records(outside), true));
        assertEquals("0|1|自动处理", state(outside));
    }

    @Test
    public void recordsAreCompensatedByTheirType() {
        // A null record collection counts zero successes.
        assertEquals(0, ExceptionHelperUtil.batchCompensate(null, true));
        String wf = QueryParamUtil.getWfTaskQryParam("7001", billType.getString("id"), taskType.getString("id"), "9001");
        // One record is marked isCompensate "0" and one saved task_wf row has no bill type;
        // neither run yields a history row or a task.
        ExceptionHelperUtil.updateTableAfterException(ExceptionDTO.builder().billId("7001").billType(BILL_ENTITY)
            .exceptionCode("task_createmethod").isCompensate("0").requestParam(wf).build());
        save("task_exceptionrecord", "billid", "7001", "exceptiontype", "task_wf", "requestparam", wf);
        assertEquals(0, ExceptionHelperUtil.batchCompensate(records("7001"), true));
        assertEquals(0, rows("task_exceptionhistory", "id", "billid", "7001").size()
            + rows("task_task", "id", "billid", "7001").size());
        // a task already approved into the history is not created again
        save("task_taskhistory", "billid", "7003", "tasktypeid", taskType.getPkValue());
        ExceptionHelperUtil.updateTableAfterException(ExceptionDTO.builder().billId("7003").billType(BILL_ENTITY)
            .exceptionCode("task_wf").requestParam(wf.replace("7001", "7003")).build());
        // The matching history task makes the run count as a success, with no task_task row
        // created.
        assertEquals(1, ExceptionHelperUtil.batchCompensate(records("7003"), true));
        assertEquals("1|1|自动处理|0", state("7003") + "|" + rows("task_task", "id", "billid", "7003").size());

        // a workflow task id the engine cannot read fails the status sync, which is recorded and re-run
        DynamicObject kd = save("bas_extenderp", "number", "KDCC", "name", "Cosmic");
        DynamicObject type = save("task_taskbill", "number", "BT02", "bindbill", BILL_ENTITY,
            "externalerp", kd.getPkValue());
        DynamicObject task = save("task_task", "billtype", type.getPkValue(), "tasktypeid", taskType.getPkValue(),
            "billid", "7002", "source", "1", "assignid", "wf-9002", "pooltype", "1", "personid", USER_ID);
        save("wf_task", "id", 9002L, "handlestate", "");
        // The sync for wf-9002 fails and is recorded as wf_syn_stas, with iscompensate "1" and the
        // call's arguments as JSON.
        TaskWorkFlowUtil.updatePersonAndMsgWithCheck(new DynamicObject[] {task}, "Review", true);
        DynamicObject record = rows("task_exceptionrecord", "exceptiontype,iscompensate,requestparam", "billid", "7002")
            .get(0);
        assertEquals("wf_syn_stas|1|{\"taskId\":\"" + task.getPkValue() + "\",\"msg\":\"Review\",\"isCheckperson\":true}",
            record.getString("exceptiontype") + "|" + record.getString("iscompensate") + "|"
                + record.getString("requestparam"));
        // Re-run while assignid is still "wf-9002": it fails again, with status 0 and one retry.
        assertEquals(0, ExceptionHelperUtil.batchCompensate(records("7002"), true));
        assertEquals("0|1|自动处理", state("7002"));
        task.set("assignid", "9002");
        SaveServiceHelper.save(new DynamicObject[] {task});
        // With assignid "9002" the sync succeeds on the second retry and wf_task 9002 gets
        // handlestate "1".
        assertEquals(1, ExceptionHelperUtil.batchCompensate(records("7002"), true));
        assertEquals("1|2|自动处理|1",
            state("7002") + "|" + rows("wf_task", "handlestate", "id", 9002L).get(0).getString("handlestate"));
    }

    @Test
    public void notificationMessageAndSettings() {
        ExcRecordNotifyArgs args = new ExcRecordNotifyArgs();
        // Before inialData fills the arguments, no message is built.
        assertNull(ExceptionHelperUtil.getMessageInfoBySscParam(args, 3));
        args.inialData();
        MessageInfo info = ExceptionHelperUtil.getMessageInfoBySscParam(args, 3);
        // The count passed in (3) appears in the content; the recipients are the two user ids set
        // by inialData.
        assertEquals("【共享中心异常通知】|共享中心目前已有[3]个异常数据，请尽快处理！|[849773451052109824, 170134]",
            info.getMessageTitle().getLocaleValue() + "|" + info.getMessageContent().getLocaleValue() + "|"
                + info.getUserIds());

        // Called twice but leaves a single excRecordNotifyArgs row, so a second call updates
        // rather than inserts; the saved JSON keeps the title and two users.
        ExceptionHelperUtil.updateSscParam();
        ExceptionHelperUtil.updateSscParam();
        DynamicObjectCollection params = rows("task_paramcontrol", "paramvalue", "paramname", "excRecordNotifyArgs");
        assertEquals(1, params.size());
        JSONObject saved = JSON.parseObject(params.get(0).getString("paramvalue"));
        assertEquals("【共享中心异常通知】|2", saved.getString("title") + "|" + saved.getJSONArray("userList").size());
    }
}
