/*
 * Spring service that exposes file upload endpoints: single or chunked upload, checks for whole
 * files and chunks by MD5, and saving or merging chunks. Each endpoint builds a parameter map from
 * an UploadFileVo and/or the raw request parameters, adds the current user's id, account and full
 * name, and passes the map to uploadService. getUploadService() is called before every use of
 * uploadService. Exceptions are never rethrown; they become an ERROR_ATTACHMENT state, message and
 * cause on the returned APIResult.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.file.server.api.IUploadMgrService;
import com.lc.ibps.file.server.api.IUploadService;
import com.lc.ibps.file.server.model.UploadFileVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "文件上传", value = "文件上传")
@Service
public class UploadProvider extends GenericUploadProvider implements IUploadService, IUploadMgrService {
	
	@ApiOperation(value = "文件上传", notes = "根据上传参数上传文件，请在网关地址后添加“/zuul”否则中文文件会出现乱码；"
			+ "\r\nrequest可选（暂时这样吧）参数1，uploadFileVo：{\r\n"
			+ "  \"chunk\": \"string\",\r\n"
			+ "  \"chunkSize\": 0,\r\n"
			+ "  \"fileMd5\": \"string\",\r\n"
			+ "  \"isChunk\": true,\r\n"
			+ "  \"paramJson\": \"string\",\r\n"
			+ "  \"uploadType\": \"string\"\r\n"
			+ "}"
			+ "\r\nrequest可选（暂时这样吧）参数uploadType：string"
			+ "\r\nrequest可选（暂时这样吧）参数paramJson：json string"
			+ "\r\nrequest可选（暂时这样吧）参数fileMd5：string"
			+ "\r\nrequest可选（暂时这样吧）参数chunkSize：long"
			+ "\r\nrequest可选（暂时这样吧）参数chunk：string"
			+ "\r\nrequest可选（暂时这样吧）参数isChunk：boolean"
			+ "\r\n", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	public APIResult<AttachmentPo> uploadFile(
		@ApiParam(name = "file", value = "需上传文件", required = true)
		@RequestPart(name = "file", required = true) MultipartFile file) {
		// 定义返回
		APIResult<AttachmentPo> result = new APIResult();
		
		//上传参数从UploadFileVo或直接从request中取得（只要传入的参数名与UploadFileVo中的名字一样即可）
		String uploadFileVoStr = getRequest().getParameter("uploadFileVo");
		UploadFileVo uploadFileVo = null;
		// The uploadFileVo parameter is parsed only when it is a JSON object; otherwise it stays
		// null and the VO map below is empty, so only plain request parameters count.
		if(JacksonUtil.isJsonObject(uploadFileVoStr)) {
			uploadFileVo = JacksonUtil.getDTO(uploadFileVoStr, UploadFileVo.class);
		}
		Map<String,Object> paramsVo = getUploadParams(uploadFileVo);
		// This map always holds every base key because of defaults: uploadType falls back to
		// "file" and isChunk to true.
		Map<String,Object> paramsRequest = getUploadParams(getRequest());
		// Drops request entries the client never sent when the VO already has a value, so defaults
		// cannot overwrite it. Example: VO uploadType "image" with no uploadType request parameter
		// gives a request map value of "file"; getParameter returns null, so the key is removed
		// and "image" survives.
		paramsRequest.keySet().removeIf(k -> getRequest().getParameter(k) == null && paramsVo.get(k) != null);
		paramsVo.putAll(paramsRequest);  //合并从参数，request中的uploadType会覆盖uploadFileVo中有的。
		
		// upload() then sets originalFilename and fileSize from the multipart file, overriding any
		// value merged in here.
		return upload(file,result,paramsVo);
	}
	
	
	@ApiOperation(value = "文件上传", notes = "根据上传参数上传文件", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	public APIResult<AttachmentPo> uploadFile(
		@ApiParam(name = "file", value = "需上传文件", required = true)
		@RequestPart(name = "file", required = true) MultipartFile file,
		@RequestParam(name = "uploadFileVo") UploadFileVo uploadFileVo
		) {
		
		// Unlike the first overload, originalFilename and fileSize come from the VO, not the
		// multipart file.
		APIResult<AttachmentPo> result = new APIResult();
		try {		
			// 根据 uploadFileVo 生成上传参数
			Map<String,Object> paramsVo = getUploadParams(uploadFileVo);
			Map<String,Object> paramsRequest = getUploadParams(getRequest());
			paramsRequest.keySet().removeIf(k -> getRequest().getParameter(k) == null && paramsVo.get(k) != null);
			paramsVo.putAll(paramsRequest);  //合并从参数，request中的uploadType会覆盖uploadFileVo中有的。

			// Put after the merge, so these win over any same-named keys from paramJson or the
			// request.
			paramsVo.put("originalFilename", uploadFileVo.getFileName()); //原始文件名
	        paramsVo.put("fileSize", uploadFileVo.getFileSize());  //原始大小
	        
	        // Must run before uploadService is used; each endpoint repeats it.
	        getUploadService();
			AttachmentPo fileInfo = uploadService.uploadFile(file.getInputStream(), paramsVo);

			if (fileInfo != null) {
				// Clears the byte content so the response carries only the attachment's metadata.
				fileInfo.setFileBytes(null);
				result.setData(fileInfo);
			}

		} catch (Exception e) {
			// Failures are reported inside the result rather than thrown, so callers must check
			// the state as well as the data.
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/upload/uploadFile", e);
		}

		return result;
	}

	/**
	 * Shared tail of the first uploadFile overload: stamps file metadata onto the merged params,
	 * uploads the stream and wraps the outcome in the given result.
	 */
	private APIResult<AttachmentPo> upload(MultipartFile file, APIResult<AttachmentPo> result,
			Map<String, Object> params) {
		AttachmentPo fileInfo = null;

		try {
			getUploadService();
			//传入file的原始名和文件大小。
			params.put("originalFilename", file.getOriginalFilename());
			params.put("fileSize", file.getSize());
			
			fileInfo = uploadService.uploadFile(file.getInputStream(), params);

			if (fileInfo != null) {
				fileInfo.setFileBytes(null);
				result.setData(fileInfo);
			}
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/upload/uploadFile", e);
		}
		return result;
	}

	/**
	 * 检查文件是否上传
	 * */
	@ApiOperation(value = "检查文件是否存在", notes = "检查文件是否存在")
	public APIResult<String> checkMd5(
			@ApiParam(name = "fileMd5", value = "文件唯一标识", required = true)
			@RequestParam(name = "fileMd5", required = true) String fileMd5) {
		
		APIResult<String> result = new APIResult();
		try {
			getUploadService();
			// Exists is reported as the string "Y", otherwise "N", not as a boolean.
			boolean isExists = uploadService.checkMd5(fileMd5);
			result.setData(isExists ? "Y" : "N");

		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/upload/checkMd5", e);
		}
		return result;
	}

	/**
	 * 检查文件分块是否上传
	 * */
	@ApiOperation(value = "检查分块文件", notes = "检查分块文件")
	public APIResult<String> checkChunk(
			@ApiParam(name = "uploadFileVo", value = "文件上传对象", required = true)
			@RequestBody(required = true) UploadFileVo uploadFileVo) {
		
		APIResult<String> result = new APIResult();
		try {
			getUploadService();
			// Only the request body VO feeds the parameters here; plain request parameters are not
			// merged in.
			boolean isExists = uploadService.checkChunk(getUploadParams(uploadFileVo));
			result.setData(isExists ? "Y" : "N");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/upload/checkChunk", e);
		}

		return result;
		
	}

	/** 
	 * 合并分块
	 * */
	@ApiOperation(value = "合并分块", notes = "合并分块", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	public APIResult<AttachmentPo> saveFile(
			@ApiParam(name = "uploadFileVo", value = "文件上传对象", required = true)
			@RequestBody(required = true) UploadFileVo uploadFileVo) {
		
		APIResult<AttachmentPo> result = new APIResult();
		// 文件已存在时直接保存，否则合并分块
		boolean fileExists = uploadFileVo.isFileExists();

		// 根据 uploadFileVo 生成上传参数
		Map<String,Object> params = getUploadParams(uploadFileVo);
		// Set after getUploadParams, so these values override same-named keys from paramJson.
		params.put("originalFilename",uploadFileVo.getFileName()); //原始文件名
		params.put("fileSize",uploadFileVo.getFileSize());  //原始大小
		
		AttachmentPo fileInfo = null;
		try {
			getUploadService();
			if (fileExists) {
				fileInfo = uploadService.saveFile(params);
			} else {
				fileInfo = uploadService.mergeChunks(params);
			}

			if (fileInfo != null) {
				fileInfo.setFileBytes(null);
				result.setData(fileInfo);
			}

		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			logger.error("/upload/mergeChunks", e);
		}

		return result;
	}
	
	/**
	 * 从UploadFileVo中取得文件上传参数
	 * */
	private Map<String, Object> getUploadParams(UploadFileVo uploadFileVo) {
		// Builds params in a fixed order: the VO's base fields, then paramJson entries, which may
		// replace base fields such as uploadType, then the current user fields, which replace
		// anything paramJson set. A null VO returns an empty map with no user fields.
		Map<String, Object> params = new HashMap<String, Object>();
		if(null == uploadFileVo) {
			return params;
		}
		
		params.put("uploadType", uploadFileVo.getUploadType());
		params.put("fileMd5",uploadFileVo.getFileMd5());
		params.put("isChunk",uploadFileVo.isChunk());
		params.put("chunk", uploadFileVo.getChunk());
		params.put("chunkSize", uploadFileVo.getChunkSize());
		
		// A paramJson that cannot be parsed is silently ignored, leaving only the base fields.
		if(StringUtil.isNotEmpty(uploadFileVo.getParamJson())) {
			try {
				Map<String, Object> m = JacksonUtil.toMap(uploadFileVo.getParamJson());
				if (BeanUtils.isNotEmpty(m)) {
					params.putAll(m);
				}
			}catch(Exception e) {
				
			}
		}
		// Added last so paramJson cannot supply its own user identity keys.
		params.put("curUserId", ContextUtil.getCurrentUser().getUserId());
		params.put("curAccount", ContextUtil.getCurrentUser().getAccount());
		params.put("curUserName", ContextUtil.getCurrentUser().getFullname());
		
		return params;
		
	}
	
	/**
	 * 从HttpServletRequest中取得和组织文件上传参数。
	 * */
	private Map<String, Object> getUploadParams(HttpServletRequest request) {
		// Defaults are "file" for uploadType and true for isChunk; the other values may be null.
		// chunkSize stays a String here, while the VO version stores the getter's value.
		String uploadType = RequestUtil.getString(request, "uploadType", "file");
		String paramJson = RequestUtil.getString(request, "paramJson");
		String fileMd5 = RequestUtil.getString(request, "fileMd5");
		Boolean isChunk = RequestUtil.getBoolean(request, "isChunk", true);
		String chunk = RequestUtil.getString(request, "chunk");
		String chunkSize = RequestUtil.getString(request, "chunkSize");

		Map<String,Object> params = new HashMap<String, Object>();
		params.put("uploadType", uploadType);
		params.put("fileMd5",fileMd5);
		params.put("isChunk",isChunk);
		params.put("chunk", chunk);
		params.put("chunkSize", chunkSize);
		
		//处理paramJson
		if(StringUtil.isNotEmpty(paramJson)) {
			try {
				// Entries from paramJson overwrite the base keys above when names collide; parse
				// failures are swallowed below.
				Map<String, Object> paramMap = JacksonUtil.toMap(paramJson);
				if (BeanUtils.isNotEmpty(paramMap)) {
					params.putAll(paramMap);
				}
			}catch(Exception e) {
				
			}

		}
		// As in the VO version, the current user fields are written last and take precedence over
		// paramJson.
		params.put("curUserId", ContextUtil.getCurrentUser().getUserId());
		params.put("curAccount", ContextUtil.getCurrentUser().getAccount());
		params.put("curUserName", ContextUtil.getCurrentUser().getFullname());
		
		return params;
		
	}
}
