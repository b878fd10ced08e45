/*
 * Classifies the image system's reply text into a ResultEnum by exact, case-sensitive comparison
 * against three known messages.
 */
package kd.ssc.enums;

/**
 * 影像系统webservice的返回信息
 */
public class WsscConsts {

    /** 成功 */
    public static final String MSG_SUCCESS = "success";

    /** 影像编码不存在 */
    public static final String MSG_NOT_EXIST = "not exist";

    /** 当前状态不允许执行此操作 */
    public static final String MSG_FAIL = "fail";

    /**
     * 判断影像系统返回信息的结果
     *
     * @param message 影像系统返回信息
     * @return 结果
     */
    public static ResultEnum judgeSuccess(String message) {
        if (MSG_SUCCESS.equals(message)) {
            return ResultEnum.SUCCESS;
        }
        if (MSG_NOT_EXIST.equals(message)) {
            return ResultEnum.NOT_EXIST;
        }
        // Any other text, including null or a differently cased message, falls to DEFAULT, so
        // "Success" yields DEFAULT and not SUCCESS.
        return MSG_FAIL.equals(message) ? ResultEnum.FAIL : ResultEnum.DEFAULT;
    }

    /**
     * 影像系统返回结果：成功、影像编码不存在、失败、其他错误
     */
    public enum ResultEnum {
        SUCCESS,
        NOT_EXIST,
        FAIL,
        DEFAULT
    }
}
