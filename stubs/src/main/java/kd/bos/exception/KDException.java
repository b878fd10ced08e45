// Stand-in for the Kingdee platform type kd.bos.exception.KDException: the platform's unchecked exception.
package kd.bos.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;
    private final Object[] args;

    public KDException(ErrorCode code, Object... args) {
        this(null, code, args);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause);
        this.errorCode = code;
        this.args = args;
    }

    /** An exception with a plain message (its error code is "###"). */
    public KDException(String message) {
        super(message);
        this.errorCode = new ErrorCode("###", message);
        this.args = new Object[0];
    }

    private static String format(ErrorCode code, Object[] args) {
        String message = code == null ? null : code.getMessage();
        if (message == null || args == null || args.length == 0 || !message.contains("%")) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getStackTraceMessage() {
        StringWriter out = new StringWriter();
        printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
