/*
 * Turns an exception raised during a service call into a code and message on a ServiceResult, and
 * logs it. handle sends a KDException's own error code and message to the result, and routes any
 * other exception to handleUnexpectedException, which logs the full stack trace and sets the
 * generic failure code. A null result only skips the result update; logging still runs.
 */
package kd.ssc.mircoservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.ssc.mircoservice.result.BaseErrorCode;
import kd.ssc.mircoservice.result.ServiceResult;

/**
 * 架构层异常处理器类
 * 
 */
public class BizExceptionUtils {

    private static Log logger = LogFactory.getLog(BizExceptionUtils.class);

    /**
     * 异常处理，会对发生的异常先进行处理，再进行打印
     * 
     * @param e
     *            异常信息
     * @param result
     *            服务执行结果
     */
    public static <T> void handle(Exception e, ServiceResult<T> result) {
        // Any exception thrown while reading the error code or logging is caught, so the caller
        // still gets the generic failure result instead of a propagated exception.
        try {
            //如果是自定义异常信息，则设置异常友好信息到result中
            if (e instanceof KDException) {
            	KDException kdException = (KDException) e;
            	ErrorCode errorCode = kdException.getErrorCode();
            	
            	//设置错误码和异常信息
                if (result != null){
                    result.setCodeAndMessage(errorCode.getCode(), kdException.getMessage());
                }
                
                if (logger.isErrorEnabled()) {
                    logger.error("Service occur customized exception:" + errorCode.getCode() + "," + kdException.getMessage());
                }
                
            } else {
                handleUnexpectedException(e, result);
            }
        } catch (Exception ex) {
            handleUnexpectedException(ex, result);
        }
    }

    /**
     * 处理未预期的异常情况
     */
    private static <T> void handleUnexpectedException(Exception e, ServiceResult<T> result) {
        if (logger.isErrorEnabled()) {
            logger.error("Service occur exception:" + ExceptionUtils.getExceptionStackTraceMessage(e));
        }

        if (result != null) {
        	//未知异常直接设置为失败
            result.setCodeAndMessage(BaseErrorCode.FAILURE);
        }
    }
}
