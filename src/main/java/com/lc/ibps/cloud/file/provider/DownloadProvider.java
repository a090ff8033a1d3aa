/*
 * Serves stored attachments over HTTP: download, inline preview, image, avatar and raw bytes,
 * deletion, zipped download of a path under the attachment root, and Office-to-PDF conversion.
 * Attachment methods first call getUploadService() to lazily set the inherited uploadService, then
 * fetch the file by id. Office files are copied into an "openOffice" folder under the output
 * directory and converted once to <id>.pdf; preview and office reuse those files, and pdf only
 * streams an existing <id>.pdf, so for Office formats office must run before pdf. Most failures
 * are only logged, not reported to the caller.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.ArrayUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.baidu.ueditor.ActionEnter;
import com.lc.ibps.components.upload.util.UploadUtil;
import com.lc.ibps.file.server.api.IDownloadService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jodconverter.OfficeDocumentConverter;
import org.jodconverter.office.DefaultOfficeManagerBuilder;
import org.jodconverter.office.OfficeException;
import org.jodconverter.office.OfficeManager;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Registered as a Spring service; the Swagger tag groups these operations in the API docs.
 */
@Api(tags = "文件下载", value = "文件下载")
@Service
public class DownloadProvider extends GenericUploadProvider implements IDownloadService {

	/**
	 * 单个文件下载
	 *
	 * @param attachmentId
	 */
	@ApiOperation(value = "文件下载", notes = "文件下载")
	@Override
	public void download(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
		try {
			// Called for its side effect: it fills this.uploadService on first use, which the next
			// line reads directly.
			this.getUploadService();
			FileInfo fileInfo = this.uploadService.downloadFile(attachmentId);
			// When no FileInfo comes back nothing is written, so the client gets an empty response
			// rather than an error.
			if (BeanUtils.isNotEmpty(fileInfo)) {
				byte[] fileBlob = fileInfo.getFileBytes();
				String fileName = UploadUtil.getFileName(fileInfo.getFileName(), fileInfo.getExt());
				RequestUtil.downLoadFileByByte(getRequest(), this.getResponse(), fileBlob, fileName);
			}
		} catch (Exception e) {
			// Exceptions are only logged; whatever was already written to the response stays as
			// is.
			this.logger.error("/upload/download", e);
		}
	}

