/*
 * Row of IBPS_FILE_ATTACHMENT describing one stored file. It is filled by BeanPropertyRowMapper on
 * reads and by LocalUploadService.record on uploads. fileBytes is set only by downloadFile, so it
 * is null on records just read or saved.
 */
package com.lc.ibps.common.file.persistence.entity;

import com.lc.ibps.api.base.file.FileInfo;

import java.util.Date;

/**
 * 附件记录（表 IBPS_FILE_ATTACHMENT）；fileBytes 不存表，下载时从附件目录读入。
 */
public class AttachmentPo implements FileInfo {
	private String id;
	/**
	 * Name without the extension; see ext.
	 */
	private String fileName;
	private String ext;
	/**
	 * This can be the client-sent fileSize rather than the byte count on disk.
	 */
	private Long totalBytes;
	/**
	 * Lower-case hex digest of the content; getFileInfoByMd5 uses it to find an existing copy.
	 */
	private String md5;
	/**
	 * Relative to AppFileUtil.ATTACH_PATH: a date folder and a random name.
	 */
	private String filePath;
	private String creator;
	private String creatorName;
	private Date createTime;
	private byte[] fileBytes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public Long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(Long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}
}
