/*
 * Checks the rich-text editor endpoints: both answer the config action, and an image uploaded
 * through uploadimage can be fetched back from the url it reports.
 */
package com.lc.ibps.cloud.file.provider;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lc.ibps.cloud.file.ProviderTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class UeditorTest extends ProviderTestBase {

	@Test
	void configAndImageUpload() throws Exception {
		for (String path : new String[] {"/download/ueditor", "/download/ueditorAction"}) {
			as("u1", get(path).param("action", "config")).andExpect(jsonPath("$.imageActionName").value("uploadimage"));
		}
		byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
		// The part is named upfile and the action is uploadimage; success is reported as the
		// string SUCCESS together with a url, which is fetched next as u1.
		String url = json(as("u1", multipart("/download/ueditorAction").file(new MockMultipartFile("upfile", "a.png", null, png))
				.param("action", "uploadimage")).andExpect(jsonPath("$.state").value("SUCCESS")), "$.url");
		as("u1", get(url)).andExpect(content().bytes(png));
	}
}
