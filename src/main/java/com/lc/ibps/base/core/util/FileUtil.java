/*
 * Thin file helpers over java.io and java.nio: existence checks, creating parent folders,
 * whole-file byte reads and writes, and recursive delete.
 */
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.springframework.util.FileSystemUtils;

public class FileUtil {
	public static boolean isExistFile(String path) {
		return new File(path).exists();
	}

	/**
	 * 建好文件所在的目录。
	 */
	public static void createFolderFile(String path) {
		// getAbsoluteFile gives a bare file name a parent, which would otherwise be null. The
		// result of mkdirs is not checked.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
	}

	public static void writeByte(String path, byte[] bytes) throws IOException {
		// Creates the file or truncates it; its directory must already exist.
		Files.write(Paths.get(path), bytes);
	}

	public static byte[] readByte(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}

	/**
	 * 删除文件或整个目录。
	 */
	public static void deleteFile(String path) throws IOException {
		// A missing path is not an error; the call just deletes nothing.
		FileSystemUtils.deleteRecursively(Paths.get(path));
	}
}
