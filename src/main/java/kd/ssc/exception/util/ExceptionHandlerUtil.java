package kd.ssc.exception.util;

import kd.ssc.exception.dto.ExceptionDTO;

/**
 * 异常记录处理工具类
 */
public class ExceptionHandlerUtil {

    /**
     * 按单据、单据类型、异常类型插入或更新异常记录(task_exceptionrecord)
     */
    public static void handleException(ExceptionDTO dto) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }
}
