/*
 * Keeps the parameter key names for microservice calls as string constants, so senders and
 * receivers build and read the same map keys.
 */
package kd.ssc.constant;

/**
 * description: 微服务接口参数配置
 */
public class MicroserviceParamConstant {

    public static final String CALL_SOURCE = "callSource";

    public static final String WITHDRAWAL_ID_LIST = "withdrawalIdList";

    public static final String SUBSCORE_RULE_LIST = "subScoreRuleList";

}
