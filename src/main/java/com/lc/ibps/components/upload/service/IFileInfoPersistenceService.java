/*
 * Contract upload services use to save records, find them by id or content md5, and delete them.
 */
package com.lc.ibps.components.upload.service;

/**
 * 上传文件信息的持久化。
 */
public interface IFileInfoPersistenceService<T> {
	T saveFileInfo(T fileInfo);

	T getFileInfo(String id);

	T getFileInfoByMd5(String md5);

	void deleteFileInfo(String... ids);
}
