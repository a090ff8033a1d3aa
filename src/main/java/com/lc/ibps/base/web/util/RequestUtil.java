/*
 * Reads request parameters with defaults and writes bytes or files as download responses. The
 * content type is guessed from a name, and the filename goes in an attachment header.
 */
package com.lc.ibps.base.web.util;

import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

public class RequestUtil {
	public static String getString(HttpServletRequest request, String key) {
		return getString(request, key, "");
	}

	public static String getString(HttpServletRequest request, String key, String defaultValue) {
		String value = request.getParameter(key);
		// A missing or empty parameter gives the default.
		return StringUtil.isEmpty(value) ? defaultValue : value;
	}

	public static Boolean getBoolean(HttpServletRequest request, String key, boolean defaultValue) {
		String value = request.getParameter(key);
		// Any value other than "true" in any letter case, such as "yes" or "1", gives false.
		return StringUtil.isEmpty(value) ? defaultValue : Boolean.valueOf(value);
	}

	/**
	 * 以附件形式输出字节，文件名按 UTF-8 编码（中文名可用）。
	 */
	public static void downLoadFileByByte(HttpServletRequest request, HttpServletResponse response, byte[] bytes, String fileName) throws IOException {
		// The content type is guessed from fileName itself.
		write(response, bytes, fileName, fileName);
	}

	/**
	 * 以附件形式输出文件，类型按文件路径的扩展名。
	 */
	public static void downLoadFile(HttpServletRequest request, HttpServletResponse response, String path, String fileName) throws IOException {
		// The type follows the stored path while the header uses fileName, so the two can differ.
		// The whole file is read into memory first.
		write(response, FileUtil.readByte(path), path, fileName);
	}

	private static void write(HttpServletResponse response, byte[] bytes, String typeName, String fileName) throws IOException {
		// An unknown or missing extension falls back to application/octet-stream.
		response.setContentType(MediaTypeFactory.getMediaType(typeName).orElse(MediaType.APPLICATION_OCTET_STREAM).toString());
		// With a UTF-8 charset, Spring's builder writes an encoded filename* parameter, so
		// non-ASCII names survive.
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment().filename(fileName, StandardCharsets.UTF_8).build().toString());
		response.getOutputStream().write(bytes);
	}
}
