/*
 * Base for interface providers. It reaches the current servlet request and response, turns an
 * APIRequest into an equality QueryFilter, and unpacks a repository PageList into an APIPageList.
 * It also fills an APIResult and logs when an exception is caught.
 */
package com.lc.ibps.cloud.provider;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class GenericProvider {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	protected HttpServletRequest getRequest() {
		// Reads the request bound to the current thread; outside request handling,
		// currentRequestAttributes throws IllegalStateException.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	protected HttpServletResponse getResponse() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}

	protected QueryFilter getQueryFilter(APIRequest request) {
		QueryFilter queryFilter = new QueryFilter(request.getPage(), request.getLimit());
		if (request.getParameters() != null) {
			// Each parameter becomes an equality condition joined by AND, in the map's iteration
			// order; keys are used as column names.
			request.getParameters().forEach((field, value) -> queryFilter.addFilter(field, value, QueryOP.EQUAL));
		}
		return queryFilter;
	}

	/**
	 * data 为仓库分页查询的结果（PageList）。
	 */
	protected <T> APIPageList<T> getAPIPageList(List<T> data) {
		// Precondition: data must be the PageList a repository query returned, or this cast throws
		// ClassCastException.
		PageList<T> pageList = (PageList<T>) data;
		return new APIPageList<T>(data, pageList.getPage(), pageList.getLimit(), pageList.getTotalCount());
	}

	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		result.setState(state);
		result.setMessage(message);
		// cause holds only the exception message, which can be null; the full stack trace goes to
		// the log.
		result.setCause(e.getMessage());
		logger.error(message, e);
	}
}
