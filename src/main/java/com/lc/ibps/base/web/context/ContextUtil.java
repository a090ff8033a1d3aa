/*
 * Keeps the current user in a per-thread slot. Callers such as Attachment.save read the id, name
 * and super flag from it for the request running on that thread.
 */
package com.lc.ibps.base.web.context;

/**
 * 当前请求的用户，由登录过滤器在请求开始时放入、结束时清除。
 */
public class ContextUtil {
	/**
	 * Each thread sees only its own user.
	 */
	private static final ThreadLocal<CurrentUser> CURRENT_USER = new ThreadLocal<>();

	public static void setCurrentUser(CurrentUser user) {
		// null removes the thread's entry rather than storing null, so a pooled thread keeps no
		// value.
		if (user == null) {
			CURRENT_USER.remove();
		} else {
			CURRENT_USER.set(user);
		}
	}

	public static CurrentUser getCurrentUser() {
		return CURRENT_USER.get();
	}

	public static String getCurrentUserId() {
		// This needs a user on this thread; otherwise getCurrentUser is null and the call throws
		// NullPointerException.
		return getCurrentUser().getUserId();
	}

	public static boolean isSuper() {
		return getCurrentUser().isSuper();
	}

	public static class CurrentUser {
		private final String userId;
		private final String account;
		private final String fullname;
		private final boolean isSuper;

		public CurrentUser(String userId, String account, String fullname, boolean isSuper) {
			this.userId = userId;
			this.account = account;
			this.fullname = fullname;
			this.isSuper = isSuper;
		}

		public String getUserId() {
			return userId;
		}

		public String getAccount() {
			return account;
		}

		public String getFullname() {
			return fullname;
		}

		public boolean isSuper() {
			return isSuper;
		}
	}
}
