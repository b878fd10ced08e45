// Stand-in for the Kingdee platform type kd.bos.exception.KDBizException: a business error with a plain message.
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
