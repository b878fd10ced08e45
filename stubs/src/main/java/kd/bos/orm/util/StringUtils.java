// Stand-in for the Kingdee platform type kd.bos.orm.util.StringUtils: string helpers of the ORM.
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
