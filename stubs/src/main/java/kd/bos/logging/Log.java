// Stand-in for the Kingdee platform type kd.bos.logging.Log: the logger interface.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void info(String format, Object... args);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable error);

    void error(String format, Object... args);

    boolean isErrorEnabled();
}
