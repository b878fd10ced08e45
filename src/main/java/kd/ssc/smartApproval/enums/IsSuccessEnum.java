/*
 * Maps outcome code strings ("0", "1", "-1", "-2") to enum constants whose display names resolve
 * through a multi-language bridge on each getName call.
 */
package kd.ssc.smartApproval.enums;

import kd.ssc.enums.MultiLangEnumBridge;

public enum IsSuccessEnum {

	// 成功
	success("0", new MultiLangEnumBridge("成功", "IsSuccessEnum_0", "ssc-task-common")),

	// 无需预测
	noNeed("1", new MultiLangEnumBridge("无需预测", "IsSuccessEnum_1", "ssc-task-common")),

	// 失败
	failure("-1", new MultiLangEnumBridge("失败", "IsSuccessEnum_2", "ssc-task-common")),

	// 异常
	abonrmal("-2", new MultiLangEnumBridge("异常", "IsSuccessEnum_3", "ssc-task-common"));

	private String code;

	private MultiLangEnumBridge bridge;

	private IsSuccessEnum(String code, MultiLangEnumBridge bridge) {
		this.code = code;
		this.bridge = bridge;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Changes the code on the shared constant, which getEnumByCode then matches against.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return bridge.loadKDString();
	}

	/**
	 * Scans the constants in declaration order; returns null when nothing matches (for example
	 * "2"), and also for a null code, since equals(null) is false.
	 */
	public static IsSuccessEnum getEnumByCode(String code) {
		IsSuccessEnum matchEnum = null;
		for (IsSuccessEnum isSucess : IsSuccessEnum.values()) {
			if (isSucess.code.equals(code)) {
				matchEnum = isSucess;
				break;
			}
		}
		return matchEnum;
	}
}
