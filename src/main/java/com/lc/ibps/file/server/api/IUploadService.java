/*
 * Declares the read-only /upload checks made before sending data: whether a file with a given MD5
 * is already stored, and whether a given chunk of one is, each answered as "Y" or "N".
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.file.server.model.UploadFileVo;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 文件上传（检查）。
 */
@RequestMapping("/upload")
@ResponseBody
public interface IUploadService {
	@GetMapping("/checkMd5")
	APIResult<String> checkMd5(String fileMd5);

	@PostMapping("/checkChunk")
	APIResult<String> checkChunk(UploadFileVo uploadFileVo);
}
