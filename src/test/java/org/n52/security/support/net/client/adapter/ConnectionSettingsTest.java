/*
 * Checks that each HTTPConnectionParameter setting changes traffic with the local server: read
 * timeout, redirects, chunked bodies, proxy, gzip and trust of a self-signed TLS server. Each test
 * compares a default client with one given m_parameter, then reads what arrived through header()
 * and m_request.
 */
package org.n52.security.support.net.client.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.n52.security.support.net.client.HTTPCode;
import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.HTTPResponse;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ConnectionSettingsTest extends LocalServerTest {

	private final HTTPConnectionParameter m_parameter = new HTTPConnectionParameter();

	@Test
	public void readTimeoutEndsAWaitingRequest() {
		// The handler sleeps 2 s, past the 1 s read timeout, so the failure comes back inside the
		// response as REQUEST_FAILED with a SocketTimeoutException, not as a thrown exception.
		m_delayMillis = 2000;
		m_parameter.setReadTimeoutInSec(1);
		HTTPResponse<String> response = m_factory.create(m_url, m_parameter).get().asString().execute();
		assertSame(HTTPCode.REQUEST_FAILED, response.getStatus());
		assertTrue(response.getError() instanceof SocketTimeoutException);
	}

	@Test
	public void redirectIsFollowedOnlyWhenAsked() {
		String moved = m_url.replace("/path", "/moved");
		// Without followRedirects the 302 from /moved is returned as is; with it, the next request
		// lands on /path.
		assertEquals(302, m_factory.create(moved).get().asString().execute().getStatus().getCode());

		m_parameter.setFollowRedirects(true);
		HTTPResponse<String> response = m_factory.create(moved, m_parameter).get().asString().execute();
		assertEquals(200, response.getStatus().getCode());
		assertEquals("/path", m_request.getRequestURI().getPath());
	}

	@Test
	public void bodyIsChunkedUnlessTurnedOff() {
		m_factory.create(m_url).post().content("abc").asString().execute();
		// The default client streams the body chunked; with chunking off, the length is sent up
		// front, 3 for abc.
		assertEquals("chunked", header("Transfer-Encoding"));

		m_parameter.setAllowChunkedRequestContent(false);
		m_factory.create(m_url, m_parameter).post().content("abc").asString().execute();
		assertNull(header("Transfer-Encoding"));
		assertEquals("3", header("Content-Length"));
	}

	@Test
	public void requestGoesThroughTheProxy() {
		// The local server acts as proxy, so the request line holds the full target URL and the
		// answer comes from the local handler.
		m_parameter.setProxy("localhost:" + m_server.getAddress().getPort());
		HTTPResponse<String> response = m_factory.create("http://example.invalid/x", m_parameter).get()
				.asString().execute();
		assertEquals("http://example.invalid/x", m_request.getRequestURI().toString());
		assertEquals("ok", response.getContent());

		try {
			// Only host:port is accepted; other text raises IllegalArgumentException.
			m_parameter.setProxy("no proxy");
			fail("a malformed proxy must be refused");
		}
		catch (IllegalArgumentException expected) {
			// host:port only
		}
	}

	@Test
	public void gzipAnswersAreDecoded() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			out.write("plain text".getBytes(StandardCharsets.UTF_8));
		}
		m_answer = zipped.toByteArray();
		m_answerHeaders.set("Content-Encoding", "gzip");
		m_parameter.setUseContentEncoding(true);

		// With content encoding on, the client asks for gzip, sends Accept-Language *, and unzips
		// the body before reading it as text.
		assertEquals("plain text", m_factory.create(m_url, m_parameter).get().asString().execute().getContent());
		assertEquals("gzip", header("Accept-Encoding"));
		assertEquals("*", header("Accept-Language"));

		// Error bodies are unzipped too, since the error message holds the plain text.
		m_status = 500;
		HTTPResponse<String> response = m_factory.create(m_url, m_parameter).get().asString().execute();
		assertTrue(response.getError().getMessage().contains("plain text"));
	}

	@Test
	public void selfSignedServerIsReachedOnlyWhenTrusted() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = getClass().getResourceAsStream("/localhost.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", m_handler);
		server.start();
		try {
			String url = "https://localhost:" + server.getAddress().getPort() + "/";
			// A default client refuses the certificate from localhost.p12 and reports
			// REQUEST_FAILED; with SSLTrustAnyServer set, the same URL returns ok.
			assertSame(HTTPCode.REQUEST_FAILED, m_factory.create(url).get().asString().execute().getStatus());

			m_parameter.setSSLTrustAnyServer(true);
			assertEquals("ok", m_factory.create(url, m_parameter).get().asString().execute().getContent());
		}
		finally {
			// Stopped in finally so a failed assertion leaves no HTTPS server running.
			server.stop(0);
		}
	}

}
