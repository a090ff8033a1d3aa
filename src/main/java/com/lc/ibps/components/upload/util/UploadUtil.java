/*
 * Builds a file name from name and extension, and absolute paths from a directory and child names.
 */
package com.lc.ibps.components.upload.util;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.File;

public class UploadUtil {
	/**
	 * 名称加上扩展名（已带时不再加）。
	 */
	public static String getFileName(String fileName, String ext) {
		// "report" with "pdf" gives "report.pdf", "report.pdf" stays as is, and an empty ext
		// returns the name unchanged.
		if (StringUtil.isEmpty(ext) || fileName.endsWith("." + ext)) {
			return fileName;
		}
		return fileName + "." + ext;
	}

	/**
	 * 在目录下拼接子路径。
	 */
	public static String mergeAbsolutePath(String path, String... names) {
		File file = new File(path);
		for (String name : names) {
			file = new File(file, name);
		}
		// A relative path is resolved against the working directory.
		return file.getAbsolutePath();
	}
}
