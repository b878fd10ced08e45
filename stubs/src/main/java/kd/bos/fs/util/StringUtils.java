// Stand-in for the Kingdee platform type kd.bos.fs.util.StringUtils: string helpers of the file service.
package kd.bos.fs.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
