// Stand-in for the Kingdee platform type kd.bos.util.StringUtils: string helpers.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNull(String s) {
        return s == null;
    }

    public static String getEmpty() {
        return "";
    }
}
