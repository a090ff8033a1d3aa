/*
 * Request body carrying a list of ids for operations on several records.
 */
package com.lc.ibps.cloud.vo;

import java.util.List;

public class IdKeyVo {
	private List<String> ids;

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
}