	/**
	 * 文件预览
	 *
	 * @param attachmentId
	 */
	@ApiOperation(value = "预览", notes = "对于文件的进行预览")
	@Override
	public void preview(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId, @ApiParam(name = "charset", value = "字符编码", required = false) @RequestParam(name = "charset", required = false) String charset) {
		ServletOutputStream stream = null;
		InputStream is = null;
		// The extension picks the Content-Type: pdf and the listed Office formats are served as
		// application/pdf, the listed images as image/png, and anything else as text/plain.
		String[] image = {"jpg", "jpeg", "png", "gif"};
		String[] office = {"doc", "docx", "ppt", "pptx", "xls", "xlsx"};
		try {
			this.getUploadService();
			FileInfo fileInfo = this.uploadService.downloadFile(attachmentId);
			String ext = fileInfo.getExt();
			if ("pdf".equalsIgnoreCase(ext)) {
				this.getResponse().setContentType("application/pdf");
			} else if (ArrayUtil.contains(office, ext)) {
				this.getResponse().setContentType("application/pdf");
			} else if (ArrayUtil.contains(image, ext)) {
				this.getResponse().setContentType("image/png");
			} else {
				this.getResponse().setContentType("text/plain");
			}

			// Office files go through disk; for example id "a1" with ext "docx" uses
			// <outputDir>/openOffice/a1.docx as source and a1.pdf as output.
			if (ArrayUtil.contains(office, ext)) {
				String path = this.getOfficeOutputDir();
				String filePath = UploadUtil.mergeAbsolutePath(path, new String[]{"openOffice"});
				String destFile = filePath + File.separator + attachmentId + ".pdf";
				String sourceFile = filePath + File.separator + attachmentId + "." + ext;
				// The source is written only if absent and conversion runs only if the PDF is
				// absent, so repeat previews of the same id reuse the cached PDF without starting
				// the converter.
				if (!FileUtil.isExistFile(sourceFile)) {
					FileUtil.createFolderFile(sourceFile);
					FileUtil.writeByte(sourceFile, fileInfo.getFileBytes());
				}
				if (!FileUtil.isExistFile(destFile)) {
					this.office2PDF(sourceFile, destFile);
				}
				is = new ByteArrayInputStream(FileUtil.readByte(destFile));
			} else {
				is = new ByteArrayInputStream(fileInfo.getFileBytes());
			}

			HttpServletResponse response = this.getResponse();
			// The charset parameter is optional; without it the container's default encoding is
			// left in place.
			if (StringUtil.isNotEmpty(charset)) {
				response.setCharacterEncoding(charset);
			}

			stream = response.getOutputStream();
			// Copies in 1024-byte chunks until read returns -1.
			byte[] bs = new byte[1024];
			int n = 0;
			while ((n = is.read(bs)) != -1) {
				stream.write(bs, 0, n);
			}
			stream.flush();
		} catch (Exception e) {
			this.logger.error(e.getMessage(), e);
		} finally {
			// Each stream is closed in its own try so a failure closing one still lets the other
			// close.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 删除附件
	 *
	 * @param attachmentIds
	 */
	@ApiOperation(value = "删除文件", notes = "删除文件", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Override
	@Signature
	public APIResult<Void> delete(@ApiParam(name = "attachmentIds", value = "附件Id数组", required = true) @RequestParam(name = "attachmentIds", required = true) String[] attachmentIds) {
		// On success only the message is set; on any exception the state and message come from
		// ERROR_ATTACHMENT and the cause from the exception.
		APIResult<Void> result = new APIResult<Void>();
		try {
			this.getUploadService();
			this.uploadService.deleteFile(attachmentIds);
			result.setMessage("删除成功");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_ATTACHMENT.getCode());
			result.setMessage(StateEnum.ERROR_ATTACHMENT.getText());
			result.setCause(e.getMessage());
			this.logger.error("/download/delete", e);
		}
		return result;
	}

	/**
	 * 下载单个图片
	 *
	 * @param attachmentId
	 */
	@ApiOperation(value = "获取图片", notes = "对于图片的进行预览")
	@Override
	public void getImage(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
		try {
			this.getUploadService();
			byte[] bytes = this.uploadService.getFile(attachmentId);
			// A null or empty result is replaced by an empty array, so the client gets an empty
			// body instead of an exception.
			if (bytes == null || bytes.length <= 0) {
				bytes = "".getBytes();
			}
			// The content type is fixed to image/jpeg whatever format was stored.
			this.getResponse().setContentType("image/jpeg; charset=UTF-8");
			this.getResponse().getOutputStream().write(bytes);
		} catch (Exception e) {
			this.logger.error("/download/getImage", e);
		}
	}

	/**
	 * 读取文件
	 *
	 * @param attachmentId
	 */
	@ApiOperation(value = "获取文件", notes = "获取文件")
	@Override
	public void getFile(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
		try {
			this.getUploadService();
			byte[] bytes = this.uploadService.getFile(attachmentId);
			if (bytes == null || bytes.length <= 0) {
				bytes = "".getBytes();
			}
			// No content type is set here; the bytes are written exactly as stored.
			this.getResponse().getOutputStream().write(bytes);
		} catch (Exception e) {
			this.logger.error("/download/getFile", e);
		}
	}

	/**
	 * 读取文件字节流
	 *
	 * @param attachmentId
	 * @return
	 */
	@ApiOperation(value = "获取文件字节流", notes = "获取文件字节流")
	@Override
	public byte[] getFileByte(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
		try {
			this.getUploadService();
			byte[] bytes = this.uploadService.getFile(attachmentId);
			// Null is normalized to an empty array, so null is returned only when fetching throws.
			if (bytes == null || bytes.length <= 0) {
				bytes = "".getBytes();
			}
			return bytes;
		} catch (Exception e) {
			this.logger.error("/download/getFileByte", e);
		}
		return null;
	}

	/**
	 * 附件下载
	 *
	 * @param filePath
	 * @param fileName
	 * @param delete
	 */
	@ApiOperation(value = "附件下载", notes = "附件下载")
	@Override
	public void downloadByPath(@ApiParam(name = "filePath", value = "附件保存路径", required = true) @RequestParam(name = "filePath", required = true) String filePath, @ApiParam(name = "fileName", value = "附件名称", required = true) @RequestParam(name = "fileName", required = true) String fileName, @ApiParam(name = "delete", value = "是否删除", required = false) @RequestParam(name = "delete", required = false, defaultValue = "false") boolean delete) {
		try {
			// 给出文件全路径
			String basePath = StringUtil.trimSuffix(AppFileUtil.ATTACH_PATH, File.separator) + File.separator;
			// Forward slashes from the request become the platform separator before the join.
			String fullPath = basePath + filePath.replace("/", File.separator);
			// Rejects any path that, once resolved, leaves the root or is the root itself; for
			// example filePath "../x" resolves beside the root and fails.
			if (!isUnderDirectory(new File(basePath), new File(fullPath))) {
				throw new IllegalArgumentException("Invalid file path: " + filePath);
			}
			ZipUtil.zip(fullPath, delete);
			// The archive is read from fullPath + ".zip", so ZipUtil.zip must have written it
			// there; the delete flag is passed to ZipUtil as well.
			RequestUtil.downLoadFile(getRequest(), getResponse(), fullPath + ".zip", fileName + ".zip");
			// With delete set, the temporary archive is removed after it has been sent.
			if (delete) {
				FileUtil.deleteFile(fullPath + ".zip");
			}
		} catch (Exception e) {
			logger.error("/download/download", e);
		}
	}

	/**
	 * Compares canonical paths, so ".", ".." and symbolic links are resolved before the prefix
	 * test.
	 */
	private boolean isUnderDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		// Appending the separator stops a sibling such as "/data/attach2" from passing as a child
		// of "/data/attach".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		String targetPath = target.getCanonicalPath();
		// The length test makes the base directory itself fail; only strict descendants pass.
		return targetPath.startsWith(basePath) && targetPath.length() > basePath.length();
	}

	/**
	 * 获取头像
	 *
	 * @param attachmentId
	 */
	@ApiOperation(value = "获取头像", notes = "获取头像")
	@Override
	public void getAvatar(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
		try {
			this.getUploadService();
			// Any exception while fetching or writing falls through to the catch, which sends the
			// default avatar image instead.
			byte[] fileBlob = this.uploadService.getFile(attachmentId);
			this.getResponse().getOutputStream().write(fileBlob);
		} catch (Exception e) {
			this.logger.error("/attachment/getAvatar", e);
			// The default image is resolved against the web application's real path.
			String fullPath = AppFileUtil.getRealPath("/commons/image/default_use_image.jpg"); // 默认头像路径在/commons/目录下
			try {
				byte[] bytes = FileUtil.readByte(fullPath);
				this.getResponse().getOutputStream().write(bytes);
			} catch (Exception e1) {
				this.logger.error("/download/getAvatar", e1);
			}
		}
	}

	/**
	 * 读取要进行转pdf的控件。
	 *
	 * @param attachmentId 附件Id。
	 */
	@ApiOperation(value = " 获取office控件", notes = "获取office控件")
	@Override
	public void office(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
		try {
			// Prepares files only and writes nothing to the response; pdf streams the result
			// afterwards.
			String path = this.getOfficeOutputDir();
			this.getUploadService();
			FileInfo fileInfo = this.uploadService.downloadFile(attachmentId);
			if (BeanUtils.isNotEmpty(fileInfo)) {
				String ext = fileInfo.getExt();
				String[] office = {"doc", "docx", "ppt", "pptx", "xls", "xlsx"};
				String filePath = UploadUtil.mergeAbsolutePath(path, new String[]{"openOffice"});
				String destFile = filePath + File.separator + attachmentId + ".pdf";
				// Office formats are copied and converted only when missing, as in preview; a
				// stored pdf (matched ignoring case) is copied straight to <id>.pdf, and any other
				// extension leaves no file, so a later pdf call finds nothing.
				if (ArrayUtil.contains(office, ext)) {
					String sourceFile = filePath + File.separator + attachmentId + "." + ext;
					if (!FileUtil.isExistFile(sourceFile)) {
						FileUtil.createFolderFile(sourceFile);
						FileUtil.writeByte(sourceFile, fileInfo.getFileBytes());
					}
					if (!FileUtil.isExistFile(destFile)) {
						this.office2PDF(sourceFile, destFile);
					}
				} else {
					if (StringUtil.isNotEmpty(ext) && "pdf".equalsIgnoreCase(ext)) {
						// 如果不存在则直接写入pdf
						if (!FileUtil.isExistFile(destFile)) {
							FileUtil.createFolderFile(destFile);
							FileUtil.writeByte(destFile, fileInfo.getFileBytes());
						}
					}
				}
			}
		} catch (Exception e) {
			this.logger.error("/download/office", e);
		}
	}

	/**
	 * 输出转换后的pdf文件。
	 *
	 * @param attachmentId 附件Id。
	 */
	@ApiOperation(value = " pdf 输入", notes = "pdf 输入")
	@Override
	public void pdf(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
		try {
			String path = this.getOfficeOutputDir();
			String filePath = UploadUtil.mergeAbsolutePath(path, new String[]{"openOffice"});
			// The id becomes part of the file name, so the containment check rejects ids that
			// would resolve outside the openOffice folder.
			String destFile = filePath + File.separator + attachmentId + ".pdf";
			if (!isUnderDirectory(new File(filePath), new File(destFile))) {
				throw new IllegalArgumentException("Invalid attachment id: " + attachmentId);
			}
			// The attachment id itself is used as the download name.
			RequestUtil.downLoadFile(getRequest(), getResponse(), destFile, attachmentId);
		} catch (Exception e) {
			this.logger.error("/download/pdf", e);
		}
	}

	/**
	 * 获取转pdf输入的地址。
	 *
	 * @return 输入的地址。
	 */
	private String getOfficeOutputDir() {
		// office.outputDir wins when set; an empty or missing value falls back to the application
		// base path.
		String dir = AppUtil.getProperty("office.outputDir");
		if (BeanUtils.isEmpty(dir)) {
			return AppFileUtil.getBasePath();
		}
		return dir;
	}

	/**
	 * 描述：doc to pdf
	 *
	 * @param sourceFile
	 * @param destFile
	 * @return
	 */
	private int office2PDF(String sourceFile, String destFile) {
		// Returns 0 after a successful conversion and 1 after logging any failure; the finally
		// block stops the manager whenever it was built.
		OfficeManager officeManager = null;
		try {
			File inputFile = new File(sourceFile);
			File outputFile = new File(destFile);
			// 假如目标路径不存在, 则新建该路径
			if (!outputFile.getParentFile().exists()) {
				// Parent folders of the PDF are created first so the converter can write into
				// them.
				outputFile.getParentFile().mkdirs();
			}
			// 获取openoffice安装路径
			String officeHome = getOfficeHome();
			// 构造DefaultOfficeManagerBuilder对象
			DefaultOfficeManagerBuilder config = new DefaultOfficeManagerBuilder();
			// 设置office的安装目录
			config.setOfficeHome(officeHome);
			// 设置转换端口，默认为2002
			config.setPortNumber(Integer.parseInt(AppUtil.getProperty("office.port", "2002")));
			// 构造OfficeManager
			officeManager = config.build();
			// 启动OfficeManager
			officeManager.start();
			// 构造OfficeDocumentConverter对象
			OfficeDocumentConverter converter = new OfficeDocumentConverter(officeManager);
			// 利用OfficeDocumentConverter将上传的文件转换为pdf文件
			converter.convert(inputFile, outputFile);
			// 关闭OfficeManager
			officeManager.stop();
			return 0;
		} catch (Exception e) {
			logger.error("/download/office :", e);
			return 1;
		} finally {
			if (officeManager != null) {
				try {
					officeManager.stop();
				} catch (OfficeException e) {
					logger.error("/download/office :", e);
				}
			}
		}
	}

	/**
	 * 获取配置信息中office的安装目录信息
	 *
	 * @return
	 */
	private String getOfficeHome() {
		// office.home must be set and non-empty, since its last character is read; a trailing
		// separator is added when missing, e.g. "/opt/office" becomes "/opt/office/".
		String officeHome = AppUtil.getProperty("office.home");
		if (officeHome.charAt(officeHome.length() - 1) != File.separatorChar) {
			officeHome += File.separatorChar;
		}
		return officeHome;
	}

	/**
	 * ueditor 调用的作业
	 */
	@ApiOperation(value = "ueditor请求", notes = "ueditor请求")
	@Override
	public String ueditor(HttpServletRequest request) {
		try {
			// Hands the request to UEditor's ActionEnter with the web application root path and
			// returns its output; any exception yields an empty string.
			String rootPath = request.getSession().getServletContext().getRealPath("/");
			return new ActionEnter(request, rootPath).exec();
		} catch (Exception e) {
			this.logger.error("/ueditor/action", e);
			return "";
		}
	}

	@ApiOperation(value = "ueditor请求", notes = "ueditor请求")
	@Override
	public String ueditorAction(HttpServletRequest request) {
		try {
			String rootPath = request.getSession().getServletContext().getRealPath("/");
			// Same handling as ueditor, exposed as a second entry point.
			return new ActionEnter(request, rootPath).exec();
		} catch (Exception e) {
			this.logger.error("/ueditor/action", e);
			return "";
		}
	}

}
