/*
 * Storage contract for uploads: whole files, chunked uploads with checks and merge, md5-based
 * reuse, download and delete. Records go through the injected persistence service.
 */
package com.lc.ibps.components.upload.service;

import java.io.InputStream;
import java.util.Map;

/**
 * 上传服务：存放文件，文件信息交给持久化服务。
 */
public interface IUploadService<T> {
	/**
	 * LocalUploadService needs this set before any call that reads or writes records.
	 */
	void setFileInfoPersistenceService(IFileInfoPersistenceService<T> fileInfoPersistenceService);

	/** 整个文件，或带 chunk 时的一个分块（返回 null）。 */
	T uploadFile(InputStream inputStream, Map<String, Object> params) throws Exception;

	/**
	 * Lets a client skip sending content the server already holds.
	 */
	boolean checkMd5(String fileMd5) throws Exception;

	boolean checkChunk(Map<String, Object> params) throws Exception;

	/** 秒传：已存放的同 md5 文件以新名称记录。 */
	T saveFile(Map<String, Object> params) throws Exception;

	T mergeChunks(Map<String, Object> params) throws Exception;

	/** 文件信息和内容，没有时为 null。 */
	T downloadFile(String id) throws Exception;

	byte[] getFile(String id) throws Exception;

	void deleteFile(String[] ids) throws Exception;
}
