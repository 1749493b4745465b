/*
 * Drives the request builder end to end against the local server: query and form encoding, headers
 * and cookies, bodies per content type, reading text, XML, streams or own readers, async runs,
 * errors and factory-wide settings. Each test sets the answer fields of LocalServerTest, runs a
 * request and inspects the recorded request or the HTTPResponse, where failures are returned, not
 * thrown.
 */
package org.n52.security.support.net.client.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.n52.security.support.net.client.HTTPClient;
import org.n52.security.support.net.client.HTTPCode;
import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.HTTPException;
import org.n52.security.support.net.client.HTTPResponse;
import org.n52.security.support.net.client.content.ContentProviderRegistry;
import org.w3c.dom.Document;

public class HTTPClientTest extends LocalServerTest {

	@Test
	public void getEncodesQueryParametersAndReadsTextInItsCharset() {
		// The charset is quoted and the body is Latin-1, so getting the umlauts back needs that
		// quoted charset honoured.
		m_answerHeaders.set("Content-Type", "text/plain; charset=\"ISO-8859-1\"");
		m_answer = "grüß".getBytes(StandardCharsets.ISO_8859_1);

		HTTPResponse<String> response = m_factory.create(m_url + "?a=1").get()
				.parameter("q", "x y&ü").asString().execute();
		// The existing a=1 is kept and q appended, form-encoded in UTF-8: space as +, & as %26, ü
		// as %C3%BC.
		assertEquals("a=1&q=x+y%26%C3%BC", m_request.getRequestURI().getRawQuery());
		assertEquals("grüß", response.getContent());

		HTTPConnectionParameter percent = new HTTPConnectionParameter();
		percent.setEncodeSpaceCharacterAsPercent(true);
		// A URL ending in ? gets no extra separator, and with percent encoding on the space
		// becomes %20.
		m_factory.create(m_url + "?", percent).get().parameter("q", "x y").asString().execute();
		assertEquals("q=x%20y", m_request.getRequestURI().getRawQuery());
	}

	@Test
	public void sendsTheHeadersTheBuilderSets() {
		m_factory.create(m_url).get().header("X-One", "1").accept("text/xml")
				.contentType("text/plain", "ISO-8859-1").cookie("a", "1").cookie("b c", "d;e", true)
				.basicAuth("user", "pw".toCharArray()).asString().execute();
		assertEquals("1", header("X-One"));
		assertEquals("text/xml", header("Accept"));
		assertEquals("text/plain;charset=ISO-8859-1", header("Content-Type"));
		// Each pair ends with ;, and the cookie passed with true is form-encoded: space as +, ; as
		// %3B.
		assertEquals("a=1;b+c=d%3Be;", header("Cookie"));
		assertEquals("Basic dXNlcjpwdw==", header("Authorization"));

		try {
			// header takes name, value pairs; an odd count is refused when building, before any
			// execute.
			m_factory.create(m_url).get().header("X-Without-Value");
			fail("a name without a value must be refused");
		}
		catch (IllegalArgumentException expected) {
			// name, value pairs only
		}
	}

	@Test
	public void postAndPutSendParametersAsFormBody() {
		HTTPClient client = m_factory.create(m_url);
		for (String method : new String[] { "POST", "PUT" }) {
			(method.equals("POST") ? client.post() : client.put()).parameter("a", "1", "b", "x ü")
					.asString().execute();
			assertEquals(method, m_request.getRequestMethod());
			assertNull(m_request.getRequestURI().getQuery());
			assertEquals("application/x-www-form-urlencoded;charset=UTF-8", header("Content-Type"));
			assertEquals("a=1&b=x+%C3%BC", requestBody());
		}
	}

	@Test
	public void sendsBodiesInTheirCharsetAndGuessesTheirType() throws Exception {
		HTTPClient client = m_factory.create(m_url);
		client.post().contentType("text/plain", "ISO-8859-1").content("grüß").asString().execute();
		// The body uses the declared charset, so ü and ß take one byte each.
		assertArrayEquals("grüß".getBytes(StandardCharsets.ISO_8859_1), m_requestBody);

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("ü"));
		// With no type set, a DOM Document is guessed as text/xml in UTF-8 and serialised with the
		// root element at the end.
		client.put().content(document).asString().execute();
		assertEquals("text/xml;charset=UTF-8", header("Content-Type"));
		assertTrue(requestBody().endsWith("<ü/>"));

