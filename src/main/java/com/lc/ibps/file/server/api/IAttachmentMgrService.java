/*
 * Declares the write endpoints for attachment records under /attachment: save, rename and remove
 * by id, each answering an APIResult with no data.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 附件中心（写）。
 */
@RequestMapping("/attachment")
@ResponseBody
public interface IAttachmentMgrService {
	/**
	 * Answers no data, so callers read the new record's id from the result's variables.
	 */
	@PostMapping("/save")
	APIResult<Void> save(AttachmentPo attachmentPo);

	@PostMapping("/modifyName")
	APIResult<Void> modifyName(String attachmentId, String fileName);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] attachmentIds);
}
