/*
 * Carries one exception record's fields between the task_exceptionrecord table, the
 * task_exceptionhistory table and ExceptionDTO. It is built from a record row or from a DTO and
 * may receive retry, notify and status values through setters. It then either upserts the record
 * keyed by bill id, bill type and exception type, or appends a history row. The two writes treat
 * nulls differently: the upsert skips null fields, while the history insert sets every field as it
 * stands.
 */
package kd.ssc.exception.domain;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.exception.dto.ExceptionDTO;

/**
 * 异常记录领域对象：一条 task_exceptionrecord 记录，可写回记录表和历史表(task_exceptionhistory)
 */
public class ExceptionDO {
    /**
     * Together with billType and exceptionCode, this forms the upsert key in saveAndUpdate.
     */
    private String billId;
    private String billType;
    private String exceptionCode;
    private String requestParam;
    /**
     * This maps to column failurereason, while failureReason maps to failurereason_tag.
     */
    private String failureMsg;
    private String failureReason;
    private Date failureTime;
    private String interfaceType;
    private String sourceSystem;
    private String isCompensate;
    private String dealType;
    /**
     * The fields from here to compensateStatus are set only through setters, and both constructors
     * leave them null, so saveAndUpdate keeps the stored values unless a setter was called.
     */
    private Date retryTime;
    private Integer retryCounts;
    private Integer isNotified;
    private String notifyType;
    private String notifyMember;
    private String compensateStatus;

    /**
     * @param excRecord task_exceptionrecord 的一行（查询行或完整对象），取补偿所需的异常信息
     */
    public ExceptionDO(DynamicObject excRecord) {
        // The row's failurereason goes into failureMsg and failurereason_tag into failureReason,
        // and retry, notify and status columns are not read.
        this.billId = excRecord.getString("billid");
        this.billType = excRecord.getString("billtype");
        this.exceptionCode = excRecord.getString("exceptiontype");
        this.requestParam = excRecord.getString("requestparam");
        this.failureMsg = excRecord.getString("failurereason");
        this.failureReason = excRecord.getString("failurereason_tag");
        this.failureTime = excRecord.getDate("failuretime");
        this.interfaceType = excRecord.getString("inftype");
        this.sourceSystem = excRecord.getString("sourcesys");
        this.isCompensate = excRecord.getString("iscompensate");
        this.dealType = excRecord.getString("dealtype");
    }

    public ExceptionDO(ExceptionDTO dto) {
        this.billId = dto.getBillId();
        this.billType = dto.getBillType();
        this.exceptionCode = dto.getExceptionCode();
        this.requestParam = dto.getRequestParam();
        this.failureMsg = dto.getFailureMsg();
        this.failureReason = dto.getFailureReason();
        this.failureTime = dto.getFailureTime();
        this.interfaceType = dto.getInterfaceType();
        this.sourceSystem = dto.getSourceSystem();
        this.isCompensate = dto.getIsCompensate();
        this.dealType = dto.getDealType();
    }

    /**
     * 更新同一单据、单据类型、异常类型的记录，没有则新增
     */
    public void saveAndUpdate() {
        // Bill id, bill type and exception type form the record's identity, so a repeated failure
        // of the same kind on the same bill updates the existing row instead of adding one.
        QFilter[] key = new QFilter[]{new QFilter("billid", "=", billId), new QFilter("billtype", "=", billType),
                new QFilter("exceptiontype", "=", exceptionCode)};
        DynamicObject record = BusinessDataServiceHelper.loadSingle("task_exceptionrecord", key);
        // A new record gets its three key columns set here, while an existing one keeps them as
        // loaded.
        if (record == null) {
            record = BusinessDataServiceHelper.newDynamicObject("task_exceptionrecord");
            record.set("billid", billId);
            record.set("billtype", billType);
            record.set("exceptiontype", exceptionCode);
        }
        // 只写有值的字段：更新时保留已有的补偿次数、通知信息等
        Object[] values = {"requestparam", requestParam, "failurereason", failureMsg, "failurereason_tag", failureReason,
                "failuretime", failureTime, "inftype", interfaceType, "sourcesys", sourceSystem, "iscompensate", isCompensate,
                "dealtype", dealType, "retrytime", retryTime, "retrycounts", retryCounts, "isnotified", isNotified,
                "notifytype", notifyType, "notifymember", notifyMember, "compensatestatus", compensateStatus};
        // Names sit at even indexes and their values at the following odd index, so i = 0 handles
        // requestparam and i = 2 handles failurereason.
        for (int i = 0; i < values.length; i += 2) {
            if (values[i + 1] != null) {
                record.set((String) values[i], values[i + 1]);
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    /**
     * 新增一条历史记录
     */
    public void saveHisTable() {
        DynamicObject history = BusinessDataServiceHelper.newDynamicObject("task_exceptionhistory");
        Object[] values = {"billid", billId, "exceptiontype", exceptionCode, "compensatestatus", compensateStatus,
                "retrytime", retryTime, "failuretime", failureTime, "requestparam", requestParam,
                "failurereason", failureMsg, "failurereason_tag", failureReason, "dealtype", dealType};
        // Unlike saveAndUpdate, null values are set as well, so each history row mirrors this
        // object's fields exactly.
        for (int i = 0; i < values.length; i += 2) {
            history.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{history});
    }

    /**
     * 转为异常补偿DTO
     */
    public ExceptionDTO transform2Dto() {
        // Retry, notify and compensation status values are not carried into the DTO. dealType goes
        // through a setter because the builder has no method for it.
        ExceptionDTO dto = ExceptionDTO.builder().billId(billId).billType(billType).exceptionCode(exceptionCode)
                .requestParam(requestParam).failureMsg(failureMsg).failureReason(failureReason).failureTime(failureTime)
                .interfaceType(interfaceType).sourceSystem(sourceSystem).isCompensate(isCompensate).build();
        dto.setDealType(dealType);
        return dto;
    }

    public void setRetryTime(Date retryTime) {
        this.retryTime = retryTime;
    }

    public void setRetryCounts(Integer retryCounts) {
        this.retryCounts = retryCounts;
    }

    public void setIsNotified(Integer isNotified) {
        this.isNotified = isNotified;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setNotifyMember(String notifyMember) {
        this.notifyMember = notifyMember;
    }

    public void setCompensateStatus(String compensateStatus) {
        this.compensateStatus = compensateStatus;
    }
}