		// A raw InputStream is guessed as application/octet-stream and copied byte for byte.
		client.post().content(new ByteArrayInputStream(new byte[] { 1, 2 })).asString().execute();
		assertEquals("application/octet-stream", header("Content-Type"));
		assertArrayEquals(new byte[] { 1, 2 }, m_requestBody);

		client.post().content(new HTTPContentWriter() {

			@Override
			public void write(final OutputStream out) throws IOException {
				out.write("own".getBytes(StandardCharsets.UTF_8));
			}

			@Override
			public void dispose() {
			}

		}).asString().execute();
		assertEquals("own", requestBody());
	}

	@Test
	public void readsXmlStreamsAndOwnReaders() throws Exception {
		m_answerHeaders.set("Content-Type", "text/xml");
		m_answer = "<a xmlns='urn:x'>1</a>".getBytes(StandardCharsets.UTF_8);
		HTTPClient client = m_factory.create(m_url);

		Document document = client.get().asXml().execute().getContent();
		assertEquals("urn:x", document.getDocumentElement().getNamespaceURI());

		// The stream is still unread after execute; closing it is left to the caller.
		try (InputStream stream = client.get().asStream().execute().getContent()) {
			assertArrayEquals(m_answer, stream.readAllBytes());
		}

		HTTPResponse<String> response = client.delete().readBy(new HTTPContentReader<String>() {

			@Override
			public String readRawResponse(final HTTPResponse<?> answer, final InputStream rawStream)
					throws IOException {
				// The reader gets the response's content type and raw body: text/xml and the 22
				// bytes of the answer.
				return answer.getContentType() + " " + rawStream.readAllBytes().length;
			}

			@Override
			public boolean isDisposingResponseStream() {
				return false;
			}

		}).execute();
		assertEquals("DELETE", m_request.getRequestMethod());
		assertEquals("text/xml 22", response.getContent());
	}

	@Test
	public void executeAsyncDeliversTheContent() throws Exception {
		// The bounded get keeps a hanging request from blocking the test.
		HTTPResponse<String> response = m_factory.create(m_url).get().asString().executeAsync()
				.get(10, TimeUnit.SECONDS);
		assertEquals("ok", response.getContent());
	}

	@Test
	public void errorsComeBackInTheResponse() {
		HTTPClient client = m_factory.create(m_url);
		// Integer content can't be read here, so the response carries REQUEST_FAILED and an
		// IllegalStateException.
		HTTPResponse<Integer> unreadable = client.get().as(Integer.class).execute();
		assertSame(HTTPCode.REQUEST_FAILED, unreadable.getStatus());
		assertTrue(unreadable.getError() instanceof IllegalStateException);

		m_status = 404;
		m_answer = "not here".getBytes(StandardCharsets.UTF_8);
		HTTPResponse<String> response = client.get().asString().execute();
		// A 404 still yields a response; isError is true and the HTTPException message includes
		// the answer body.
		assertEquals(404, response.getStatus().getCode());
		assertTrue(response.isError());
		assertTrue(response.getError() instanceof HTTPException);
		assertTrue(response.getError().getMessage().contains("not here"));

		// With the server stopped, the ConnectException is returned in the response.
		m_server.stop(0);
		response = client.get().asString().execute();
		assertSame(HTTPCode.REQUEST_FAILED, response.getStatus());
		assertTrue(response.getError() instanceof ConnectException);
	}

	@Test
	public void factorySettingsAndResolverReachLaterClients() {
		// Settings on the factory's own parameter still apply to a client created with a fresh
		// parameter, as the %20 shows.
		m_factory.getConnectionParameter().setEncodeSpaceCharacterAsPercent(true);
		m_factory.create(m_url, new HTTPConnectionParameter()).get().parameter("q", "x y").asString()
				.execute();
		assertEquals("q=x%20y", m_request.getRequestURI().getRawQuery());

		ContentProviderRegistry resolver = new ContentProviderRegistry() {

			@Override
			public String guessDefaultContentType(final Class<?> contentClass, final Type genericType) {
				return "text/x-own;charset=UTF-8";
			}

		};
		// Providers are resolved before the registry goes to the factory; later clients then use
		// its overridden guess for bodies with no type.
		resolver.resolveProviders();
		m_factory.setContentTransformerResolver(resolver);
		m_factory.create(m_url).post().content("abc").asString().execute();
		assertEquals("text/x-own;charset=UTF-8", header("Content-Type"));
	}

}
