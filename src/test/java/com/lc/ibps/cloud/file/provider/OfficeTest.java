/*
 * Checks preview, office and pdf. Office documents become PDFs written to the office output folder
 * as the attachment id plus .pdf, while text, images and PDFs are served as stored.
 */
package com.lc.ibps.cloud.file.provider;

import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.lc.ibps.cloud.file.ProviderTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Office documents converted for real by LibreOffice at office.home.
 */
class OfficeTest extends ProviderTestBase {
	/**
	 * The openOffice folder below the office.outputDir set in the base class.
	 */
	private static final Path OUT = Paths.get("target/test-data/office/openOffice");

	/**
	 * Uploads a fixture from src/test/resources, under its own name, as u1.
	 */
	private String upload(String fileName) throws Exception {
		return upload("u1", fileName, read(fileName));
	}

	@Test
	void previewConvertsOfficeOnceAndServesOthersAsTheyAre() throws Exception {
		String docx = upload("sample.docx");
		as("u1", get("/download/preview").param("attachmentId", docx)).andExpect(content().contentType("application/pdf"))
				.andExpect(content().string(startsWith("%PDF-")));
		// The PDF's modification time is taken after the first preview. The second preview must
		// serve the same bytes without rewriting the file, which shows the cached PDF is reused.
		long made = Files.getLastModifiedTime(OUT.resolve(docx + ".pdf")).toMillis();
		as("u1", get("/download/preview").param("attachmentId", docx)).andExpect(content().bytes(Files.readAllBytes(OUT.resolve(docx + ".pdf"))));
		assertEquals(made, Files.getLastModifiedTime(OUT.resolve(docx + ".pdf")).toMillis());

		byte[] text = "中文".getBytes(StandardCharsets.UTF_8);
		// With charset UTF-8, the text is served as text/plain in that charset with its bytes
		// unchanged.
		as("u1", get("/download/preview").param("attachmentId", upload("u1", "a.txt", text)).param("charset", "UTF-8"))
				.andExpect(content().contentType("text/plain;charset=UTF-8")).andExpect(content().bytes(text));
		// The type follows the .png name, not the content, which here is text.
		as("u1", get("/download/preview").param("attachmentId", upload("u1", "a.png", text)))
				.andExpect(content().contentType("image/png")).andExpect(content().bytes(text));
		as("u1", get("/download/preview").param("attachmentId", upload("sample.pdf")))
				.andExpect(content().bytes(read("sample.pdf")));
	}

	@Test
	void officeThenPdfServesTheConvertedOrCopiedPdf() throws Exception {
		String docx = upload("sample.docx");
		// Its answer is not checked; the pdf call after it is expected to serve a PDF converted
		// from the docx, and for a PDF upload the same bytes.
		as("u1", get("/download/office").param("attachmentId", docx));
		as("u1", get("/download/pdf").param("attachmentId", docx)).andExpect(content().contentType("application/pdf"))
				.andExpect(content().string(startsWith("%PDF-")));
		String pdf = upload("sample.pdf");
		as("u1", get("/download/office").param("attachmentId", pdf));
		as("u1", get("/download/pdf").param("attachmentId", pdf)).andExpect(content().bytes(read("sample.pdf")));
	}

	private static byte[] read(String fileName) throws Exception {
		return Files.readAllBytes(Paths.get("src/test/resources", fileName));
	}
}
