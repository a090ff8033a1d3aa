/*
 * Stores uploaded bytes under the attachment directory and records each file through the injected
 * persistence service. A file arrives whole through uploadFile, or in numbered chunks that
 * checkChunk verifies and mergeChunks joins in order. store and record form the shared path that
 * writes, hashes and saves the record. saveFile reuses content already stored with the same md5
 * through a hard link. Being prototype-scoped, each bean lookup gets a new instance whose
 * persistence service must be set first.
 */
package com.lc.ibps.components.upload.service;

import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 本地上传服务：文件存放在附件目录下（yyyyMMdd/随机名），分块先存放在 chunks/文件md5/块号，
 * 文件信息交给持久化服务。
 */
@Service("localUploadService")
@Scope("prototype")
public class LocalUploadService implements IUploadService<AttachmentPo> {
	/**
	 * Used by every method that reads or writes records; chunk uploads and checkChunk do not touch
	 * it.
	 */
	private IFileInfoPersistenceService<AttachmentPo> fileInfoPersistenceService;

	@Override
	public void setFileInfoPersistenceService(IFileInfoPersistenceService<AttachmentPo> fileInfoPersistenceService) {
		this.fileInfoPersistenceService = fileInfoPersistenceService;
	}

	/**
	 * 带块号（且 isChunk 不为 false）时存放分块并返回 null，否则存放整个文件并返回其记录。
	 */
	@Override
	public AttachmentPo uploadFile(InputStream inputStream, Map<String, Object> params) throws Exception {
		// A missing chunk number means a whole file. To force that, isChunk must be the Boolean
		// false object; the string "false" does not match.
		if (StringUtil.isEmpty(string(params, "chunk")) || Boolean.FALSE.equals(params.get("isChunk"))) {
			return store(inputStream, params);
		}
		File chunk = chunkFile(params);
		// The chunk directory is created on first use.
		chunk.getParentFile().mkdirs();
		// REPLACE_EXISTING lets a chunk be sent again and overwrite the earlier copy.
		Files.copy(inputStream, chunk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return null;
	}

	@Override
	public boolean checkMd5(String fileMd5) {
		AttachmentPo po = fileInfoPersistenceService.getFileInfoByMd5(fileMd5);
		// A record alone is not enough; its file must still be on disk.
		return po != null && file(po).exists();
	}

	/**
	 * 分块已存放，且给出 chunkSize 时大小相同。
	 */
	@Override
	public boolean checkChunk(Map<String, Object> params) {
		File chunk = chunkFile(params);
		String chunkSize = string(params, "chunkSize");
		// Without chunkSize any existing chunk passes. A size mismatch, such as a partly written
		// chunk, gives false. A non-numeric chunkSize throws NumberFormatException.
		return chunk.exists() && (StringUtil.isEmpty(chunkSize) || chunk.length() == Long.parseLong(chunkSize));
	}

	/**
	 * 同一文件（硬链接）以新名称记录。
	 */
	@Override
	public AttachmentPo saveFile(Map<String, Object> params) throws Exception {
		AttachmentPo stored = fileInfoPersistenceService.getFileInfoByMd5(string(params, "fileMd5"));
		if (stored == null || !file(stored).exists()) {
			throw new FileNotFoundException("No stored file with md5 " + params.get("fileMd5"));
		}
		String path = newPath();
		File link = new File(AppFileUtil.ATTACH_PATH, path);
		link.getParentFile().mkdirs();
		// The new path is a hard link to the same content, so deleting one path leaves the other
		// readable. Files.createLink throws where the file system does not support hard links.
		Files.createLink(link.toPath(), file(stored).toPath());
		// md5 and size come from the stored record, since no bytes are read.
		return record(params, path, stored.getMd5(), stored.getTotalBytes());
	}

	/**
	 * 按块号顺序合并分块为一个文件，再删去分块。
	 */
	@Override
	public AttachmentPo mergeChunks(Map<String, Object> params) throws Exception {
		File dir = chunkDir(params);
		File[] chunks = dir.listFiles();
		if (chunks == null || chunks.length == 0) {
			throw new FileNotFoundException("No chunks of " + params.get("fileMd5"));
		}
		// Sorting is numeric, so chunk 10 follows 9 rather than 1. Any non-numeric name in the
		// directory throws NumberFormatException.
		Arrays.sort(chunks, Comparator.comparingInt(chunk -> Integer.parseInt(chunk.getName())));
		List<InputStream> streams = new ArrayList<>();
		for (File chunk : chunks) {
			// All chunk streams are opened first. The SequenceInputStream reads them one after
			// another, and closing it closes any still open.
			streams.add(new FileInputStream(chunk));
		}
		AttachmentPo po;
		try (InputStream in = new SequenceInputStream(Collections.enumeration(streams))) {
			// The md5 is computed from the joined bytes, not taken from the fileMd5 parameter.
			po = store(in, params);
		}
		// This runs only after store succeeded, so a failure leaves the chunks in place.
		FileUtil.deleteFile(dir.getPath());
		return po;
	}

	@Override
	public AttachmentPo downloadFile(String id) throws Exception {
		AttachmentPo po = fileInfoPersistenceService.getFileInfo(id);
		if (po != null) {
			// Reads the whole file into memory; if the record's file is gone, readByte throws.
			po.setFileBytes(FileUtil.readByte(file(po).getPath()));
		}
		return po;
	}

	@Override
	public byte[] getFile(String id) throws Exception {
		AttachmentPo po = downloadFile(id);
		// null when no record has that id.
		return po == null ? null : po.getFileBytes();
	}

	@Override
	public void deleteFile(String[] ids) throws Exception {
		for (String id : ids) {
			AttachmentPo po = fileInfoPersistenceService.getFileInfo(id);
			if (po != null && StringUtil.isNotEmpty(po.getFilePath())) {
				// Deletes only this record's path, so a hard-linked copy under another path stays.
				Files.deleteIfExists(file(po).toPath());
			}
		}
		// Records are removed after the files, all ids in one call, including ids that had no
		// record.
		fileInfoPersistenceService.deleteFileInfo(ids);
	}

	private AttachmentPo store(InputStream in, Map<String, Object> params) throws Exception {
		String path = newPath();
		File file = new File(AppFileUtil.ATTACH_PATH, path);
		file.getParentFile().mkdirs();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// The digest is updated as bytes pass into the file, so hashing needs no second read.
		try (OutputStream out = new DigestOutputStream(new FileOutputStream(file), md5)) {
			in.transferTo(out);
		}
		// HexFormat.of() gives lower-case hex.
		return record(params, path, HexFormat.of().formatHex(md5.digest()), file.length());
	}

	/**
	 * 记录文件：名称和大小取自参数 originalFilename、fileSize（没有 fileSize 时为实际大小），创建人取自 curUserId。
	 */
	private AttachmentPo record(Map<String, Object> params, String path, String md5, Long size) {
		String name = string(params, "originalFilename");
		// Splits at the last dot, and dot > 0 keeps a leading-dot name whole: "a.b.pdf" gives
		// "a.b" and "pdf", while ".env" gives ".env" and an empty ext.
		int dot = name.lastIndexOf('.');
		AttachmentPo po = new AttachmentPo();
		po.setFileName(dot > 0 ? name.substring(0, dot) : name);
		po.setExt(dot > 0 ? name.substring(dot + 1) : "");
		String fileSize = string(params, "fileSize");
		// A client-sent fileSize wins over the bytes on disk; a non-numeric value throws
		// NumberFormatException.
		po.setTotalBytes(StringUtil.isEmpty(fileSize) ? size : Long.valueOf(fileSize));
		po.setMd5(md5);
		po.setFilePath(path);
		// An empty curUserId makes Attachment.save take the creator from the current thread's
		// user.
		po.setCreator(string(params, "curUserId"));
		po.setCreatorName(string(params, "curUserName"));
		return fileInfoPersistenceService.saveFileInfo(po);
	}

	private static String newPath() {
		// A yyyyMMdd folder, then a 32-character random name with no extension, relative to
		// ATTACH_PATH.
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + File.separator + UUID.randomUUID().toString().replace("-", "");
	}

	private static File file(AttachmentPo po) {
		return new File(AppFileUtil.ATTACH_PATH, po.getFilePath());
	}

	/**
	 * chunks/文件md5；md5 只可为字母数字。
	 */
	private static File chunkDir(Map<String, Object> params) {
		String fileMd5 = string(params, "fileMd5");
		// \w also allows underscore. The check keeps separators and dots out, so the directory
		// stays under chunks/.
		if (!fileMd5.matches("\\w+")) {
			throw new IllegalArgumentException("Invalid fileMd5: " + fileMd5);
		}
		return new File(AppFileUtil.ATTACH_PATH, "chunks" + File.separator + fileMd5);
	}

	private static File chunkFile(Map<String, Object> params) {
		// Parsing normalises the number, so "007" and "7" name the same file; a non-numeric value
		// throws NumberFormatException.
		return new File(chunkDir(params), String.valueOf(Integer.parseInt(string(params, "chunk"))));
	}

	private static String string(Map<String, Object> params, String key) {
		// A missing or null value becomes "", and any other value its toString.
		return Objects.toString(params.get(key), "");
	}
}
