/*
 * Declares the /upload write endpoints: whole-file or chunked uploads, and saveFile, which turns
 * uploaded chunks, or an already stored file of known MD5, into an attachment record.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.file.server.model.UploadFileVo;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传（写）。
 */
@RequestMapping("/upload")
@ResponseBody
public interface IUploadMgrService {
	/**
	 * A chunk upload, marked by fileMd5 and chunk parameters, answers no data until saveFile
	 * merges the chunks.
	 */
	@PostMapping("/uploadFile")
	APIResult<AttachmentPo> uploadFile(MultipartFile file);

	@PostMapping("/uploadFileWithVo")
	APIResult<AttachmentPo> uploadFile(MultipartFile file, UploadFileVo uploadFileVo);

	@PostMapping("/saveFile")
	APIResult<AttachmentPo> saveFile(UploadFileVo uploadFileVo);
}
