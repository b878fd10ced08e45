package kd.ssc.exception.factory;

import kd.ssc.exception.compensate.CompensateHandler;
import kd.ssc.exception.dto.ExceptionDTO;

/**
 * 按异常类型创建补偿处理器，不可补偿的类型返回null
 */
public class CompensateCreateFactory {

    public static CompensateHandler getCompensateInstance(ExceptionDTO dto) {
        throw new UnsupportedOperationException("pending: Recording and compensating failures (job J10)");
    }
}
