/*
 * Declares the read endpoints for attachment records under /attachment: a paged query, a lookup by
 * id, and a batch transfer of several ids.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.vo.IdKeyVo;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 附件中心（查询）。
 */
@RequestMapping("/attachment")
@ResponseBody
public interface IAttachmentService {
	/**
	 * Filters on column-named parameters such as EXT_; the tests expect callers who are not super
	 * admin to see only their own records.
	 */
	@PostMapping("/query")
	APIResult<APIPageList<AttachmentPo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<AttachmentPo> get(String attachmentId);

	/**
	 * Keys the answer by record id, and each value maps field names to text, so totalBytes comes
	 * back as a string.
	 */
	@PostMapping("/transfer")
	APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo);
}
