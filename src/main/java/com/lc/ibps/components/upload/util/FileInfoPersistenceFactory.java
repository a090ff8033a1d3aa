/*
 * Looks up a file-info persistence service bean, either the single one by type or one by bean id.
 */
package com.lc.ibps.components.upload.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;

@SuppressWarnings("unchecked")
public class FileInfoPersistenceFactory {
	/** 默认的文件信息持久化服务。 */
	public static <T> IFileInfoPersistenceService<T> getIUploadResultPersistence() {
		// Lookup by type fails when no bean, or more than one, implements
		// IFileInfoPersistenceService.
		return AppUtil.getBean(IFileInfoPersistenceService.class);
	}

	public static <T> IFileInfoPersistenceService<T> getIUploadResultPersistence(String beanId) {
		// Unchecked cast: the bean id must name an IFileInfoPersistenceService.
		return (IFileInfoPersistenceService<T>) AppUtil.getBean(beanId);
	}
}
