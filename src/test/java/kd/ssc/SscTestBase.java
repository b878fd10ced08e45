package kd.ssc;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.BeforeClass;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.SmartApprovalService;
import kd.bos.standin.Store;
import kd.ssc.smartApproval.util.TaskDataUploadHelper;

/**
 * The host's part for the tests: boots the stand-in store once per test class on an empty database, logs a
 * user in, and seeds data through the module's metadata.
 */
public abstract class SscTestBase {
    protected static final long USER_ID = 100L;
    protected static final String BILL_ENTITY = "er_dailyreimbursebill";

    protected static DynamicObject user;
    protected static DynamicObject ssc;
    protected static DynamicObject org;
    protected static DynamicObject kdcc;
    protected static DynamicObject taskType;
    protected static DynamicObject billTypeChild;
    protected static DynamicObject billType;
    private static String smartApprovalUrl;
    /** Task types of the nodes A, B, C, D of the multi-level flow and the flow's definition. */
    protected static DynamicObject[] nodeTypes;
    protected static long flowDefId;

    @BeforeClass
    public static void bootStore() {
        // Boot, then reset, so every subclass starts from empty data. After login, the user with
        // USER_ID is the only seeded object.
        Store.boot();
        Store.reset();
        Store.login(USER_ID, "tenant", "account");
        user = save("bos_user", "id", USER_ID, "number", "u100", "name", "Zhang San");
    }

    /** Creates and saves an object of the entity with the given field values (name, value, name, value...). */
    protected static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        // Values alternate name, value. An odd count makes fieldValues[i + 1] throw
        // ArrayIndexOutOfBoundsException. A non-String name throws ClassCastException.
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    /** Adds a row to an entry of the object (not saved) and fills it. */
    protected static DynamicObject addRow(DynamicObject object, String entry, Object... fieldValues) {
        // The row exists only in memory until the caller saves the owning object.
        DynamicObject row = object.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /**
     * One SSC that serves one organisation, the business system "KDCC", a task type, and the bill type of
     * the reimbursement bill whose task type is created by the workflow (creation method "0"); the bill's
     * "applier" and "org" fields are mapped as applier ("20") and main organisation ("10").
     */
    protected static void seedBillType() {
        ssc = save("bos_org", "number", "SSC01", "name", "Shared service center");
        org = save("bos_org", "number", "ORG01", "name", "Sales company");
        kdcc = save("bas_extenderp", "number", "KDCC", "name", "Cosmic");
        save("bos_formmeta", "id", BILL_ENTITY, "number", BILL_ENTITY, "name", "Daily reimbursement");
        taskType = save("task_tasktype", "name", "Review", "tasklevel", "1", "qualityjudge", "0");
        billTypeChild = save("task_taskbill_child", "tasktype", taskType.getPkValue(), "taskoriginal", "0",
            "executeoprtnumber", "audit");
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("task_taskbill");
        type.set("number", "BT01");
        type.set("name", "Daily reimbursement");
        type.set("bindbill", BILL_ENTITY);
        type.set("externalerp", kdcc.getPkValue());
        type.set("ssccenter", ssc.getPkValue());
        type.set("effective", "1");
        type.set("isuseimage", "0");
        addRow(type, "entryentity", "tasktype", taskType.getPkValue(), "childpkid", billTypeChild.getPkValue());
        addRow(type, "entryentityfield", "sourcefieldnumber", "applier", "fieldconfiguration", "20");
        addRow(type, "entryentityfield", "sourcefieldnumber", "org", "fieldconfiguration", "10");
        addRow(type, "sscbillorgpar", "fbasedataid", org.getPkValue());
        // The type is saved once, together with all its entry rows. billType is then reloaded from
        // the store rather than kept as the built object.
        SaveServiceHelper.save(new DynamicObject[] {type});
        billType = BusinessDataServiceHelper.loadSingle(type.getPkValue(), "task_taskbill");
    }

    /**
     * The bill type's multi-level flow A -> (B, C) -> D (nodes n1..n4, one task type each, an edge without target
     * after D) and the workflow tasks 9101 and 9102 that start it.
     */
    protected static void seedParTaskFlow() {
        seedBillType();
        // Index i holds the task type of node "n" + (i + 1). For example, index 0 is A on n1 and
        // index 3 is D on n4.
        nodeTypes = new DynamicObject[4];
        for (int i = 0; i < 4; i++) {
            nodeTypes[i] = save("task_tasktype", "name", "ABCD".substring(i, i + 1), "tasklevel", "1", "qualityjudge", "0");
        }
        DynamicObject def = BusinessDataServiceHelper.newDynamicObject("task_partaskflowdef");
        def.set("sscid", ssc.getPkValue());
        def.set("billtype", billType.getPkValue());
        def.set("enable", true);
        // Each pair is {source index, target index}. {1, 3} links n2 to n4. {3, -1} is the edge
        // without a target that makes n4 the end node.
        int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, -1}};
        for (int[] edge : edges) {
            DynamicObject row = addRow(def, "entryentity", "ptsourcetype", nodeTypes[edge[0]].getPkValue(),
                "ptsourcenode", "n" + (edge[0] + 1));
            if (edge[1] >= 0) {
                row.set("pttargettype", nodeTypes[edge[1]].getPkValue());
                row.set("pttargetnode", "n" + (edge[1] + 1));
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {def});
        flowDefId = def.getLong("id");
        // Workflow tasks 9101 and 9102 start with an empty handle state.
        save("wf_task", "id", 9101L, "handlestate", "");
        save("wf_task", "id", 9102L, "handlestate", "");
    }

