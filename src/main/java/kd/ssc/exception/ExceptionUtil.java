package kd.ssc.exception;

/**
 * 异常工具类
 */
public class ExceptionUtil {

    /**
     * 异常堆栈文本，最多 maxLength 个字符
     */
    public static String getStackTrace(Throwable e, int maxLength) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }
}
