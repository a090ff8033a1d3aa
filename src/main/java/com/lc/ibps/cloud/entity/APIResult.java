/*
 * JSON envelope for interface results: state, message, error cause, a data payload and named extra
 * variables.
 */
package com.lc.ibps.cloud.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口的 JSON 结果：state 200 为成功。
 */
public class APIResult<T> {
	/**
	 * Success by default; error paths overwrite it through setExceptionResult.
	 */
	private int state = 200;
	private String message;
	private String cause;
	private T data;
	/**
	 * Serialised in insertion order; addVariable with an existing key replaces its value.
	 */
	private final Map<String, Object> variables = new LinkedHashMap<>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}
}
