/*
 * STAND-IN for the sign-in service, which lies outside this program and is not rebuilt.
 * It trusts the caller's request headers: X-User-Id (required, else 401), X-User-Account,
 * X-User-Name and X-Super-Admin (true for the super admin), and hands them to ContextUtil.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class HeaderSignInFilter extends OncePerRequestFilter {
	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
		String userId = request.getHeader("X-User-Id");
		if (StringUtil.isEmpty(userId)) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		ContextUtil.setCurrentUser(new ContextUtil.CurrentUser(userId, request.getHeader("X-User-Account"),
				request.getHeader("X-User-Name"), Boolean.parseBoolean(request.getHeader("X-Super-Admin"))));
		try {
			chain.doFilter(request, response);
		} finally {
			ContextUtil.setCurrentUser(null);
		}
	}
}
