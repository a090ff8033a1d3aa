/*
 * Checks the download endpoints against files uploaded through the upload endpoint and stored
 * under the attachment root. It covers attachment headers, the raw byte endpoints, deleting
 * records together with their files, zipping a folder by path, and the fallback avatar image.
 */
package com.lc.ibps.cloud.file.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lc.ibps.cloud.file.ProviderTestBase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class DownloadProviderTest extends ProviderTestBase {
	/**
	 * Multi-byte UTF-8 text, so any re-encoding on the way back would change the bytes.
	 */
	private static final byte[] CONTENT = "下载的内容".getBytes(StandardCharsets.UTF_8);
	/**
	 * The same folder as attach.path in the base class; stored filePath values resolve against it.
	 */
	private static final Path ATTACH = Paths.get("target/test-data/attachments");

	@Test
	void downloadIsAttachmentUnderItsName() throws Exception {
		// The name is sent in filename* form, UTF-8 percent-encoded as RFC 5987 describes, so
		// non-ASCII names survive the header.
		as("u1", get("/download/download").param("attachmentId", upload("u1", "报告.txt", CONTENT)))
				.andExpect(header().string("Content-Disposition", "attachment; filename*=UTF-8''%E6%8A%A5%E5%91%8A.txt"))
				.andExpect(content().bytes(CONTENT));
	}

	@Test
	void getFileGetFileByteAndGetImageAnswerTheBytes() throws Exception {
		String id = upload("u1", "a.txt", CONTENT);
		as("u1", get("/download/getFile").param("attachmentId", id)).andExpect(content().bytes(CONTENT));
		as("u1", get("/download/getFileByte").param("attachmentId", id)).andExpect(content().bytes(CONTENT));
		// getImage labels the answer image/jpeg even for a .txt upload, with the bytes unchanged.
		as("u1", get("/download/getImage").param("attachmentId", id))
				.andExpect(content().contentType("image/jpeg;charset=UTF-8")).andExpect(content().bytes(CONTENT));
	}

	@Test
	void deleteRemovesRecordsAndFiles() throws Exception {
		String id1 = upload("u1", "a.txt", CONTENT);
		String id2 = upload("u1", "b.txt", CONTENT);
		// The stored path is read before deleting, since the record is gone afterwards.
		Path file = ATTACH.resolve(json(as("u1", get("/attachment/get").param("attachmentId", id1)), "$.data.filePath"));
		as("u1", post("/download/delete").param("attachmentIds", id1, id2)).andExpect(jsonPath("$.state").value(200));
		as("u1", get("/attachment/get").param("attachmentId", id2)).andExpect(jsonPath("$.data").doesNotExist());
		assertFalse(Files.exists(file));
	}

	@Test
	void downloadByPathZipsFolderAndRefusesOutside() throws Exception {
		Files.createDirectories(ATTACH.resolve("zipme/sub"));
		Files.write(ATTACH.resolve("zipme/sub/a.txt"), CONTENT);
		byte[] zip = as("u1", get("/download/downloadByPath").param("filePath", "zipme").param("fileName", "z").param("delete", "true"))
				.andReturn().getResponse().getContentAsByteArray();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Entry names keep the zipped folder itself as their prefix, relative to the
			// attachment root.
			assertEquals("zipme/sub/a.txt", in.getNextEntry().getName());
		}
		// delete=true removed the zipped folder after sending it.
		assertFalse(Files.exists(ATTACH.resolve("zipme")));

		Files.createDirectories(Paths.get("target/test-data/outside"));
		// ../outside leaves the attachment root, so the answer is empty and no zip is written
		// beside the target folder.
		as("u1", get("/download/downloadByPath").param("filePath", "../outside").param("fileName", "o")).andExpect(content().bytes(new byte[0]));
		assertFalse(Files.exists(Paths.get("target/test-data/outside.zip")));
	}

	@Test
	void getAvatarAnswersImageOrDefault() throws Exception {
		as("u1", get("/download/getAvatar").param("attachmentId", upload("u1", "me.png", CONTENT))).andExpect(content().bytes(CONTENT));
		// An unknown id falls back to the default avatar image kept in the webapp folder.
		as("u1", get("/download/getAvatar").param("attachmentId", "unknown"))
				.andExpect(content().bytes(Files.readAllBytes(Paths.get("src/main/webapp/commons/image/default_use_image.jpg"))));
	}
}
