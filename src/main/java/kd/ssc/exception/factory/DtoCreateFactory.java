package kd.ssc.exception.factory;

import kd.ssc.exception.domain.ExceptionDO;
import kd.ssc.exception.dto.ExceptionDTO;

/**
 * 异常补偿DTO工厂
 */
public class DtoCreateFactory {

    /**
     * 由异常记录转为DTO，记录不完整时返回null
     */
    public static ExceptionDTO transFromDo2Dto(ExceptionDO excDo) {
        throw new UnsupportedOperationException("pending: Recording and compensating failures (job J10)");
    }

    public static ExceptionDTO getDtoInstance(String billId, String billType, String exceptionCode) {
        throw new UnsupportedOperationException("pending: Recording and compensating failures (job J10)");
    }
}
