/*
 * Read-only view of a stored file, so download code needs no concrete record type.
 */
package com.lc.ibps.api.base.file;

/**
 * 已存放的文件：名称（不含扩展名）、扩展名和内容。
 */
public interface FileInfo {
	String getFileName();

	String getExt();

	byte[] getFileBytes();
}
