/*
 * Template for turning a business bill into a shared-service task. createTask runs prepareTaskData
 * first, which covers the subclass lookups of bill type and task type, the afterPrepareTaskData
 * hook and the main organization. It then checks that organization against the bill type's
 * applicable organizations and builds an unsaved task_task with packTask. Next it skips
 * duplicates, and finally it saves the task and runs afterCreateTask in one transaction. The
 * protected fields are state shared between subclasses and these steps, so their order matters:
 * later steps read billData, billType, taskType and mainOrg set by earlier ones.
 */
package kd.ssc.task.create;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskFieldConfigEnum;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.eventSend.core.SscEventDistributor;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.exception.TaskErrorCodeEnum;
import kd.ssc.exception.TaskKDExcetptionUtil;

/**
 * 创建任务模板：准备数据（业务单据、任务类型、afterPrepareTaskData、主组织及适用组织校验）、
 * 组装任务、判重、保存、afterCreateTask，返回任务ID（未创建返回0）。
 */
public abstract class AbstractCreateTask {

    private static final Log log = LogFactory.getLog(AbstractCreateTask.class);

    /** 业务单据ID */
    protected String billID;

    /** 执行操作编码 */
    protected String executeOprt;

    /** 反操作编码 */
    protected String reverseOprt;

    /** 是否来自外部系统 */
    protected boolean isFromExternalSystem = true;

    /** 工作流任务ID */
    protected String assignID;

    /** 任务来源类型，TaskSourceTypeEnum */
    protected String sourceType;

    /** 任务来源，Source */
    protected int source;

    /** 业务系统 bas_extenderp */
    protected DynamicObject extenderp;

    /** 业务单据数据 */
    protected DynamicObject billData;

    /** 共享业务单据 task_taskbill */
    protected DynamicObject billType;

    /** 任务类型 task_tasktype */
    protected DynamicObject taskType;

    /** 正在创建的任务 task_task */
    protected DynamicObject task;

    /** 申请人 bos_user */
    protected DynamicObject applier;

    /** 流程实例ID */
    protected String procinstID;

    /**
     * One ORM instance serves both building new objects and the organization and base-data
     * queries.
     */
    protected ORM orm = ORM.create();

    /** 单据主组织 bos_org（没有时为id为0的空组织） */
    private DynamicObject mainOrg;

