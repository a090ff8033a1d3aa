/*
 * Builds an AND-joined WHERE clause with positional placeholders, plus the matching parameter
 * values and the page settings. A repository appends the clause to its SELECT and COUNT statements
 * and binds the values in order.
 */
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询条件：字段为表的列名，值作为 SQL 参数传入。
 */
public class QueryFilter {
	private final StringBuilder whereSql = new StringBuilder();
	private final List<Object> values = new ArrayList<>();
	private final int page;
	private final int limit;

	public QueryFilter(Integer page, Integer limit) {
		// Missing or non-positive values fall back to page 1 and 10 rows, so later offset
		// arithmetic never sees zero or negative numbers.
		this.page = page == null || page < 1 ? 1 : page;
		this.limit = limit == null || limit < 1 ? 10 : limit;
	}

	public void addFilter(String field, Object value, QueryOP op) {
		// The first condition opens with WHERE and later ones join with AND. The column is
		// double-quoted with any inner quotes doubled, so field MD5_ gives ' WHERE "MD5_" = ?'.
		// Its value is appended at the same position as its placeholder.
		whereSql.append(whereSql.length() == 0 ? " WHERE " : " AND ")
				.append('"').append(field.replace("\"", "\"\"")).append("\" ").append(op.getOp()).append(" ?");
		values.add(value);
	}

	public String getWhereSql() {
		return whereSql.toString();
	}

	public List<Object> getValues() {
		return values;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}
}
