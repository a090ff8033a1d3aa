/*
 * Picks the upload service bean named by configuration, so the storage backend can change without
 * code changes.
 */
package com.lc.ibps.components.upload;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.upload.service.IUploadService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 按配置 upload.strategy（上传服务的 bean id）选上传服务。
 */
@Component
public class UploadStrategySelector<T> {
	/**
	 * Falls back to localUploadService when upload.strategy is not set.
	 */
	@Value("${upload.strategy:localUploadService}")
	private String strategy;

	@SuppressWarnings("unchecked")
	public IUploadService<T> getIUploadService() {
		// The cast is unchecked, so a bean of the wrong element type fails only later, when it is
		// used.
		return (IUploadService<T>) AppUtil.getBean(strategy);
	}
}
