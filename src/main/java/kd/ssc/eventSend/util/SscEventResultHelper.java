package kd.ssc.eventSend.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.enums.approveRebuild.ErrCodeConstant;
import kd.ssc.enums.approveRebuild.MsgTypeEnum;

/**
 *   共享事件返回结果工具类
 *
 *
 */
public class SscEventResultHelper {
    private final static Log log = LogFactory.getLog(SscEventResultHelper.class);

    /**
     * 成功
     *
     * @param data
     * @return
     */
    public static Map<String, Object> getSuccessResult(Map<String, Object> data) {
        Map<String, Object> resultMap = new HashMap<>(8);
        // The flag is the string "true" or "false", not a Boolean, so callers must compare it as a
        // string.
        resultMap.put("success", "true");
        resultMap.put("data", data);
        return resultMap;
    }

    /**
     * 失败
     *
     * @param msg 消息内容
     * @return
     */
    public static Map<String, Object> getFailureResult(String msg) {
        // Defaults to the DEFAULT_ERR code and the WARN message type.
        return getFailureResult(ErrCodeConstant.DEFAULT_ERR, msg, MsgTypeEnum.WARN);
    }

    /**
     * 失败
     *
     * @param errCode 错误code
     * @param msg     消息内容
     * @return
     */
    public static Map<String, Object> getFailureResult(String errCode, String msg) {
        return getFailureResult(errCode, msg, MsgTypeEnum.WARN);
    }

    /**
     * 失败
     *
     * @param errCode 错误code
     * @param msg     消息内容
     * @param msgType 消息类型
     * @return
     */
    public static Map<String, Object> getFailureResult(String errCode, String msg, MsgTypeEnum msgType) {
        return getFailureResult(errCode, msg, msgType, null);
    }

    /**
     * 失败
     *
     * @param errCode 错误code
     * @param msg     消息内容
     * @param msgType 消息类型
     * @param data    data
     * @return
     */
    public static Map<String, Object> getFailureResult(String errCode, String msg, MsgTypeEnum msgType, Map<String, Object> data) {
        Map<String, Object> resultMap = new HashMap<>(8);
        resultMap.put("success", "false");
        resultMap.put("errCode", errCode);
        resultMap.put("msg", msg);
        // msgType must not be null, because getValue is called on it.
        resultMap.put("msgType", msgType.getValue());
        // The "data" key is always present, even when its value is null.
        resultMap.put("data", data);
        return resultMap;
    }
}
