/*
 * Wraps one AttachmentPo with a JDBC template to insert, update or delete rows in
 * IBPS_FILE_ATTACHMENT. AttachmentRepository creates instances. Its saveFileInfo calls save after
 * the upload service has written the file.
 */
package com.lc.ibps.common.file.domain;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * 附件的写操作。
 */
public class Attachment {
	private final AttachmentPo data;
	private final NamedParameterJdbcTemplate jdbcTemplate;

	public Attachment(AttachmentPo data, NamedParameterJdbcTemplate jdbcTemplate) {
		this.data = data;
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 没有 id 时新增（生成 id，创建人默认为当前用户），否则更新。
	 */
	public void save() {
		// A non-empty id means the row exists, so the call becomes an update.
		if (StringUtil.isNotEmpty(data.getId())) {
			update();
			return;
		}
		// New ids are 32 hex characters: a random UUID without dashes.
		data.setId(UUID.randomUUID().toString().replace("-", ""));
		// The creator is filled only when none was given. That case needs a user on the current
		// thread (see ContextUtil).
		if (StringUtil.isEmpty(data.getCreator())) {
			data.setCreator(ContextUtil.getCurrentUserId());
			data.setCreatorName(ContextUtil.getCurrentUser().getFullname());
		}
		// The create time is always set on insert, replacing any value already on data.
		data.setCreateTime(new Date());
		// Named parameters are read from the matching getters of data.
		jdbcTemplate.update("INSERT INTO IBPS_FILE_ATTACHMENT (ID_, FILE_NAME_, EXT_, TOTAL_BYTES_, MD5_, FILE_PATH_, CREATOR_, CREATOR_NAME_, CREATE_TIME_)"
				+ " VALUES (:id, :fileName, :ext, :totalBytes, :md5, :filePath, :creator, :creatorName, :createTime)", new BeanPropertySqlParameterSource(data));
	}

	public void update() {
		// Creator and create time are left unchanged, so they keep their inserted values.
		jdbcTemplate.update("UPDATE IBPS_FILE_ATTACHMENT SET FILE_NAME_ = :fileName, EXT_ = :ext, TOTAL_BYTES_ = :totalBytes, MD5_ = :md5, FILE_PATH_ = :filePath"
				+ " WHERE ID_ = :id", new BeanPropertySqlParameterSource(data));
	}

	public void deleteByIds(String... ids) {
		// NamedParameterJdbcTemplate expands the list into one placeholder per id.
		jdbcTemplate.update("DELETE FROM IBPS_FILE_ATTACHMENT WHERE ID_ IN (:ids)", Collections.singletonMap("ids", Arrays.asList(ids)));
	}
}
