package kd.ssc.exception.compensate;

/**
 * 异常补偿处理器，每种可补偿的异常类型一个实现
 */
public interface CompensateHandler {

    /**
     * 执行补偿
     *
     * @return 补偿成功为true
     */
    boolean exceptionCompensate();
}
