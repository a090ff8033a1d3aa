/*
 * Response shape for one page of rows. It holds the page number, page size and total row count,
 * and derives the page count.
 */
package com.lc.ibps.cloud.entity;

import java.util.List;

/**
 * 一页数据和分页合计。
 */
public class APIPageList<T> {
	private final List<T> dataResult;
	private final int page;
	private final int limit;
	private final long totalCount;

	public APIPageList(List<T> dataResult, int page, int limit, long totalCount) {
		this.dataResult = dataResult;
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public List<T> getDataResult() {
		return dataResult;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public long getTotalPages() {
		// Ceiling division: 25 rows at 10 per page gives (25 + 9) / 10 = 3, and 0 rows gives 0.
		// limit must not be zero.
		return (totalCount + limit - 1) / limit;
	}
}