    /** A saved reimbursement bill of the organisation, applied for by the logged-in user. */
    protected static DynamicObject saveBill(String billNo, DynamicObject billOrg, String amount) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL_ENTITY);
        bill.set("billno", billNo);
        bill.set("billstatus", "B");
        bill.set("org", billOrg.getPkValue());
        bill.set("applier", USER_ID);
        bill.set("amount", new BigDecimal(amount));
        addRow(bill, "expenseentryentity", "expenseitem", "travel", "expenseamount", new BigDecimal(amount));
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    /** The flat rows of an entity whose field equals the value. */
    protected static DynamicObjectCollection rows(String entity, String select, String field, Object value) {
        return QueryServiceHelper.query(entity, select, new QFilter(field, "=", value).toArray());
    }

    /** The values of the fields (comma-separated) of the entity's object of that id, joined with "|". */
    protected static String values(String entity, String fields, Object id) {
        // get(0) throws IndexOutOfBoundsException when no row has the id.
        DynamicObject row = rows(entity, fields, "id", id).get(0);
        StringBuilder text = new StringBuilder();
        for (String field : fields.split(",")) {
            text.append('|').append(row.getString(field));
        }
        // substring(1) drops the leading separator. Fields "a,b" with values x and y give "x|y".
        return text.substring(1);
    }

    /** Empties the store and the smart-approval service (started once), whose address is set as smartapprovalurl. */
    protected static void resetSmartApproval() throws Exception {
        // The service starts only on the first call. Later calls reuse its address.
        if (smartApprovalUrl == null) {
            smartApprovalUrl = SmartApprovalService.start();
        }
        // The reset runs before the parameter is saved, because it would erase that row. The row
        // is therefore saved again on every call.
        Store.reset();
        save("task_paramcontrol", "paramname", "smartapprovalurl", "paramvalue", smartApprovalUrl);
        // The upload data is cleared before the model is initialised.
        TaskDataUploadHelper.clearData();
        TaskDataUploadHelper.initModel();
    }

    /** A task's smart-approval record waiting for upload: final state ("3" passed, "4" not), user, credit level. */
    protected static DynamicObject approvalRecord(long taskId, String state, String user, String level) {
        // One Date is used for all three create times, so they are identical.
        Date now = new Date();
        // Only state "4" gets a withdrawal reason. Any other state gets an empty JSON array.
        return save("task_approval_tempdata", "taskid", taskId, "fstate", state, "fuser", user, "fcreditlevel", level,
            "fcreatetime", now, "fcreatetime_org", now, "fcreatetime_user", now, "status", "0", "count", 0,
            "withdrawal", "4".equals(state) ? "[\"no invoice\"]" : "[]");
    }
}
