/*
 * Builds platform KDException instances from an error code and message, either wrapping a cause or
 * carrying format arguments for the message.
 */
package kd.ssc.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 任务异常构造工具类
 */
public class TaskKDExcetptionUtil {

    public static KDException createKDException(Throwable cause, String code, String message) {
        return new KDException(cause, new ErrorCode(code, message));
    }

    public static KDException createKDException(String code, String message, Object... args) {
        return new KDException(new ErrorCode(code, message), args);
    }
}
