/*
 * Status codes with display texts for interface results; each constant pairs a numeric code with
 * its message.
 */
package com.lc.ibps.api.base.constants;

/**
 * 接口返回的状态。
 */
public enum StateEnum {
	ERROR_ATTACHMENT(6000, "附件操作失败");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
