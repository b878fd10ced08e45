package kd.ssc.mircoservice.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.exception.ErrorCode;
import kd.bos.service.GenericServiceResult;

/**
 * Result returned from microservice operations.<br/>
 * 
 * <p>
 * The success flag is derived from the code: it is true only when the code equals {@link BaseErrorCode#SUCCESS}.
 *
 * @param <T> Data type of the business object that is returned from the microservices.
 */
public class ServiceResult<T> extends GenericServiceResult<T> {

	private static final long serialVersionUID = -3887079302901783119L;

	public static <T> ServiceResult<T> succeed(T data) {
		return new ServiceResult<T>(BaseErrorCode.SUCCESS, data);
	}

	public static <T> ServiceResult<T> fail() {
		return new ServiceResult<T>(BaseErrorCode.FAILURE);
	}

	public ServiceResult() {
		super(Boolean.TRUE, BaseErrorCode.SUCCESS.getCode(), BaseErrorCode.SUCCESS.getMessage());
	}

	public ServiceResult(String code, String message) {
		super(BaseErrorCode.SUCCESS.getCode().equals(code), code, message);
	}

	public ServiceResult(String code, String message, T data) {
		super(BaseErrorCode.SUCCESS.getCode().equals(code), code, message, data);
	}

	public ServiceResult(ErrorCode errorCode) {
		super(BaseErrorCode.SUCCESS.getCode().equals(errorCode.getCode()), errorCode.getCode(),
				errorCode.getMessage());
	}

	public ServiceResult(ErrorCode errorCode, T data) {
		super(BaseErrorCode.SUCCESS.getCode().equals(errorCode.getCode()), errorCode.getCode(), errorCode.getMessage(),
				data);
	}

	/**
	 * Constructs a successful result carrying the given data, with the success code and message.
	 * 
	 * @param data returned data
	 */
	public ServiceResult(T data) {
		super(Boolean.TRUE, BaseErrorCode.SUCCESS.getCode(), BaseErrorCode.SUCCESS.getMessage(), data);
	}

	public void setCodeAndMessage(String code, String message) {
		super.setCode(code);
		super.setMessage(message);
		super.setSuccess(BaseErrorCode.SUCCESS.getCode().equals(code));
	}

	public void setCodeAndMessage(ErrorCode errorCode) {
		super.setCode(errorCode.getCode());
		super.setMessage(errorCode.getMessage());
		super.setSuccess(BaseErrorCode.SUCCESS.getCode().equals(errorCode.getCode()));
	}

	public JSONObject toJSONObject() {

		Map<String, Object> map = new HashMap<>();

		map.put("code", super.getCode());
		map.put("message", super.getMessage());
		map.put("success", super.getSuccess());
		map.put("data", super.getData());

		return new JSONObject(map);
	}

	public String toJSONString() {
		return JSON.toJSONString(this);
	}

	/**
	 * Converts this result into an {@link ApiResult}, including the data on success.
	 * 
	 * @return the converted result
	 */
	public ApiResult toApiResult() {
		ApiResult apiResult = null;
		if (getSuccess()) {
			apiResult = ApiResult.success(getData());
		} else {
			apiResult = ApiResult.fail(getMessage(), getCode());
		}
		return apiResult;
	}

	/**
	 * Converts this result into an {@link ApiResult} without data.
	 * 
	 * @return the converted result
	 */
	public ApiResult toApiResultWithoutData() {
		ApiResult apiResult = null;
		if (getSuccess()) {
			apiResult = ApiResult.success(null);
		} else {
			apiResult = ApiResult.fail(getMessage(), getCode());
		}
		return apiResult;
	}

	@Override
	public String toString() {

		return "ServiceResult{}" + super.toString();
	}

}
