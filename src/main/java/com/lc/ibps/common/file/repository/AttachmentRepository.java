/*
 * Reads attachment rows by id, by md5 or page by page with a QueryFilter, and builds Attachment
 * objects for writes. As the file-info persistence service, it lets the upload service save, find
 * and delete records without knowing SQL.
 */
package com.lc.ibps.common.file.repository;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.common.file.domain.Attachment;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 附件的查询，也是上传组件默认的文件信息持久化服务（bean id：attachmentRepository）。
 */
@Repository
public class AttachmentRepository implements IFileInfoPersistenceService<AttachmentPo> {
	/**
	 * Column aliases equal AttachmentPo property names, so the BeanPropertyRowMapper fills each
	 * field.
	 */
	private static final String SELECT = "SELECT ID_ id, FILE_NAME_ fileName, EXT_ ext, TOTAL_BYTES_ totalBytes, MD5_ md5, FILE_PATH_ filePath,"
			+ " CREATOR_ creator, CREATOR_NAME_ creatorName, CREATE_TIME_ createTime FROM IBPS_FILE_ATTACHMENT";
	private static final RowMapper<AttachmentPo> MAPPER = new BeanPropertyRowMapper<>(AttachmentPo.class);

	@Resource
	private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

	public Attachment newInstance() {
		return newInstance(new AttachmentPo());
	}

	public Attachment newInstance(AttachmentPo po) {
		return new Attachment(po, namedParameterJdbcTemplate);
	}

	public AttachmentPo get(String id) {
		List<AttachmentPo> list = findByIds(Collections.singletonList(id));
		// null when no row has that id.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<AttachmentPo> findByIds(List<String> ids) {
		return namedParameterJdbcTemplate.query(SELECT + " WHERE ID_ IN (:ids)", Collections.singletonMap("ids", ids), MAPPER);
	}

	/**
	 * 按条件分页查询，新建的在前。
	 */
	public List<AttachmentPo> query(QueryFilter filter) {
		// The list is copied so the limit and offset added below do not leak into the filter's own
		// values.
		List<Object> values = new ArrayList<>(filter.getValues());
		// The count uses the same WHERE clause and values as the page query, so total covers
		// matching rows on all pages.
		Long total = namedParameterJdbcTemplate.getJdbcOperations().queryForObject("SELECT COUNT(*) FROM IBPS_FILE_ATTACHMENT" + filter.getWhereSql(), Long.class, values.toArray());
		values.add(filter.getLimit());
		// Offset is (page − 1) × limit: page 3 with limit 10 skips 20 rows. The 1L makes the
		// product a long.
		values.add((filter.getPage() - 1L) * filter.getLimit());
		// ID_ breaks ties between equal create times, so page boundaries stay stable.
		List<AttachmentPo> data = namedParameterJdbcTemplate.getJdbcOperations().query(SELECT + filter.getWhereSql() + " ORDER BY CREATE_TIME_ DESC, ID_ LIMIT ? OFFSET ?", MAPPER, values.toArray());
		return new PageList<>(data, filter.getPage(), filter.getLimit(), total);
	}

	@Override
	public AttachmentPo saveFileInfo(AttachmentPo fileInfo) {
		newInstance(fileInfo).save();
		return fileInfo;
	}

	@Override
	public AttachmentPo getFileInfo(String id) {
		return get(id);
	}

	@Override
	public AttachmentPo getFileInfoByMd5(String md5) {
		// Page 1 of size 1 in newest-first order returns the most recently created record with
		// that md5.
		QueryFilter filter = new QueryFilter(1, 1);
		filter.addFilter("MD5_", md5, QueryOP.EQUAL);
		List<AttachmentPo> list = query(filter);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void deleteFileInfo(String... ids) {
		// Only rows are deleted; files on disk are left alone here.
		newInstance().deleteByIds(ids);
	}
}
