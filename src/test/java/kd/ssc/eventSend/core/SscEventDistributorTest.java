/*
 * Tests SscEventDistributor against two SSCs: one of business type "2" and one of type "3". Three
 * registered services cover them: receive for both types and cancelPendVerify for type "2" only.
 * Each test reads the calls the service received back from er_ssceventcall. The table is emptied
 * before every test, so call counts start at zero. The SSCs, services and bill are seeded once per
 * class.
 */
package kd.ssc.eventSend.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ssc.SscTestBase;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.eventSend.entity.PersonChangeTypeEnum;

/** Task events reach the business-extension service configured for the case and the SSC's business type. */
public class SscEventDistributorTest extends SscTestBase {
    /**
     * Id of the seeded SSC, given business type "2" in ssc_dutymanage; hrSsc below is a second SSC
     * given type "3".
     */
    private static long fiSsc;
    private static long hrSsc;
    /**
     * Task type with qualityjudge "1", used to show cancelPendVerify answering without calling the
     * service.
     */
    private static Object qualityType;
    private static long billId;

    @BeforeClass
    public static void seedServices() {
        // Must run first: ssc, org, taskType and billType all come from the base class's seeding.
        seedBillType();
        fiSsc = (Long) ssc.getPkValue();
        hrSsc = (Long) save("bos_org", "number", "SSC02", "name", "HR center").getPkValue();
        save("ssc_dutymanage", "sscorg", fiSsc, "sscbusinesstype", "2");
        save("ssc_dutymanage", "sscorg", hrSsc, "sscbusinesstype", "3");
        // Case "001" receive and "002" cancelPendVerify serve type "2"; case "003" receive serves
        // type "3". Each registration also saves its own cloud, app and case rows.
        service("001", "2", "receive");
        service("002", "2", "cancelPendVerify");
        service("003", "3", "receive");
        qualityType = save("task_tasktype", "name", "Quality check", "qualityjudge", "1").getPkValue();
        billId = (Long) saveBill("B1", org, "100").getPkValue();
    }

    private static void service(String caseNumber, String sscType, String method) {
        save("ssc_bizextservice", "servicename", "SscTaskEventService", "methodname", method,
            "cloudid", save("bos_bizcloud", "number", "FI").getPkValue(), "appid", save("bos_bizapp", "number", "er").getPkValue(),
            "bizextcase", save("ssc_bizextcase", "number", caseNumber).getPkValue(), "sscbusinesstype", sscType, "enable", '1');
    }

    /**
     * Saves a task row in the given entity (task_task or task_taskhistory) on the seeded bill
     * type, with personid USER_ID, pooltype "1" and state "2". Only the SSC, type, bill, source
     * and sourcetype vary; the new id is returned.
     */
    private static long task(String entity, long sscId, Object type, long bill, String source, String sourceType) {
        return (Long) save(entity, "sscid", sscId, "billtype", billType.getPkValue(), "tasktypeid", type, "billlongid", bill,
            "billid", String.valueOf(bill), "personid", USER_ID, "pooltype", "1", "state", "2", "source", source,
            "sourcetype", sourceType).getPkValue();
    }

    /** What the service received, call by call. */
    private static List<JSONObject> calls() {
        List<JSONObject> calls = new ArrayList<>();
        // Ordered by id, so index 0 is the earliest call.
        for (DynamicObject row : QueryServiceHelper.query("er_ssceventcall", "params", new QFilter[0], "id")) {
            calls.add(JSON.parseObject(row.getString("params")));
        }
        return calls;
    }

    @Before
    public void clearCalls() {
        DeleteServiceHelper.delete("er_ssceventcall", new QFilter[0]);
    }

    @Test
    public void taskSyncCallsTheServiceOfItsCaseOnce() {
        // Both ids travel in one call as idList, with isFullSync false and the change type in
        // lower case.
        SscEventDistributor.taskSyncData("task_task", DataChangeTypeEnum.UPDATE, fiSsc, Arrays.asList(11L, 12L));
        assertEquals(1, calls().size());
        JSONObject call = calls().get(0);
        assertEquals("task_task", call.getString("taskEntityNumber"));
        assertEquals(false, call.getBoolean("isFullSync"));
        assertEquals("update", call.getString("dataChangeType"));
        assertEquals(Arrays.asList(11L, 12L), call.getJSONArray("idList").toJavaList(Long.class));

        // A task_bill entity, an SSC id with no duty record, and an INSERT on the HR centre are
        // each expected to add no call.
        SscEventDistributor.taskSyncData("task_bill", DataChangeTypeEnum.UPDATE, fiSsc, 11L);
        SscEventDistributor.taskSyncData("task_taskhistory", DataChangeTypeEnum.DELETE, 987654L, 11L);
        SscEventDistributor.taskSyncData("task_task", DataChangeTypeEnum.INSERT, hrSsc, 11L);
        assertEquals(1, calls().size());
    }

