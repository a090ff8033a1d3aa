/*
 * Checks the upload endpoints: whole and named uploads, chunks checked and then merged by
 * saveFile, a known MD5 recorded again without resending the bytes, and the error when there is
 * nothing to merge. Stored files are compared byte for byte with what was sent.
 */
package com.lc.ibps.cloud.file.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.file.ProviderTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;

class UploadProviderTest extends ProviderTestBase {
	/**
	 * 36 bytes, ten digits and 26 letters, so three chunks of 12 cover it exactly.
	 */
	private static final byte[] CONTENT = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.UTF_8);

	/**
	 * Reads back the file that a result's $.data.filePath names under the attachment root.
	 */
	private byte[] stored(ResultActions result) throws Exception {
		return Files.readAllBytes(Paths.get("target/test-data/attachments", json(result, "$.data.filePath")));
	}

	/**
	 * In these tests, fileExists true records an already stored file of that MD5, and false merges
	 * the uploaded chunks.
	 */
	private ResultActions saveFile(String md5, String fileName, boolean fileExists) throws Exception {
		return as("u1", post("/upload/saveFile").contentType(MediaType.APPLICATION_JSON)
				.content("{\"fileMd5\":\"" + md5 + "\",\"fileName\":\"" + fileName + "\",\"fileExists\":" + fileExists + "}"));
	}

	@Test
	void wholeFileIsStoredAndRecorded() throws Exception {
		// The extension single becomes ext and is cut from fileName; fileBytes stays out of the
		// answer, and the query on EXT_ finds just this record.
		ResultActions result = as("u1", multipart("/upload/uploadFile").file(new MockMultipartFile("file", "whole.single", null, CONTENT)))
				.andExpect(jsonPath("$.data.fileName").value("whole"))
				.andExpect(jsonPath("$.data.totalBytes").value(CONTENT.length))
				.andExpect(jsonPath("$.data.fileBytes").doesNotExist());
		assertArrayEquals(CONTENT, stored(result));
		as("u1", post("/attachment/query").contentType(MediaType.APPLICATION_JSON).content("{\"parameters\":{\"EXT_\":\"single\"}}"))
				.andExpect(jsonPath("$.data.totalCount").value(1));
	}

	@Test
	void uploadFileVoGivesNameAndSize() throws Exception {
		// The JSON in uploadFileVo overrides the part's name x.bin and its real length 36, giving
		// fileName named, ext doc and totalBytes 7.
		as("u1", multipart("/upload/uploadFileWithVo").file(new MockMultipartFile("file", "x.bin", null, CONTENT))
				.param("uploadFileVo", "{\"fileName\":\"named.doc\",\"fileSize\":7}"))
				.andExpect(jsonPath("$.data.fileName").value("named"))
				.andExpect(jsonPath("$.data.ext").value("doc"))
				.andExpect(jsonPath("$.data.totalBytes").value(7));
	}

	@Test
	void chunksAreCheckedAndMerged() throws Exception {
		String md5 = DigestUtils.md5DigestAsHex(CONTENT);
		for (int i = 0; i < 3; i++) {
			// Chunk i holds bytes i*12 to i*12+12, that is 0-12, 12-24 and 24-36. The first two
			// chunks send their fields as separate parameters and the last sends them as
			// uploadFileVo JSON; each answers no data.
			MockMultipartHttpServletRequestBuilder chunk = multipart("/upload/uploadFile").file(new MockMultipartFile("file", "c", null, Arrays.copyOfRange(CONTENT, i * 12, i * 12 + 12)));
			as("u1", i < 2 ? chunk.param("fileMd5", md5).param("chunk", String.valueOf(i)).param("chunkSize", "12")
					: chunk.param("uploadFileVo", "{\"fileMd5\":\"" + md5 + "\",\"chunk\":\"2\",\"chunkSize\":12}"))
					.andExpect(jsonPath("$.data").doesNotExist());
		}
		// Only chunks 0 to 2 were sent, so chunk 2 answers Y and chunk 3 answers N; each entry
		// splits into the index before the colon and the expected answer after it.
		for (String chunk : new String[] {"2:Y", "3:N"}) {
			as("u1", post("/upload/checkChunk").contentType(MediaType.APPLICATION_JSON)
					.content("{\"fileMd5\":\"" + md5 + "\",\"chunk\":\"" + chunk.charAt(0) + "\",\"chunkSize\":12}"))
					.andExpect(jsonPath("$.data").value(chunk.substring(2)));
		}
		// Merging with fileExists false joins the three chunks back into the 36 original bytes.
		assertArrayEquals(CONTENT, stored(saveFile(md5, "merged.bin", false).andExpect(jsonPath("$.data.fileName").value("merged"))));
	}

	@Test
	void knownMd5IsRecordedAgainWithoutUpload() throws Exception {
		byte[] content = "instant upload".getBytes(StandardCharsets.UTF_8);
		String md5 = DigestUtils.md5DigestAsHex(content);
		as("u1", get("/upload/checkMd5").param("fileMd5", md5)).andExpect(jsonPath("$.data").value("N"));
		upload("u1", "first.bin", content);
		as("u1", get("/upload/checkMd5").param("fileMd5", md5)).andExpect(jsonPath("$.data").value("Y"));
		// After the whole upload, saveFile with fileExists true records second.bin against the
		// stored bytes without sending them again.
		assertArrayEquals(content, stored(saveFile(md5, "second.bin", true).andExpect(jsonPath("$.data.fileName").value("second"))));
	}

	@Test
	void mergeWithoutChunksAnswersErrorState() throws Exception {
		// No chunk was ever sent for this MD5, so saveFile has nothing to merge and answers
		// ERROR_ATTACHMENT.
		saveFile("0123456789abcdef", "none.bin", false).andExpect(jsonPath("$.state").value(StateEnum.ERROR_ATTACHMENT.getCode()));
	}
}
