/*
 * Adds domain-specific error codes on top of the inherited base codes, building each through a
 * private factory that prefixes the identifier.
 */
package kd.ssc.mircoservice.result;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class FISSCErrorCode extends BaseErrorCode {

	public final static ErrorCode PARAMS_IS_NULL_OR_BLANK = create("paramsIsNullOrBlank",
			ResManager.loadKDString("入参为空", "FISSCErrorCode_0", "ssc-task-common"));

	/**
	 * For example, "paramsIsNullOrBlank" becomes "fi.ssc.paramsIsNullOrBlank".
	 */
	private static ErrorCode create(String code, String message) {
		return new ErrorCode("fi.ssc." + code, message);
	}

}
