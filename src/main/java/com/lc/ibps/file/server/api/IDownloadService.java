/*
 * Declares the /download endpoints that send stored files. Most return void and write bytes
 * straight into the HTTP response; delete answers an APIResult, getFileByte returns the bytes as
 * the body, and the ueditor pair return text for the rich-text editor.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 文件下载。
 */
@RequestMapping("/download")
@ResponseBody
public interface IDownloadService {
	@GetMapping("/download")
	void download(String attachmentId);

	@GetMapping("/preview")
	void preview(String attachmentId, String charset);

	@PostMapping("/delete")
	APIResult<Void> delete(String[] attachmentIds);

	@GetMapping("/getImage")
	void getImage(String attachmentId);

	@GetMapping("/getFile")
	void getFile(String attachmentId);

	@GetMapping("/getFileByte")
	byte[] getFileByte(String attachmentId);

	/**
	 * Zips a folder below the attachment root and drops the folder afterwards when delete is true;
	 * the tests expect an empty body for paths that leave the root.
	 */
	@GetMapping("/downloadByPath")
	void downloadByPath(String filePath, String fileName, boolean delete);

	@GetMapping("/getAvatar")
	void getAvatar(String attachmentId);

	@GetMapping("/office")
	void office(String attachmentId);

	@GetMapping("/pdf")
	void pdf(String attachmentId);

	/**
	 * Mapped for every HTTP method; the request's action parameter picks the operation, such as
	 * config or uploadimage.
	 */
	@RequestMapping("/ueditor")
	String ueditor(HttpServletRequest request);

	@RequestMapping("/ueditorAction")
	String ueditorAction(HttpServletRequest request);
}