    @Test
    public void cancelPendVerifyAnswersWithTheServicesResult() {
        Map<String, Object> param = Collections.<String, Object>singletonMap("reason", "invoice checked");
        // An ordinary task on a saved bill: the service's answer comes back with the caller's
        // paramMap echoed under data.
        long taskId = task("task_task", fiSsc, taskType.getPkValue(), billId, "1", "0");
        Map<String, Object> answer = SscEventDistributor.cancelPendVerify(taskId, param);
        assertEquals("true", answer.get("success"));
        assertEquals(param, ((Map<?, ?>) answer.get("data")).get("paramMap"));
        JSONObject call = calls().get(0);
        assertEquals(Collections.singletonList(taskId), call.getJSONArray("taskIds").toJavaList(Long.class));
        assertEquals("invoice checked", call.getJSONObject("paramMap").getString("reason"));

        // A task of the quality-check type still answers success, but with no data, and the
        // service is not called.
        answer = SscEventDistributor.cancelPendVerify(task("task_task", fiSsc, qualityType, billId, "1", "0"), param);
        assertEquals("true", answer.get("success"));
        assertNull(answer.get("data"));
        assertEquals(1, calls().size());

        // Bill id 424242 was never saved, so the answer fails with errCode "SSC_1004". The count
        // rising from 1 to 4 shows three calls were still recorded on the way.
        answer = SscEventDistributor.cancelPendVerify(task("task_task", fiSsc, taskType.getPkValue(), 424242L, "1", "0"), param);
        assertEquals("false", answer.get("success"));
        assertEquals("SSC_1004", answer.get("errCode"));
        assertEquals(4, calls().size());
    }

    @Test
    public void personChangeOfAnHrCenterIsSentOnlyForMicroserviceActivityTasks() {
        // HR-centre tasks with source "1" or with sourcetype "2" send nothing; only source "6"
        // with sourcetype "1" below reaches the service.
        SscEventDistributor.personChangeNotify(task("task_task", hrSsc, taskType.getPkValue(), billId, "1", "1"),
            PersonChangeTypeEnum.MANUAL_DIS);
        SscEventDistributor.personChangeNotify(task("task_task", hrSsc, taskType.getPkValue(), billId, "6", "2"),
            PersonChangeTypeEnum.MANUAL_DIS);
        assertEquals(0, calls().size());

        long taskId = task("task_task", hrSsc, taskType.getPkValue(), billId, "6", "1");
        SscEventDistributor.personChangeNotify(taskId, PersonChangeTypeEnum.MANUAL_DIS);
        JSONObject call = calls().get(0);
        assertEquals(taskId, (long) call.getLong("taskId"));
        assertEquals(USER_ID, (long) call.getLong("personId"));
        assertEquals(BILL_ENTITY, call.getString("billEntityType"));
        // MANUAL_DIS arrives as eventType "6", carrying the task's person and the bill's entity
        // type.
        assertEquals("6", call.getString("eventType"));

        // A task already moved to task_taskhistory is still found by id for RECYCLE.
        long doneId = task("task_taskhistory", hrSsc, taskType.getPkValue(), billId, "6", "1");
        SscEventDistributor.personChangeNotify(doneId, PersonChangeTypeEnum.RECYCLE);
        assertEquals(doneId, (long) calls().get(1).getLong("taskId"));

        // Loaded before the delete, so the DynamicObject overload can notify after the row is
        // gone; DELETE arrives as eventType "9" with the old id.
        DynamicObject deleted = BusinessDataServiceHelper.loadSingle(taskId, "task_task");
        DeleteServiceHelper.delete("task_task", new QFilter("id", "=", taskId).toArray());
        SscEventDistributor.personChangeNotify(deleted, PersonChangeTypeEnum.DELETE);
        assertEquals("9", calls().get(2).getString("eventType"));
        assertEquals(taskId, (long) calls().get(2).getLong("taskId"));
    }
}
