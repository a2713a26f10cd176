/*
 * Uploads attachments to a bill of SRM_VendorInfo as the logged-in supplier and downloads them
 * again by name. upload posts a multipart file with an optional sence parameter and always expects
 * HTTP 200, leaving success or failure to the JSON body; download fetches by bill id and file
 * name. The tests cover a non-ASCII name, a refused second upload under the same name, the
 * bare-name answer under sence "1", a refused empty file and the 500 answer for a missing file.
 */
package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/** Attachments of a bill: /portal/fileupload/{billKey}/{billId} and /portal/filedownload/{billKey}/{billId}/{fileName}. */
class PortalFileTest extends PortalTestSupport {

	/** a bill of its own for each run, the attachment folder outlives the program */
	private final long billId = System.currentTimeMillis();

	/**
	 * Shared by both tests; the duplicate-upload test checks these bytes survive a second upload.
	 */
	private static final byte[] CONTENT = "营业执照扫描件\n".getBytes(StandardCharsets.UTF_8);

	@BeforeEach
	void login() throws Exception {
		loginAsSupplier();
	}

	/**
	 * A null sence leaves the parameter out; the response is 200 even when the upload is refused.
	 */
	private JSONObject upload(String fileName, byte[] content, String sence) throws Exception {
		MockMultipartHttpServletRequestBuilder request = multipart("/portal/fileupload/SRM_VendorInfo/" + billId);
		request.file(new MockMultipartFile("file", fileName, "text/plain", content)).session(session).cookie(cookies);
		MockHttpServletResponse response = mvc.perform(sence == null ? request : request.param("sence", sence)).andReturn().getResponse();
		assertEquals(200, response.getStatus());
		return JSON.parseObject(response.getContentAsString(StandardCharsets.UTF_8));
	}

	private MockHttpServletResponse download(String fileName) throws Exception {
		// Bill id and name go through URI template variables, so the name with spaces and
		// non-ASCII characters is encoded in the path.
		return mvc.perform(get("/portal/filedownload/SRM_VendorInfo/{billId}/{fileName}", billId, fileName)
				.header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0").session(session).cookie(cookies)).andReturn().getResponse();
	}

	@Test
	void uploadedFileIsDownloadedUnderItsNameAndNotUploadedTwice() throws Exception {
		String name = "营业执照 2024.txt";
		JSONObject saved = upload(name, CONTENT, null);
		assertEquals(true, saved.getBoolean("success"));
		// filedownload is billKey/billId/fileName when no sence is given.
		assertEquals("SRM_VendorInfo/" + billId + "/" + name, saved.getString("filedownload"));

		MockHttpServletResponse file = download(name);
		assertEquals(200, file.getStatus());
		assertArrayEquals(CONTENT, file.getContentAsByteArray());
		// the header travels as ISO-8859-1 characters, each one byte of the UTF-8 name
		assertArrayEquals(("attachment; filename=\"" + name + "\"").getBytes(StandardCharsets.UTF_8),
				file.getHeader("Content-Disposition").getBytes(StandardCharsets.ISO_8859_1));

		// A second upload under an existing name is refused with code 400531 and the first content
		// stays.
		JSONObject again = upload(name, "其他内容".getBytes(StandardCharsets.UTF_8), null);
		assertEquals(400531, again.getIntValue("code"));
		assertFalse(again.getBooleanValue("success"));
		assertArrayEquals(CONTENT, download(name).getContentAsByteArray());
	}

	@Test
	void sceneEmptyFileAndMissingFile() throws Exception {
		JSONObject bare = upload("logo.txt", CONTENT, "1");
		// With sence "1" filedownload is the bare file name, without bill key or id.
		assertEquals("logo.txt", bare.getString("filedownload"));
		// An empty file is refused, so the download below finds nothing under that name.
		assertEquals(false, upload("empty.txt", new byte[0], null).getBoolean("success"));

		MockHttpServletResponse missing = download("empty.txt");
		// A missing file answers status 500 and names the file in the message.
		assertEquals(500, missing.getStatus());
		assertEquals("文件:empty.txt,不存在", JSON.parseObject(missing.getContentAsString(StandardCharsets.UTF_8)).getString("message"));
	}
}
