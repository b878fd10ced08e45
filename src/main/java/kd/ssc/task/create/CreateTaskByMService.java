/*
 * Creates a task from a task type id and a bill type id on the micro-service path. The public
 * createTask stores the ids, the bill id and the operations. It then checks that the bill type's
 * entry for that task type points to a task_taskbill_child row with taskoriginal 3, and only after
 * that runs the inherited flow. The hooks load the task type and bill type by id, pick the
 * external system and load the business bill. The map-based overload copies the workflow task id
 * and source type first, and it logs any failure before rethrowing.
 */
package kd.ssc.task.create;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.Source;
import kd.ssc.task.face.ICreateTask4Rule;

/**
 * 创建任务处理类
 */
public class CreateTaskByMService extends AbstractCreateTask implements ICreateTask4Rule {
    /*
     * 日志对象
     */
    private static final Log log = LogFactory.getLog(CreateTaskByMService.class);

    /**
     * Both ids are stored by createTask before super.createTask() runs, because getTaskType and
     * getBillType load records by them.
     */
    private long taskTypeID;

    private long billTypeID;

    /**
     * 获取任务类型，通过taskTypeID加载
     */
    @Override
    protected DynamicObject getTaskType() {
        return BusinessDataServiceHelper.loadSingle(taskTypeID, "task_tasktype");
    }

    @Override
    protected DynamicObject getBillType() {
        return BusinessDataServiceHelper.loadSingle(billTypeID, "task_taskbill");
    }

    /**
     * @param taskTypeID
     *            task_tasktype ID
     * @param billTypeID
     *            task_taskbill ID
     * @param billID
     *            业务单据ID
     * @param sscID
     * @param executeOprtNumber
     *            执行操作的编码
     * @param reverseOprtNumber,
     *            执行操作的反操作编码
     * @param taskSubjectID
     * @return
     */
    @Override
    public long createTask(long taskTypeID, long billTypeID, String billID, long sscID, String executeOprtNumber,
        String reverseOprtNumber, long taskSubjectID) {
        this.taskTypeID = taskTypeID;
        this.billTypeID = billTypeID;
        this.billID = billID;
        this.executeOprt = executeOprtNumber;
        this.reverseOprt = reverseOprtNumber;
        this.isFromExternalSystem = false; // 来源非外部系统
        // 业务单据任务创建方式校验
        boolean result = taskCreateMethodValidate(billTypeID, taskTypeID);
        // A failed check throws a KDException with a configuration error code instead of returning
        // 0.
        if (result) {
            return super.createTask();
        } else {
            ErrorCode code = new ErrorCode("fi.ssc.taskCreateMethod",
                ResManager.loadKDString("业务单据任务创建方式配置有误。", "CreateTaskByWorkflow_5", "ssc-task-common"));
            throw new KDException(code,
                ResManager.loadKDString("微服务创建任务失败", "CreateTaskByMService_0", "ssc-task-common"));
        }
    }

    /**
     * 微服务编程方式创建任务
     * 
     * @param taskTypeId
     * @param billTypeId
     * @param billId
     * @param extParams
     * @return
     */
    public long createTask(long taskTypeId, long billTypeId, String billId, Map<String, Object> extParams) {
        // extParams must not be null, and its wfTaskId and sourceType values must be strings or
        // the casts fail. The SSC id and task subject id are passed as 0, and both operation
        // numbers are passed as empty strings.
        this.assignID = (String)extParams.get("wfTaskId");
        this.sourceType = (String)extParams.get("sourceType");
        try {
            return this.createTask(taskTypeId, billTypeId, billId, 0l, "", "", 0l);
        } catch (Exception e) {
            log.error(CreateTaskByMService.class + ".createTask() error, billID: " + billId, e);
            throw e;
        }
    }

    /**
     * 业务单据任务创建方式校验
     *
     * @param billTypeID
     * @param taskTypeid
     * @return 校验正确返回true校验错误返回false
     */
    private boolean taskCreateMethodValidate(long billTypeID, long taskTypeid) {
        // Works in two steps. It finds the bill type's entry row for this task type and reads its
        // childpkid, then requires that the child row has taskoriginal 3. When no entry matches,
        // it logs the ids and returns false.
        QFilter idFil = new QFilter("id", "=", billTypeID);
        QFilter taskTypeFil = new QFilter("entryentity.tasktype", "=", taskTypeid);
        // 查询任务创建的配置
        DynamicObject taskBill = QueryServiceHelper.queryOne("task_taskbill",
            "entryentity.childpkid childpkid", new QFilter[] {idFil, taskTypeFil});
        if (taskBill == null) {
            String info = String.format("taskCreateMethodValidate().taskBill == null: billTypeId = %s, taskTypeId = %s",
                billTypeID, taskTypeid);
            log.error(info);
            return false;
        }

        QFilter childIdFil = new QFilter("id", "=", taskBill.getLong("childpkid"));
        QFilter originalFil = new QFilter("taskoriginal", "=", "3");
        return QueryServiceHelper.exists("task_taskbill_child", new QFilter[] {childIdFil, originalFil});
    }

    /**
     * 准备数据
     */
    @Override
    protected void afterPrepareTaskData() {
        source = Source.MService.getValue();
        extenderp = setExtendErp(billTypeID);
        // billID must parse as a long, because the bill is loaded by that id from the entity bound
        // to the bill type.
        billData = BusinessDataServiceHelper.loadSingle(Long.valueOf(billID), this.billType.getString("bindbill.number"));

        // 申请人
        super.doSetApplier();
    }

    /**
     * Static, so it can be called without an instance. The bill type's own externalerp is used
     * first; otherwise the bas_extenderp record numbered KDCC is loaded with the listed fields.
     * When neither exists a KDException is thrown, so the result is never null.
     */
    public static DynamicObject setExtendErp(long billTypeId) {
        // extenderp取单据里EXTERNALERP
        DynamicObject extenderpTemp = null;
        DynamicObject taskBill = BusinessDataServiceHelper.loadSingle(billTypeId, "task_taskbill");
        if (null != taskBill) {
            extenderpTemp = taskBill.getDynamicObject("externalerp");
        }
        // 没有则取KDCC
        if (null == extenderpTemp) {
            extenderpTemp = BusinessDataServiceHelper.loadSingle("bas_extenderp",
                "id,number,name,producer,fversion,impleclass,fdescription,cfgfolder",
                new QFilter[] {new QFilter("number", "=", "KDCC")});
        }

        if (null == extenderpTemp) {
            ErrorCode errorCode = new ErrorCode("fi.ssc.externalErpEmpty",
                ResManager.loadKDString("业务系统为空", "CreateTaskByWorkflow_2", "ssc-task-common"));
            throw new KDException(errorCode,
                ResManager.loadKDString("微服务创建任务失败", "CreateTaskByMService_0", "ssc-task-common"));
        }
        return extenderpTemp;
    }
}
