/*
 * Serves the attachment center over a remote API: paged listing, lookup by id, save, rename, batch
 * delete and an id-to-summary conversion of attachment records. Every method builds an APIResult,
 * works through the injected AttachmentRepository, and catches any exception itself. On failure it
 * marks the result with the attachment error state, carrying the exception message as the cause,
 * so callers inspect the state rather than catch exceptions. Reads go to the repository directly,
 * while writes go through an Attachment domain object built by the repository.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.vo.IdKeyVo;
import com.lc.ibps.common.file.domain.Attachment;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.file.server.api.IAttachmentMgrService;
import com.lc.ibps.file.server.api.IAttachmentService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags ="附件中心", value = "附件中心")
@Service
public class AttachmentProvider extends GenericUploadProvider implements IAttachmentService, IAttachmentMgrService {

	/**
	 * Single data source for every endpoint here; reads call it directly and writes use it to
	 * build Attachment domain objects.
	 */
	@Resource
	private AttachmentRepository attachmentRepository;

	@Override
	@ApiOperation(value = "【附件】列表(分页条件查询)数据", notes = "【附件】列表(分页条件查询)数据")
	public APIResult<APIPageList<AttachmentPo>> query(
			@ApiParam(name = "request", value = "传入查询请求json字符串", required = true)
			@RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<AttachmentPo>> result = new APIResult<APIPageList<AttachmentPo>>();
		try
        {
            // The filter comes from an inherited helper that turns the request's query conditions
            // and paging into a QueryFilter.
            QueryFilter queryFilter = getQueryFilter(request);
			// Non-super users see only records whose CREATOR_ column equals their own user id;
			// super users get the unrestricted filter.
			if(!ContextUtil.isSuper()){
				queryFilter.addFilter("CREATOR_", ContextUtil.getCurrentUserId(), QueryOP.EQUAL);
			}
            List<AttachmentPo> data = attachmentRepository.query(queryFilter);
            // The raw list is wrapped by an inherited helper into the paged shape the response
            // type declares.
            result.setData(getAPIPageList(data));

        }catch(Exception e){
        	// On any failure no data is set, so callers must check the state before reading data.
        	result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
            result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
            result.setCause(e.getMessage());
			logger.error("/attachment/query", e);
        }
        
        return result;
	}

	@Override
	@ApiOperation(value="查询", notes="根据id查询")
	public APIResult<AttachmentPo> get(
			@ApiParam(name = "attachmentId", value = "附件id", required = true)
			@RequestParam(name = "attachmentId", required = true) String attachmentId){
		APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
		try {
			 // Whatever the repository returns is passed through unchanged, so a lookup that finds
			 // nothing is not turned into an error here.
			 AttachmentPo attachment = attachmentRepository.get(attachmentId);
	         result.setData(attachment);
		}catch(Exception e){
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
            result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
            result.setCause(e.getMessage());
			logger.error("/attachment/get", e);
		}
		return result;
	}


	@Override
	@ApiOperation(value = "保存", notes = "保存【附件】信息", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> save(
			@ApiParam(name="attachmentPo", value="附件对象", required = true)
			@RequestBody(required=true) AttachmentPo attachmentPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The submitted object is wrapped in a domain object, and save runs on that wrapper
			// rather than on the repository.
			Attachment attachment = attachmentRepository.newInstance(attachmentPo);
			attachment.save();
			result.setMessage("保存【附件】成功");
			// The id is read from the submitted object after save has run and is returned as the
			// "id" variable.
			result.addVariable("id", attachmentPo.getId());
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/attachment/save", e);
		}
		return result;

	}

	@Override
	@ApiOperation(value = " 修改附件名", notes = " 修改附件名", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> modifyName(
			@ApiParam(name = "attachmentId", value = "附件id", required = true)
			@RequestParam(name = "attachmentId", required = true) String attachmentId,
			@ApiParam(name = "fileName", value = "附件名称", required = true)
			@RequestParam(name = "fileName", required = true) String fileName) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// Loads the stored record first so that only the file name changes and the other
			// fields keep their saved values. If nothing is found, the setter call throws and the
			// caught exception turns into an error result.
			AttachmentPo po = attachmentRepository.get(attachmentId);
			po.setFileName(fileName);
			Attachment attachment = attachmentRepository.newInstance(po);
			attachment.update();
			result.setMessage("修改文件名称成功");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/attachment/modifyName", e);
		}
		return result;

	}
	/**
	 * 按id批量删除【附件】
	 */
	@Override
	@ApiOperation(value = "批量删除【附件】记录", notes = "批量删除【附件】记录", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> remove(
			@ApiParam(name = "attachmentIds", value = "附件ID数组", required = true)
			@RequestParam(name = "attachmentIds", required = true) String[] attachmentIds) {

		APIResult<Void> result = new APIResult<Void>();
		try {

			// A domain object with no data is enough here, because it serves only as the handle
			// for the bulk delete.
			Attachment attachment = attachmentRepository.newInstance();
			// All ids go in one call; any failure is reported as a single error for the whole
			// batch.
			attachment.deleteByIds(attachmentIds);
			result.setMessage("删除成功");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/attachment/remove", e);
		}
		return result;
	}

	/**
	 * 附件数据转换
	 */
	@Override
	@ApiOperation(value="附件数据转换", notes="附件数据转换")
	public APIResult<Map<String, Map<String,String>>> transfer(
			@ApiParam(name = "idKeyVo", value = "附件id集合", required = true)
			@RequestBody(required = true) IdKeyVo idKeyVo){
		APIResult<Map<String, Map<String,String>>> result = new APIResult<Map<String, Map<String,String>>>();
		try {
			Map<String, Map<String,String>> mapData = new HashMap<>();
			// A missing or empty id list skips the lookup and returns an empty map rather than an
			// error.
			if(BeanUtils.isNotEmpty(idKeyVo.getIds())){
				//根据附件id集合查找
				List<AttachmentPo> pos = attachmentRepository.findByIds(idKeyVo.getIds());
				// Each record is keyed by its own id, so for id "a1" the result holds "a1" mapped
				// to {id, fileName, ext, totalBytes}.
				for(AttachmentPo po:pos){
					Map<String,String> map = new HashMap<>();
					map.put("id", po.getId());
					map.put("fileName", po.getFileName());
					map.put("ext",po.getExt());
					// Byte counts become strings so that every value fits the String map; for
					// example, 2048 becomes "2048".
					map.put("totalBytes", po.getTotalBytes()+"");
					mapData.put(po.getId(), map);
				}
			}
			result.setData(mapData);
		} catch (Exception e) {
			// Uses the inherited helper to fill in the error state, message and cause, instead of
			// the four inline steps the other methods use.
			this.setExceptionResult(result,StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(),e);
		}
		return result;
	}
}
