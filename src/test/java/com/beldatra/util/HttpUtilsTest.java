/*
 * Tests HttpUtils against Spring mock requests and responses. It covers how the
 * Content-Disposition value is chosen from User-Agent, Accept-Charset, Accept-Language and the
 * request encoding, along with no-cache headers and writing bytes to the response. It also fetches
 * a URL from a local JDK HttpServer and finds the web application folder from the thread's context
 * class loader.
 */
package com.beldatra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.net.httpserver.HttpServer;

public class HttpUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A two-character non-ASCII name written as Unicode escapes, so the source file's encoding
	 * cannot change it.
	 */
	private static final String REPORT = "\u5831\u544a";

	/**
	 * Calls setResponseHeader with the given file name and returns only the Content-Disposition
	 * header it set.
	 */
	private static String disposition(MockHttpServletRequest request, String fileName) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		HttpUtils.setResponseHeader(request, response, "application/pdf", fileName);
		return response.getHeader("Content-Disposition");
	}

	@Test
	public void downloadIsWrittenWithItsHeaders() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		HttpUtils.write(request, response, "application/pdf", new byte[] { 1, 2 }, "report.pdf");
		HttpUtils.setNocacheResponseHeader(response);

		assertEquals("application/pdf", response.getContentType());
		// An ASCII name is written as a plain filename= value.
		assertEquals("attachment;filename=report.pdf", response.getHeader("Content-Disposition"));
		assertArrayEquals(new byte[] { 1, 2 }, response.getContentAsByteArray());
		assertEquals("no-cache", response.getHeader("Pragma"));
		assertEquals("no-cache", response.getHeader("Cache-Control"));
	}

	@Test
	public void nonAsciiNameIsEncodedForTheBrowser() {
		MockHttpServletRequest msie = new MockHttpServletRequest();
		msie.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0)");
		// For an MSIE user agent the name is percent-encoded as UTF-8 in a plain filename= value,
		// and .pdf is kept.
		assertEquals("attachment;filename=%E5%A0%B1%E5%91%8A.pdf", disposition(msie, REPORT + ".pdf"));

		MockHttpServletRequest other = new MockHttpServletRequest();
		other.addHeader("Accept-Charset", "Shift_JIS,utf-8;q=0.7");
		other.addHeader("Accept-Language", "ja,en;q=0.8");
		// For other browsers the value has the form filename*=charset'language'encoded-name; the
		// first Accept-Charset and Accept-Language entries are used, so the bytes here are
		// Shift_JIS.
		assertEquals("attachment;filename*=Shift_JIS'ja'%95%F1%8D%90.pdf", disposition(other, REPORT + ".pdf"));

		MockHttpServletRequest noLanguage = new MockHttpServletRequest();
		noLanguage.setCharacterEncoding("UTF-8");
		// With no Accept-Charset, the request encoding is used; with no language, the part between
		// the two quotes is empty.
		assertEquals("attachment;filename*=UTF-8''%E5%A0%B1%E5%91%8A", disposition(noLanguage, REPORT));

		// no request encoding and no Accept-Charset: UTF-8
		assertEquals("attachment;filename*=UTF-8''%E5%A0%B1%E5%91%8A", disposition(new MockHttpServletRequest(), REPORT));
	}

	@Test
	public void noFileNameSendsNoDisposition() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		HttpUtils.setResponseHeader(new MockHttpServletRequest(), response, "text/plain");
		assertEquals("text/plain", response.getContentType());
		assertNull(response.getHeader("Content-Disposition"));
		// The extension's leading dots are dropped, and a single dot joins it to the name.
		assertEquals("attachment;filename=a.b", HttpUtils.getContentDispositionHeaderValue(
				new MockHttpServletRequest(), "a", "..b"));
	}

	@Test
	public void fileIsFetchedFromAnHttpServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img", exchange -> {
			byte[] body = "GIF89a".getBytes("US-ASCII");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		File file = null;
		try {
			file = HttpUtils.downloadFile(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/img"));
			assertEquals("GIF89a", new String(Files.readAllBytes(file.toPath()), "US-ASCII"));
		} finally {
			server.stop(0);
			if (file != null) {
				file.delete();
			}
		}
		// For a file URL to a freshly created empty file, downloadFile returns null.
		assertNull(HttpUtils.downloadFile(tmp.newFile("x.gif").toURI().toURL()));
	}

	@Test
	public void contextPathIsTheFolderAboveWebInf() throws Exception {
		File classes = tmp.newFolder("app", "WEB-INF", "classes");
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
		// The loader sees only the classes folder and has no parent, so the context path is found
		// by walking up from classes to the folder that holds WEB-INF, here app.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { classes.toURI().toURL() }, null));
		try {
			assertEquals(new File(tmp.getRoot(), "app").getPath(), HttpUtils.getLocalContextPath());
			assertEquals(classes, ResourceUtils.getUpwardFileByName("classes"));
		} finally {
			Thread.currentThread().setContextClassLoader(saved);
		}
		// Once the original loader is back, no context path is found.
		assertNull(HttpUtils.getLocalContextPath());
	}
}
