/*
 * One page of query results that is itself a list. Repository methods return it as a plain List
 * while it still carries the page number, page size and total row count. The provider casts it
 * back to read those values.
 */
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页数据，带分页信息。
 */
public class PageList<T> extends ArrayList<T> {
	private final int page;
	private final int limit;
	private final long totalCount;

	public PageList(List<T> data, int page, int limit, long totalCount) {
		// The given rows are copied into this list.
		super(data);
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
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
}
