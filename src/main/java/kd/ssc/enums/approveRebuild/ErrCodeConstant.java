/*
 * Holds string error codes, each a compile-time constant joining one shared prefix to a numeric
 * suffix, so callers compare against these names rather than literal text.
 */
package kd.ssc.enums.approveRebuild;

/**
 * @Description: 错误码常量
 */
public class ErrCodeConstant {

    /**
     * Every code here starts with this prefix; for example PARAM_EMPTY is "SSC_" + "1001", giving
     * "SSC_1001", and changing it changes all codes.
     */
    private static final String CODE_PRE = "SSC_";

    /*******  SSC_4XX，默认失败时，code返回 */
    public static final String DEFAULT_ERR = CODE_PRE + "400";


    /*****   SSC_1XXX，系统级代码    */
    public static final String PARAM_EMPTY = CODE_PRE + "1001";
    public static final String SYSTEM_EXCEPTION = CODE_PRE + "1002";
    public static final String GETLOCK_FAILURE = CODE_PRE + "1003";
    public static final String EVENT_EXCEPTION = CODE_PRE + "1004";


    /*****   SSC_2XXX，业务级代码    */
    public static final String BUSINESS_VERIFY = CODE_PRE + "2001";
    public static final String TASK_EMPTY = CODE_PRE + "2002";
    public static final String PERSON_ERR = CODE_PRE + "2003";
    public static final String BILLOP_PARAM_EMPTY = CODE_PRE + "2004";
    public static final String BILLOP_ERR= CODE_PRE+ "2005";


}
