// Stand-in for the Kingdee platform type kd.bos.logging.BizLog: business log lines, at info level.
package kd.bos.logging;

public class BizLog {
    private static final Log LOG = LogFactory.getLog(BizLog.class);

    public static void log(String message) {
        LOG.info(message);
    }
}
