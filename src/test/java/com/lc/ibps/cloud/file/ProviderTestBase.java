/*
 * Starts the whole application with an in-memory H2 database and folders under target/test-data,
 * and drives its endpoints through MockMvc. Requests go through as, which adds the headers the
 * sign-in filter turns into the current user; upload and save create records, and json reads one
 * value from a JSON answer. Records made by earlier tests may remain in the database, so tests
 * filter their queries on an extension that only they use.
 */
package com.lc.ibps.cloud.file;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The application as it is joined, on an in-memory database and folders under target/.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:test", "attach.path=target/test-data/attachments",
		"office.outputDir=target/test-data/office", "office.port=2012"})
@AutoConfigureMockMvc
public abstract class ProviderTestBase {
	@Autowired
	protected MockMvc mvc;

	/** the request as signed-in user userId (super admin when userId is "admin") */
	protected ResultActions as(String userId, MockHttpServletRequestBuilder request) throws Exception {
		// The filter rejects a request without X-User-Id with 401; X-Super-Admin is the text true
		// only when userId is admin.
		return mvc.perform(request.header("X-User-Id", userId).header("X-User-Name", userId + " name")
				.header("X-Super-Admin", "admin".equals(userId)));
	}

	protected String json(ResultActions result, String path) throws Exception {
		// The cast makes the call bind String.valueOf(Object), so numbers and strings both come
		// back as text; left generic, it could bind the char[] overload.
		return String.valueOf((Object) JsonPath.read(result.andReturn().getResponse().getContentAsString(), path));
	}

	/** uploads content as a whole file named fileName; answers the record's id */
	protected String upload(String userId, String fileName, byte[] content) throws Exception {
		// The part is named file, like the MultipartFile parameter of uploadFile, and state 200 is
		// checked before the id is read.
		return json(as(userId, multipart("/upload/uploadFile").file(new MockMultipartFile("file", fileName, null, content)))
				.andExpect(jsonPath("$.state").value(200)), "$.data.id");
	}

	// fileName and ext go into the JSON unescaped, so they must hold no quote or backslash, and
	// totalBytes is fixed at 5. The id comes from $.variables because save answers no data.
	protected String save(String userId, String fileName, String ext) throws Exception {
		ResultActions result = as(userId, post("/attachment/save").contentType(MediaType.APPLICATION_JSON)
				.content("{\"fileName\":\"" + fileName + "\",\"ext\":\"" + ext + "\",\"totalBytes\":5}"))
				.andExpect(jsonPath("$.state").value(200));
		return json(result, "$.variables.id");
	}
}
