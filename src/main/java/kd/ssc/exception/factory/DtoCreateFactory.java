/*
 * Builds ExceptionDTOs in one of two ways: from a loaded exception record, with a completeness
 * check, or fresh from a bill, bill type and exception type, marked as needing compensation.
 */
package kd.ssc.exception.factory;

import kd.ssc.exception.domain.ExceptionDO;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.enums.NotCompensateEnum;
import kd.ssc.exception.util.ExceptionHelperUtil;

/**
 * 异常补偿DTO工厂
 */
public class DtoCreateFactory {

    /**
     * 由异常记录转为DTO，记录不完整时返回null
     */
    public static ExceptionDTO transFromDo2Dto(ExceptionDO excDo) {
        ExceptionDTO dto = excDo.transform2Dto();
        // A record that fails isLegalDto yields null instead of a partial DTO.
        return ExceptionHelperUtil.isLegalDto(dto) ? dto : null;
    }

    /**
     * 单据、单据类型、异常类型的DTO，需要补偿
     */
    public static ExceptionDTO getDtoInstance(String billId, String billType, String exceptionCode) {
        return ExceptionDTO.builder().billId(billId).billType(billType).exceptionCode(exceptionCode)
                .isCompensate(NotCompensateEnum.Y_COMPENSATE.getValue()).build();
    }
}
