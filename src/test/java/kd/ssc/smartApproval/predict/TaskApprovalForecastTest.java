/*
 * Tests TaskApprovalForecast.predict from history to stored result. Before each test
 * resetSmartApproval runs, and enable writes the isEnableSmartApproval switch. History records are
 * sent with uploadTaskData and trained with trainTaskData, and predict then writes
 * task_approval_result rows. Three error codes are expected: -2 when the models failed training,
 * -3 when prediction is switched on without models, and -1 from the upload in that setup. With no
 * switch row, or with the switch off, predict returns without writing anything.
 */
package kd.ssc.smartApproval.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ssc.SscTestBase;
import kd.ssc.smartApproval.util.TaskDataUploadHelper;

public class TaskApprovalForecastTest extends SscTestBase {

    @Before
    public void emptyStoreAndService() throws Exception {
        resetSmartApproval();
    }

    @Test
    public void predictionIsStoredOncePerTask() throws Exception {
        // Four history tasks are uploaded and trained before the tasks to predict (10 and 11) are
        // recorded.
        enable("true");
        approvalRecord(1L, "3", "u1", "A");
        approvalRecord(2L, "4", "u1", "C");
        approvalRecord(3L, "4", "u2", "C");
        approvalRecord(4L, "3", "u3", "A");
        TaskDataUploadHelper.uploadTaskData(false);
        TaskDataUploadHelper.trainTaskData();
        approvalRecord(10L, "13", "u1", "A");
        approvalRecord(11L, "13", "u2", "C");

        TaskApprovalForecast.predict(10L, "B10");
        TaskApprovalForecast.predict(11L, "B11");
        // Task 11 is predicted twice, and the check at its rows below expects still only one
        // result row.
        TaskApprovalForecast.predict(11L, "B11");

        DynamicObjectCollection results = rows("task_approval_result", "predictpass,predictpassratio,withdrawal,billid,"
            + "predictsuccess", "taskid", 10L);
        assertEquals(1, results.size());
        assertEquals("0", results.get(0).getString("predictsuccess"));
        assertEquals("B10", results.get(0).getString("billid"));
        // 1 of its 3 similar tasks not passed, under the threshold 0.5: passes with (0.5 - 0.3333) / 1 + 0.5
        assertEquals(1, results.get(0).getInt("predictpass"));
        assertEquals(0.6667, results.get(0).getBigDecimal("predictpassratio").doubleValue(), 1e-6);
        results = rows("task_approval_result", "predictpass,predictpassratio,withdrawal", "taskid", 11L);
        assertEquals(1, results.size());
        // Task 11 is predicted not to pass with ratio 1.0, and its withdrawal reasons are stored
        // as a JSON array string.
        assertEquals(0, results.get(0).getInt("predictpass"));
        assertEquals(1.0, results.get(0).getBigDecimal("predictpassratio").doubleValue(), 1e-6);
        assertEquals("[\"no invoice\"]", results.get(0).getString("withdrawal"));
    }

    @Test
    public void failedTrainingLeavesMarkersAndPredictionReportsTheModelState() throws Exception {
        // The switch is left unset here; training a single record twice still leaves exactly four
        // models, each marked with threshold -1 and no last training time.
        approvalRecord(1L, "3", "u1", "A");
        TaskDataUploadHelper.uploadTaskData(false);
        TaskDataUploadHelper.trainTaskData();
        TaskDataUploadHelper.trainTaskData();
        DynamicObjectCollection models = rows("task_algri_mode", "number,lasttraintime", "threshold", -1);
        assertEquals(4, models.size());
        assertEquals(null, models.get(0).getDate("lasttraintime"));

        enable("true");
        approvalRecord(10L, "13", "u1", "A");
        // Once the switch is on, predicting against these models throws -2 and stores no result.
        assertError("-2", 10L);
        assertEquals(0, rows("task_approval_result", "id", "taskid", 10L).size());
    }

    @Test
    public void settingsDecideWhetherAndWhere() throws Exception {
        // With every parameter row deleted, and then with the switch "false", predict returns
        // quietly; both calls leave no result.
        DeleteServiceHelper.delete("task_paramcontrol", null);
        approvalRecord(10L, "13", "u1", "A");
        TaskApprovalForecast.predict(10L, null);
        enable("false");
        TaskApprovalForecast.predict(10L, null);
        assertEquals(0, rows("task_approval_result", "id", "taskid", 10L).size());

        enable("true");
        // With the switch on but no trained models, predict throws -3, and uploading in this state
        // throws -1.
        assertError("-3", 10L);
        try {
            TaskDataUploadHelper.uploadTaskData(false);
            fail();
        } catch (KDException e) {
            assertEquals("-1", e.getErrorCode().getCode());
        }
    }

    private static void enable(String value) {
        // The earlier row for the parameter is deleted first, so the switch has a single row
        // holding the new value.
        DeleteServiceHelper.delete("task_paramcontrol", new QFilter("paramname", "=", "isEnableSmartApproval").toArray());
        save("task_paramcontrol", "paramname", "isEnableSmartApproval", "paramvalue", value);
    }

    /**
     * fail() throws an AssertionError, which the KDException catch does not take, so a predict
     * that returns normally still fails the test.
     */
    private static void assertError(String code, long taskId) throws Exception {
        try {
            TaskApprovalForecast.predict(taskId, null);
            fail();
        } catch (KDException e) {
            assertEquals(code, e.getErrorCode().getCode());
        }
    }
}
