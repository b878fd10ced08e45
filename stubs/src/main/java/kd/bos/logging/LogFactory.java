// Stand-in for the Kingdee platform type kd.bos.logging.LogFactory: plain loggers on stdout/stderr; info only with -Dssc.log.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            public void info(String message) {
                if (System.getProperty("ssc.log") != null) {
                    System.out.println("INFO " + name + " - " + message);
                }
            }

            public void info(String format, Object... args) {
                info(fill(format, args));
            }

            public void warn(String message) {
                System.err.println("WARN " + name + " - " + message);
            }

            public void error(String message) {
                System.err.println("ERROR " + name + " - " + message);
            }

            public void error(String message, Throwable error) {
                error(message + ": " + error);
                // Here the stack trace is printed only when ssc.log is set; a real logging backend
                // records the throwable's trace along with the error entry.
                if (System.getProperty("ssc.log") != null) {
                    error.printStackTrace();
                }
            }

            public void error(String format, Object... args) {
                error(fill(format, args));
            }

            // Always true in this stub, while the platform's logger answers from its configured
            // level.
            public boolean isErrorEnabled() {
                return true;
            }
        };
    }

    static String fill(String format, Object[] args) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            out.append(format, from, at).append(arg);
            from = at + 2;
        }
        return out.append(format.substring(from)).toString();
    }
}
