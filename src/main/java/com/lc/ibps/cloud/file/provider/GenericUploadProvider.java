/*
 * Base for upload providers that lazily builds one IUploadService per instance from the injected
 * strategy selector and attaches a file-info persistence service to it. The getters are
 * synchronized and assign uploadService only while it is null, so the first call fixes both the
 * service and its persistence; later calls return that instance and ignore their argument.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.components.upload.UploadStrategySelector;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;
import com.lc.ibps.components.upload.service.IUploadService;
import com.lc.ibps.components.upload.util.FileInfoPersistenceFactory;

import javax.annotation.Resource;

public abstract class GenericUploadProvider extends GenericProvider {
	@Resource
	protected UploadStrategySelector<AttachmentPo> uploadStrategySelector;
	/**
	 * Null until a getUploadService overload runs; subclasses read it directly afterward.
	 */
	protected IUploadService<AttachmentPo> uploadService;

	public IUploadService<AttachmentPo> getUploadService() throws Exception {
		// Uses the factory's default persistence service.
		return this.getUploadService(FileInfoPersistenceFactory.getIUploadResultPersistence());
	}

	public synchronized IUploadService<AttachmentPo> getUploadService(String beanId) throws Exception {
		if (uploadService == null) {
			uploadService = this.uploadStrategySelector.getIUploadService();
			uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.getIUploadResultPersistence(beanId));
		}

		return uploadService;
	}

	/**
	 * 获取 上传服务接口。
	 *
	 * @param fileInfoPersistenceService
	 * @return
	 * @throws Exception
	 */
	public synchronized IUploadService<AttachmentPo> getUploadService(IFileInfoPersistenceService<AttachmentPo> fileInfoPersistenceService) throws Exception {
		if (uploadService == null) {
			uploadService = this.uploadStrategySelector.getIUploadService();
			uploadService.setFileInfoPersistenceService(fileInfoPersistenceService);
		}
		return uploadService;
	}
}
