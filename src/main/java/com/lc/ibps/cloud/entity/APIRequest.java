/*
 * Query request body that GenericProvider.getQueryFilter turns into a QueryFilter.
 */
package com.lc.ibps.cloud.entity;

import java.util.Map;

/**
 * 查询请求：parameters 为 列名 → 值 的相等条件，page 从 1 开始，limit 为每页条数。
 */
public class APIRequest {
	/**
	 * null means no condition.
	 */
	private Map<String, Object> parameters;
	/**
	 * null or below 1 becomes 1 in QueryFilter; limit likewise becomes 10.
	 */
	private Integer page;
	private Integer limit;

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}
}
