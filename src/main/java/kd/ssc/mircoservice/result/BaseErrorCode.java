/*
 * Shared error codes, each pairing a numeric code string with a localized message; subclasses
 * inherit these constants.
 */
package kd.ssc.mircoservice.result;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class BaseErrorCode {

	/**
	 * Messages load once, when the class is initialized.
	 */
	public static final ErrorCode SUCCESS = new ErrorCode("200",
			ResManager.loadKDString("成功", "BaseErrorCode_0", "fi-bd-common"));
	public static final ErrorCode FAILURE = new ErrorCode("500",
			ResManager.loadKDString("失败", "BaseErrorCode_1", "fi-bd-common"));

}
