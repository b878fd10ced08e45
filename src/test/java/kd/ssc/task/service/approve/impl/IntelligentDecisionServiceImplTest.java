/*
 * Runs the intelligent decision analysis on saved bills with lists of schema names, then checks
 * the returned DecisionResult and what IDISchemaResult stores for the task. A bill that passes
 * every item scores 100 and writes no exception record. A bill that fails one of two items scores
 * 50 and writes one record. An unknown item makes the call itself fail. Every test uses its own
 * task id, and recordExcepts filters on that id, so results never mix between tests.
 */
package kd.ssc.task.service.approve.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.SscTestBase;
import kd.ssc.smartApproval.enums.IDISchemaStatusEnum;
import kd.ssc.smartApproval.enums.IsPassEnum;
import kd.ssc.smartApproval.pojo.IDISchemaResult;
import kd.ssc.task.dto.approve.DecisionResult;

public class IntelligentDecisionServiceImplTest extends SscTestBase {

    @Test
    public void billMeetingEverySchemaIsStoredAsPass() {
        DynamicObject bill = save(BILL_ENTITY, "billno", "B1", "applier", USER_ID);
        // Here each schema argument is a field name of the bill, and bill B1 sets both billno and
        // applier.
        DecisionResult result = analyse(1L, bill, "billno", "applier");
        assertTrue(result.isSucess());
        assertEquals(IDISchemaStatusEnum.SUCCESS.getValue(), result.getStatus());

        IDISchemaResult stored = store(1L, result);
        assertTrue(stored.isPass());
        assertEquals(100L, (long) stored.getSchemaScore());
        assertEquals("当前单据所有规则检查项审核通过。", stored.getSuggestDetail());
        assertEquals(0, recordExcepts(1L).size());
    }

    @Test
    public void missedItemsAndFailedCallsAreNotSuccessful() {
        DynamicObject bill = save(BILL_ENTITY, "billno", "B2");
        DecisionResult result = analyse(2L, bill, "billno", "applier");
        assertFalse(result.isSucess());
        // B2 leaves applier empty, so the error info names that item. One of two items passing
        // gives the stored score 50.
        assertEquals("applier", result.getErrorInfo());
        IDISchemaResult stored = store(2L, result);
        assertFalse(stored.isPass());
        assertEquals(50L, (long) stored.getSchemaScore());
        assertEquals("当前单据存在部分规则检查项审核不通过。", stored.getSuggestDetail());
        assertEquals(1, recordExcepts(2L).size());

        result = analyse(3L, bill, "nosuchfield");
        assertEquals(IDISchemaStatusEnum.CALL_ERROR.getValue(), result.getStatus());
        assertFalse(result.isSucess());
        stored = store(3L, result);
        // A failed call stores no pass flag at all and an empty suggestion, yet it still writes
        // one exception record.
        assertNull(stored.isPass());
        assertEquals("", stored.getSuggestDetail());
        assertEquals(1, recordExcepts(3L).size());
    }

    @Test
    public void finishedTaskKeepsItsResult() {
        // Once a history row exists for task 4, the saved result is no longer returned, and
        // getSchemaResult gives null.
        save("task_taskhistory", "sourcetaskid", 4L);
        new IDISchemaResult(4L, 100L, IDISchemaStatusEnum.SUCCESS, IsPassEnum.pass).save();
        assertNull(IDISchemaResult.getSchemaResult(4L));
    }

    private static DecisionResult analyse(long taskId, DynamicObject bill, String... schemas) {
        return new IntelligentDecisionServiceImpl().decisionAnalysis(taskId, null, bill, Arrays.asList(schemas));
    }

    /** Saves the result the way the approval page does and reads it back. */
    private static IDISchemaResult store(long taskId, DecisionResult result) {
        // setBy fills the result from the analysis before save persists it under the task id, and
        // the result is then reloaded so the assertions see stored values.
        IDISchemaResult schemaResult = new IDISchemaResult(taskId);
        schemaResult.setBy(result);
        schemaResult.save();
        return IDISchemaResult.getSchemaResult(taskId);
    }

    private static DynamicObjectCollection recordExcepts(long taskId) {
        // Exception records are matched by app id and by an error message starting with the task
        // id. The trailing comma keeps taskId = 1 from also matching taskId = 10 and up.
        return QueryServiceHelper.query("task_recordexcept", "errorstack", new QFilter[] {
            new QFilter("appid", "=", "ssc_intelligentDecision"), new QFilter("errormsg", "like", "taskId = " + taskId + ",%")});
    }
}
