/*
 * Walks a file or directory, writes each regular file into one zip next to it, and can then remove
 * the source.
 */
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	/**
	 * 把文件或目录打包成 path.zip，delete 为 true 时打包后删除原文件或目录。
	 */
	public static void zip(String path, boolean delete) throws IOException {
		Path source = Paths.get(path);
		// Entry names are relative to the source's parent. Zipping dir/a therefore gives entries
		// like a/x.txt that keep the top folder.
		Path base = source.getParent();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(source)) {
			// Only regular files become entries, so empty directories are not kept.
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path + ".zip"))) {
			for (Path file : files) {
				// Separators become '/', as zip entry names require.
				out.putNextEntry(new ZipEntry(base.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
				out.closeEntry();
			}
		}
		if (delete) {
			FileUtil.deleteFile(path);
		}
	}
}
