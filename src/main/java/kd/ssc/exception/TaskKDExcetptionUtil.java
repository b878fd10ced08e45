package kd.ssc.exception;

import kd.bos.exception.KDException;

/**
 * 任务异常构造工具类
 */
public class TaskKDExcetptionUtil {

    public static KDException createKDException(Throwable cause, String code, String message) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }

    public static KDException createKDException(String code, String message, Object... args) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }
}
