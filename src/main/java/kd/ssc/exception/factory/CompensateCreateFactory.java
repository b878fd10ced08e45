/*
 * Chooses the compensation handler from the DTO's exception code by exact string match against the
 * enum codes.
 */
package kd.ssc.exception.factory;

import kd.ssc.exception.compensate.CompensateHandler;
import kd.ssc.exception.compensate.WfSynStasCompensateHandler;
import kd.ssc.exception.compensate.WfTaskCompensateHandler;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.enums.ExceptionTypeEnum;

/**
 * 按异常类型创建补偿处理器，不可补偿的类型返回null
 */
public class CompensateCreateFactory {

    public static CompensateHandler getCompensateInstance(ExceptionDTO dto) {
        String code = dto.getExceptionCode();
        if (ExceptionTypeEnum.EXCEPTION_TYPE_TASK_WF.getCode().equals(code)) {
            return new WfTaskCompensateHandler(dto);
        }
        if (ExceptionTypeEnum.EXCEPTION_TYPE_WF_SYN_STAS.getCode().equals(code)) {
            return new WfSynStasCompensateHandler(dto);
        }
        // Unknown codes, task_createmethod and a null code all end here, so callers must check for
        // null before calling exceptionCompensate.
        return null;
    }
}
