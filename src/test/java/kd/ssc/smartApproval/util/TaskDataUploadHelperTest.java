/*
 * Tests how TaskDataUploadHelper sends task_approval_tempdata rows, created by approvalRecord, to
 * the smart approval service and trains models from them. resetSmartApproval runs before each
 * test. An accepted row gets status "1", and a refused row gets status "2" with a try count and
 * the service's error text. The boolean passed to uploadTaskData decides whether rows in that
 * state are sent again. Training must follow upload, and it saves four models whose factor rates
 * the second test checks.
 */
package kd.ssc.smartApproval.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.SscTestBase;

public class TaskDataUploadHelperTest extends SscTestBase {

    @Before
    public void emptyStoreAndService() throws Exception {
        resetSmartApproval();
    }

    @Test
    public void uploadMarksRowsAndRetriesRefusedOnes() {
        // An uploadBatchCount of 1 makes the helper send each row in its own batch.
        save("task_paramcontrol", "paramname", "uploadBatchCount", "paramvalue", "1");
        approvalRecord(1L, "3", "u1", "A");
        approvalRecord(2L, "4", "u2", "C");
        // This record is saved with a null second argument and is the one the service refuses.
        DynamicObject refused = approvalRecord(3L, null, "u3", "A");

        TaskDataUploadHelper.uploadTaskData(false);
        assertEquals("1", status(1L));
        assertEquals("1", status(2L));
        // The refused row already shows count 2 after a single upload call.
        DynamicObject row = load(refused);
        assertEquals("2", row.getString("status"));
        assertEquals(2, row.getInt("count"));
        assertEquals("call resp no return data", row.getString("errinfo"));

        // With fstate set to "3", a plain upload leaves the row at "2", while upload(true) sends
        // it again and marks it "1".
        row.set("fstate", "3");
        SaveServiceHelper.save(new DynamicObject[] {row});
        TaskDataUploadHelper.uploadTaskData(false);
        assertEquals("twice failed rows wait for the view's reset", "2", status(3L));
        TaskDataUploadHelper.uploadTaskData(true);
        assertEquals("1", status(3L));
    }

    @Test
    public void trainingSavesFourModelsWithTheirFactors() throws Exception {
        approvalRecord(1L, "3", "u1", "A");
        approvalRecord(2L, "3", "u1", "A");
        approvalRecord(3L, "4", "u2", "C");
        approvalRecord(4L, "3", "u3", "A");
        TaskDataUploadHelper.uploadTaskData(false);
        TaskDataUploadHelper.trainTaskData();

        DynamicObject[] models = BusinessDataServiceHelper.load("task_algri_mode", null, null);
        Set<String> numbers = new HashSet<>();
        for (DynamicObject model : models) {
            numbers.add(model.getString("number"));
            assertEquals(0.25, model.getBigDecimal("threshold").doubleValue(), 1e-6);
            assertEquals(4, model.getInt("trainsize"));
            assertTrue(model.getDate("lasttraintime") != null);
            for (DynamicObject factor : model.getDynamicObjectCollection("influentity")) {
                String name = factor.getString("influencefactor");
                // telling holds for the fuser and fcreditlevel factors of models other than
                // operation and breakrule, which get rate 0.25; every other factor is 0.
                // String.matches must match the whole string, so only these exact names count.
                boolean telling = !model.getString("number").matches("operation|breakrule")
                    && name.matches("fuser|fcreditlevel");
                assertEquals(name, telling ? 0.25 : 0, factor.getBigDecimal("factorinflurate").doubleValue(), 1e-6);
            }
        }
        // The set and the array length are both checked, so each of the four numbers appears
        // exactly once.
        assertEquals(new HashSet<>(Arrays.asList("unpass", "withdrawal", "operation", "breakrule")), numbers);
        assertEquals(4, models.length);
    }

    private static DynamicObject load(DynamicObject row) {
        return BusinessDataServiceHelper.loadSingle(row.getPkValue(), "task_approval_tempdata");
    }

    /**
     * Reads the first tempdata row of the task, as each test saves one row per task id.
     */
    private static String status(long taskId) {
        return rows("task_approval_tempdata", "status", "taskid", taskId).get(0).getString("status");
    }
}
