package kd.ssc.task.create;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

/**
 * 创建任务模板：准备数据（业务单据、任务类型、afterPrepareTaskData、主组织及适用组织校验）、
 * 组装任务、判重、保存、afterCreateTask，返回任务ID（未创建返回0）。
 */
public abstract class AbstractCreateTask {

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

    protected ORM orm = ORM.create();

    /**
     * 创建任务
     *
     * @return 任务ID，未创建返回0
     */
    protected long createTask() {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    /**
     * 准备生成任务所需数据
     */
    protected void prepareTaskData() {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    /**
     * 组装任务（不保存）
     */
    protected void packTask() {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    protected abstract DynamicObject getBillType();

    protected abstract DynamicObject getTaskType();

    protected abstract void afterPrepareTaskData();

    /**
     * 同一单据、同一任务类型的任务是否已存在
     */
    protected boolean isTaskExist() {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    /**
     * 任务保存后处理
     */
    protected void afterCreateTask() {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    /**
     * 按业务单据的字段映射设置申请人
     */
    protected void doSetApplier() {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    /**
     * 按业务单据的字段映射获取单据主组织
     */
    protected DynamicObject getMainOrg(DynamicObject billType) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    /**
     * 获取单据编码
     */
    protected String getBillNumber(DynamicObject billData) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    /**
     * 将Map形式的基础资料值解析为基础资料对象
     */
    public DynamicObject getBaseData(ORM orm, String entityKey, Map<String, Object> orginValue) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }
}
