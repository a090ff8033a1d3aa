/*
 * Checks the attachment record endpoints end to end: save then get, rename, batch remove, transfer
 * to an id-keyed map, paged queries limited to the caller's own records unless the caller is super
 * admin, and the error state for a query on an unknown column.
 */
package com.lc.ibps.cloud.file.provider;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.file.ProviderTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class AttachmentProviderTest extends ProviderTestBase {

	@Test
	void saveGivesIdThatGetReads() throws Exception {
		String id = save("u1", "report", "txt");
		// creator is filled from the signed-in user, here the X-User-Id header, not from the
		// request body.
		as("u1", get("/attachment/get").param("attachmentId", id))
				.andExpect(jsonPath("$.data.fileName").value("report"))
				.andExpect(jsonPath("$.data.creator").value("u1"));
	}

	@Test
	void modifyNameRenames() throws Exception {
		String id = save("u1", "old", "txt");
		as("u1", post("/attachment/modifyName").param("attachmentId", id).param("fileName", "new"))
				.andExpect(jsonPath("$.state").value(200));
		as("u1", get("/attachment/get").param("attachmentId", id)).andExpect(jsonPath("$.data.fileName").value("new"));
	}

	@Test
	void removeDeletesAllIds() throws Exception {
		// The extension removed is used only here, so a query filtered on it counts just these two
		// records; the query runs as admin so that no creator filter hides them.
		String id1 = save("u1", "x", "removed");
		String id2 = save("u1", "y", "removed");
		as("u1", post("/attachment/remove").param("attachmentIds", id1, id2)).andExpect(jsonPath("$.state").value(200));
		as("admin", post("/attachment/query").contentType(MediaType.APPLICATION_JSON).content("{\"parameters\":{\"EXT_\":\"removed\"}}"))
				.andExpect(jsonPath("$.data.totalCount").value(0));
	}

	@Test
	void transferMapsIdsToEntries() throws Exception {
		String id1 = save("u1", "x", "txt");
		String id2 = save("u2", "y", "txt");
		// The ids become keys under $.data; totalBytes is the 5 set by save, sent back as the
		// string "5".
		as("u1", post("/attachment/transfer").contentType(MediaType.APPLICATION_JSON).content("{\"ids\":[\"" + id1 + "\",\"" + id2 + "\"]}"))
				.andExpect(jsonPath("$.data." + id1 + ".fileName").value("x"))
				.andExpect(jsonPath("$.data." + id2 + ".totalBytes").value("5"));
	}

	@Test
	void queryPagesAndShowsOthersOnlyToSuperAdmin() throws Exception {
		save("u1", "mine1", "paged");
		save("u1", "mine2", "paged");
		save("u2", "theirs", "paged");
		// Page 1 with limit 1 over u1's two matching records gives totalCount 2, totalPages 2 and
		// one row, with u2's record left out.
		String page = "{\"parameters\":{\"EXT_\":\"paged\"},\"page\":1,\"limit\":1}";
		as("u1", post("/attachment/query").contentType(MediaType.APPLICATION_JSON).content(page))
				.andExpect(jsonPath("$.data.totalCount").value(2))
				.andExpect(jsonPath("$.data.totalPages").value(2))
				.andExpect(jsonPath("$.data.dataResult.length()").value(1))
				.andExpect(jsonPath("$.data.dataResult[0].creator").value("u1"));
		// With no page or limit given, the admin gets all three records, whatever their creator.
		as("admin", post("/attachment/query").contentType(MediaType.APPLICATION_JSON).content("{\"parameters\":{\"EXT_\":\"paged\"}}"))
				.andExpect(jsonPath("$.data.dataResult[*].fileName").value(containsInAnyOrder("mine1", "mine2", "theirs")));
	}

	@Test
	void queryOnUnknownFieldAnswersErrorState() throws Exception {
		// NO_SUCH_ is not a column, so the SQL fails; the answer carries ERROR_ATTACHMENT and a
		// cause from Spring's JDBC template, whose message starts with PreparedStatementCallback.
		as("u1", post("/attachment/query").contentType(MediaType.APPLICATION_JSON).content("{\"parameters\":{\"NO_SUCH_\":\"x\"}}"))
				.andExpect(jsonPath("$.state").value(StateEnum.ERROR_ATTACHMENT.getCode()))
				.andExpect(jsonPath("$.cause").value(startsWith("PreparedStatementCallback")));
	}
}
