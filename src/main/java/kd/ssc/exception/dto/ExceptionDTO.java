/*
 * Holds an exception record's business data as it moves between callers, the compensation handlers
 * and ExceptionDO. Bill id, bill type, exception code and the compensate flag are set only through
 * the Builder. The failure details also have setters, and the deal type has only a setter.
 * transform2Do copies every field into a new ExceptionDO for saving.
 */
package kd.ssc.exception.dto;

import java.util.Date;

import kd.ssc.exception.domain.ExceptionDO;

/**
 * 异常补偿DTO：一条异常记录(task_exceptionrecord)的业务数据
 */
public class ExceptionDTO {
    /**
     * Together with billType and exceptionCode, this identifies the exception record that
     * ExceptionDO upserts.
     */
    private String billId;
    private String billType;
    private String exceptionCode;
    private String requestParam;
    /**
     * failureMsg is stored in column failurereason and failureReason in failurereason_tag.
     */
    private String failureMsg;
    private String failureReason;
    private Date failureTime;
    private String interfaceType;
    private String sourceSystem;
    /**
     * Holds a NotCompensateEnum value, and DtoCreateFactory.getDtoInstance sets "1", meaning
     * compensation is needed.
     */
    private String isCompensate;
    private String dealType;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each call returns a fresh ExceptionDO, so changes made on it, such as the compensation
     * status, do not flow back into this DTO.
     */
    public ExceptionDO transform2Do() {
        return new ExceptionDO(this);
    }

    public String getBillId() {
        return billId;
    }

    public String getBillType() {
        return billType;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public String getFailureMsg() {
        return failureMsg;
    }

    public void setFailureMsg(String failureMsg) {
        this.failureMsg = failureMsg;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public Date getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Date failureTime) {
        this.failureTime = failureTime;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(String sourceSystem) {
        this.sourceSystem = sourceSystem;
    }

    public String getIsCompensate() {
        return isCompensate;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    @Override
    public String toString() {
        // failureReason is not included in this text.
        return "ExceptionDTO{billId=" + billId + ", billType=" + billType + ", exceptionCode=" + exceptionCode
                + ", requestParam=" + requestParam + ", failureMsg=" + failureMsg + ", failureTime=" + failureTime
                + ", interfaceType=" + interfaceType + ", sourceSystem=" + sourceSystem
                + ", isCompensate=" + isCompensate + ", dealType=" + dealType + '}';
    }

    /**
     * Fills one DTO instance in place, and build returns that same instance. So a builder call
     * after build, or reuse of the builder, changes the DTO already built.
     */
    public static class Builder {
        private final ExceptionDTO dto = new ExceptionDTO();

        public Builder billId(String billId) {
            dto.billId = billId;
            return this;
        }

        public Builder billType(String billType) {
            dto.billType = billType;
            return this;
        }

        public Builder exceptionCode(String exceptionCode) {
            dto.exceptionCode = exceptionCode;
            return this;
        }

        public Builder requestParam(String requestParam) {
            dto.requestParam = requestParam;
            return this;
        }

        public Builder failureMsg(String failureMsg) {
            dto.failureMsg = failureMsg;
            return this;
        }

        public Builder failureReason(String failureReason) {
            dto.failureReason = failureReason;
            return this;
        }

        public Builder failureTime(Date failureTime) {
            dto.failureTime = failureTime;
            return this;
        }

        public Builder interfaceType(String interfaceType) {
            dto.interfaceType = interfaceType;
            return this;
        }

        public Builder sourceSystem(String sourceSystem) {
            dto.sourceSystem = sourceSystem;
            return this;
        }

        public Builder isCompensate(String isCompensate) {
            dto.isCompensate = isCompensate;
            return this;
        }

        /**
         * No field is validated here; completeness is checked by ExceptionHelperUtil.isLegalDto
         * where callers need it.
         */
        public ExceptionDTO build() {
            return dto;
        }
    }
}
