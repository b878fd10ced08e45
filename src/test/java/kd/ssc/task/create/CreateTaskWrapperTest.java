/*
 * Tests CreateTaskWrapper's HR entry points, which create an SSC task from a map of entity number,
 * bill id, workflow definition 5001, workflow task 7001 and task level. Seeding sets the shared
 * bill type to createtaskmodel 1 and its child row to taskoriginal 3. Activity and non-activity
 * requests give source 6 with sourcetype 1 and 2, and assignid 7001. A wrong entity, a
 * non-matching level or a repeat throws workFlowCreateSSCTaskException.
 */
package kd.ssc.task.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.SscTestBase;

/** HR activities create SSC tasks through the microservice creator. */
public class CreateTaskWrapperTest extends SscTestBase {

    @BeforeClass
    public static void seed() {
        seedBillType();
        billType.set("createtaskmodel", "1");
        billTypeChild.set("taskoriginal", "3");
        SaveServiceHelper.save(new DynamicObject[] {billType, billTypeChild});
    }

    private static Map<String, Object> params(String entity, Object billId, int taskLevel) {
        Map<String, Object> params = new HashMap<>();
        params.put("entityNumber", entity);
        params.put("billId", billId);
        params.put("wfDefinitionId", 5001L);
        params.put("wfTaskId", "7001");
        params.put("taskLevel", taskLevel);
        return params;
    }

    /**
     * Reads the task named by the result's taskId and packs it as
     * source|sourcetype|assignid|billid.
     */
    private static String task(Map<String, Object> result) {
        DynamicObject task = rows("task_task", "source,sourcetype,assignid,billid", "id", result.get("taskId")).get(0);
        return String.join("|", task.getString("source"), task.getString("sourcetype"), task.getString("assignid"),
            task.getString("billid"));
    }

    @Test
    public void hrActivitiesCreateMicroserviceTasksOfTheMatchingLevel() {
        DynamicObject bill = saveBill("HR-1", org, "10");
        assertEquals("6|1|7001|" + bill.getPkValue(),
            task(new CreateTaskWrapper().createTask4HRActivity(params(BILL_ENTITY, bill.getPkValue(), 1))));
        DynamicObject other = saveBill("HR-2", org, "20");
        assertEquals("6|2|7001|" + other.getPkValue(),
            task(new CreateTaskWrapper().createTask4HRNotActivity(params(BILL_ENTITY, other.getPkValue(), 1))));
    }

    @Test
    public void hrRequestsFailWithoutBillTypeLevelOrNewTask() {
        DynamicObject bill = saveBill("HR-3", org, "30");
        new CreateTaskWrapper().createTask4HRActivity(params(BILL_ENTITY, bill.getPkValue(), 1));
        // The first call already made the bill's task; the cases are another entity, level 2 where
        // level 1 matched, and a repeat of the valid request, and each must throw.
        Object[][] cases = {{"gl_voucher", bill.getPkValue(), 1}, {BILL_ENTITY, bill.getPkValue(), 2},
            {BILL_ENTITY, bill.getPkValue(), 1}};
        for (Object[] c : cases) {
            try {
                new CreateTaskWrapper().createTask4HRActivity(params((String) c[0], c[1], (Integer) c[2]));
                fail("created for " + c[0] + " level " + c[2]);
            } catch (KDException e) {
                assertEquals("workFlowCreateSSCTaskException", e.getErrorCode().getCode());
            }
        }
        // The failed requests created nothing: the bill keeps its one task.
        assertEquals(1, rows("task_task", "id", "billid", bill.getPkValue()).size());
    }
}
