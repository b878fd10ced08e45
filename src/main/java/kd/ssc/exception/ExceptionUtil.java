/*
 * Turns a throwable's printed stack trace into a string with a length cap.
 */
package kd.ssc.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具类
 */
public class ExceptionUtil {

    /**
     * 异常堆栈文本，最多 maxLength 个字符
     */
    public static String getStackTrace(Throwable e, int maxLength) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        String stackTrace = writer.toString();
        // A 5000-character trace with maxLength 2000 keeps only its first 2000 characters, and a
        // shorter trace is returned whole.
        return stackTrace.length() > maxLength ? stackTrace.substring(0, maxLength) : stackTrace;
    }
}