    /**
     * 创建任务
     *
     * @return 任务ID，未创建返回0
     */
    protected long createTask() {
        // Must run first, because isSuitableOrg and packTask read billType, taskType and mainOrg,
        // which this call sets.
        prepareTaskData();
        // A bill without a mapped organization has id 0, so it passes only if the bill type lists
        // an organization with id 0.
        if (!isSuitableOrg()) {
            log.info("AbstractCreateTask.createTask: the bill's organisation " + mainOrg.getLong("id")
                    + " is not applicable to the bill type " + billType.getPkValue() + ", billID: " + billID);
            return 0L;
        }
        // Built only after the organization check, so rejected bills never create a task object.
        packTask();
        // A duplicate returns 0 instead of throwing, which lets repeated requests for the same
        // bill finish quietly.
        if (isTaskExist()) {
            log.info("AbstractCreateTask.createTask: a task of this bill and task type exists, billID: " + billID);
            return 0L;
        }
        // 任务与保存后处理（工作流回写、事件）同成同败
        TXHandle tx = TX.required("kd.ssc.task.create.AbstractCreateTask.createTask");
        try {
            SaveServiceHelper.save(new DynamicObject[]{task});
            afterCreateTask();
        } catch (Throwable e) {
            // Any Throwable, including an Error, marks the transaction for rollback before it is
            // rethrown; close then runs in every case.
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
        // The id is read from the task object after saving, so the caller receives the stored
        // task's id.
        return task.getLong("id");
    }

    /**
     * 准备生成任务所需数据
     */
    protected void prepareTaskData() {
        // A missing bill type stops creation with C_BILLTYPE_NOTEXISTS before any other lookup.
        billType = getBillType();
        if (billType == null) {
            throw TaskKDExcetptionUtil.createKDException(TaskErrorCodeEnum.C_BILLTYPE_NOTEXISTS.getCode(),
                    TaskErrorCodeEnum.C_BILLTYPE_NOTEXISTS.getMessage());
        }
        taskType = getTaskType();
        if (taskType == null) {
            throw TaskKDExcetptionUtil.createKDException(TaskErrorCodeEnum.C_TASKTYPE_NOTEXISTS.getCode(),
                    TaskErrorCodeEnum.C_TASKTYPE_NOTEXISTS.getMessage());
        }
        // The hook runs after both lookups succeed and before the main organization is resolved.
        // billData must be set by then, or getMainOrg yields the empty organization.
        afterPrepareTaskData();
        // Resolved last, so the field mapping can read billType and billData.
        mainOrg = getMainOrg(billType);
    }

    /** 主组织是否在业务单据的适用组织范围内 */
    private boolean isSuitableOrg() {
        // An empty sscbillorgpar collection means no organization qualifies, so the bill is
        // rejected.
        for (DynamicObject orgRow : billType.getDynamicObjectCollection("sscbillorgpar")) {
            // For example, main organization 100 against rows 100 and 200 matches the first row
            // and returns true.
            if (orgRow.getLong("fbasedataid_id") == mainOrg.getLong("id")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 组装任务（不保存）：待分配，单据无影像映射时 imageok 为否
     */
    protected void packTask() {
        // Without billData the bill number stays null, and the subject falls back to the bill id.
        String billNumber = billData == null ? null : getBillNumber(billData);
        // A new task object is created on every call, replacing any earlier one in the field.
        task = orm.newDynamicObject("task_task");
        task.set("billtype", billType);
        task.set("tasktypeid", taskType);
        // The shared-service center comes from the bill type, not from the bill itself.
        task.set("sscid", billType.getDynamicObject("ssccenter"));
        task.set("billid", billID);
        // An internal bill's billID must parse as a long, or this throws NumberFormatException;
        // external bills store 0.
        task.set("billlongid", isFromExternalSystem ? 0L : Long.parseLong(billID));
        task.set("billnumber", billNumber);
        // The numeric source is stored as text.
        task.set("source", String.valueOf(source));
        task.set("sourcetype", sourceType);
        task.set("assignid", assignID);
        task.set("applier", applier);
        // The empty organization (id 0) leaves the task's org field unset.
        if (mainOrg.getLong("id") != 0L) {
            task.set("org", mainOrg);
        }
        task.set("state", TaskStateEnum.TO_BE_DIS.getValue());
        task.set("pooltype", TaskPoolTypeEnum.TO_BE_DIS.getValue());
        // imageok is true only when at least one task_billimagemap row carries this bill id.
        task.set("imageok", QueryServiceHelper.exists("task_billimagemap", new QFilter[]{new QFilter("billid", "=", billID)}));
        // For example, bill type name "Expense", no bill number and billID "123" give the subject
        // "Expense 123".
        task.set("subject", billType.getString("name") + " " + (billNumber == null ? billID : billNumber));
        task.set("apprevalmessage", "");
    }

    protected abstract DynamicObject getBillType();

    protected abstract DynamicObject getTaskType();

    protected abstract void afterPrepareTaskData();

    /**
     * 同一单据、同一任务类型的任务是否已存在
     */
    protected boolean isTaskExist() {
        // A task counts as a duplicate only when both the bill id and the task type match; another
        // task type on the same bill is allowed.
        return QueryServiceHelper.exists("task_task", new QFilter[]{new QFilter("billid", "=", billID),
                new QFilter("tasktypeid", "=", taskType.getPkValue())});
    }

    /**
     * 任务保存后处理：通知业务扩展任务已新增
     */
    protected void afterCreateTask() {
        // Reads sscid.id and id from the saved task, so it must run after SaveServiceHelper.save.
        SscEventDistributor.taskSyncData("task_task", DataChangeTypeEnum.INSERT, task.getLong("sscid.id"), task.getLong("id"));
    }

    /**
     * 按业务单据的字段映射设置申请人
     */
    protected void doSetApplier() {
        // The applier changes only when the mapped value is an object; otherwise any earlier value
        // stays in place.
        Object value = getMappedValue(billType, TaskFieldConfigEnum.APPLIER);
        if (value instanceof DynamicObject) {
            applier = (DynamicObject) value;
        }
    }

    /**
     * 按业务单据的字段映射获取单据主组织：字段值为组织对象，或按名称查找的组织；没有时为id为0的空组织
     */
    protected DynamicObject getMainOrg(DynamicObject billType) {
        Object value = getMappedValue(billType, TaskFieldConfigEnum.ORG);
        DynamicObject org = null;
        if (value instanceof DynamicObject) {
            org = (DynamicObject) value;
        } else if (value instanceof String) {
            org = orm.queryOne("bos_org", new QFilter[]{new QFilter("name", "=", value)});
        }
        // Returning an empty organization instead of null keeps the mainOrg.getLong("id") calls in
        // isSuitableOrg, packTask and the log from failing.
        return org == null ? orm.newDynamicObject("bos_org") : org;
    }

    /**
     * 获取单据编码
     */
    protected String getBillNumber(DynamicObject billData) {
        return billData.getString("billno");
    }

    /**
     * 将Map形式的基础资料值（按 id、number 或 name）解析为基础资料对象，没有时为null
     */
    public DynamicObject getBaseData(ORM orm, String entityKey, Map<String, Object> orginValue) {
        // Keys are tried in this order, and the first non-null one wins: a map with both number
        // "A01" and name "X" is looked up by number only.
        for (String key : new String[]{"id", "number", "name"}) {
            if (orginValue.get(key) != null) {
                // If nothing matches that single key, the result is null, and the remaining keys
                // are not tried.
                return orm.queryOne(entityKey, new QFilter[]{new QFilter(key, "=", orginValue.get(key))});
            }
        }
        return null;
    }

    /** 业务单据字段映射(entryentityfield)中该配置项对应的单据字段值 */
    private Object getMappedValue(DynamicObject billType, TaskFieldConfigEnum field) {
        // Without bill data there is nothing to map, so every configured field resolves to null.
        if (billData == null) {
            return null;
        }
        for (DynamicObject row : billType.getDynamicObjectCollection("entryentityfield")) {
            // The first mapping row whose configuration matches the field key wins, and its
            // sourcefieldnumber names the bill field to read.
            if (field.getFieldKey().equals(row.getString("fieldconfiguration"))) {
                return billData.get(row.getString("sourcefieldnumber"));
            }
        }
        return null;
    }
}
