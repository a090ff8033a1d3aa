/*
 * Carries the parameters of an upload: the file's MD5, name and size, the chunk index and chunk
 * size, and flags for chunking and for a file that is already stored. It arrives either as JSON in
 * a request body or, through valueOf, as a single JSON string in a request parameter.
 */
package com.lc.ibps.file.server.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 上传参数；作为请求参数时取 JSON 字符串。
 */
public class UploadFileVo {
	private String uploadType;
	private String paramJson;
	private String fileMd5;
	/**
	 * Defaults to true when the JSON leaves isChunk out.
	 */
	private boolean isChunk = true;
	/**
	 * The chunk index as text, such as "2".
	 */
	private String chunk;
	private Long chunkSize;
	private String fileName;
	private Long fileSize;
	private boolean fileExists;

	public static UploadFileVo valueOf(String json) {
		return JacksonUtil.getDTO(json, UploadFileVo.class);
	}

	public String getUploadType() {
		return uploadType;
	}

	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}

	public String getParamJson() {
		return paramJson;
	}

	public void setParamJson(String paramJson) {
		this.paramJson = paramJson;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	/**
	 * Jackson would name a boolean isChunk() getter as property chunk, which clashes with the
	 * String chunk; pinning both names keeps the two apart.
	 */
	@JsonProperty("isChunk")
	public boolean isChunk() {
		return isChunk;
	}

	@JsonProperty("isChunk")
	public void setIsChunk(boolean isChunk) {
		this.isChunk = isChunk;
	}

	@JsonProperty("chunk")
	public String getChunk() {
		return chunk;
	}

	@JsonProperty("chunk")
	public void setChunk(String chunk) {
		this.chunk = chunk;
	}

	public Long getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(Long chunkSize) {
		this.chunkSize = chunkSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isFileExists() {
		return fileExists;
	}

	public void setFileExists(boolean fileExists) {
		this.fileExists = fileExists;
	}
}
