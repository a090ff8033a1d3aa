/*
 * Comparison operators used by QueryFilter, each with its SQL symbol.
 */
package com.lc.ibps.api.base.query;

/**
 * 查询条件的比较方式。
 */
public enum QueryOP {
	EQUAL("=");

	private final String op;

	QueryOP(String op) {
		this.op = op;
	}

	public String getOp() {
		return op;
	}
}
