/*
 * Gives each test a fresh JDK HttpServer on a free localhost port, started before and stopped
 * after each test. The handler stores the last exchange and its body, then answers with the
 * status, headers and bytes the test put in the protected fields.
 */
package org.n52.security.support.net.client.adapter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs a JDK HTTP server on localhost that records the last request and sends the answer the
 * test sets. A request to /moved is answered with a 302 to /path.
 */
public abstract class LocalServerTest {

	protected final URLConnectionHTTPClientFactory m_factory = new URLConnectionHTTPClientFactory();
	protected HttpServer m_server;
	protected String m_url;

	/**
	 * volatile because the handler writes these on a server thread and the test thread reads them
	 * after the call returns.
	 */
	protected volatile HttpExchange m_request;
	protected volatile byte[] m_requestBody;

	protected int m_status = 200;
	protected final Headers m_answerHeaders = new Headers();
	protected byte[] m_answer = "ok".getBytes(StandardCharsets.UTF_8);
	protected int m_delayMillis;

	protected final HttpHandler m_handler = new HttpHandler() {

		@Override
		public void handle(final HttpExchange exchange) throws IOException {
			m_requestBody = exchange.getRequestBody().readAllBytes();
			m_request = exchange;
			try {
				Thread.sleep(m_delayMillis);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.getResponseHeaders().putAll(m_answerHeaders);
			int status = m_status;
			if (exchange.getRequestURI().getPath().equals("/moved")) {
				exchange.getResponseHeaders().set("Location", "/path");
				status = 302;
			}
			// An empty answer is sent with length -1, which the JDK server takes as no body;
			// otherwise the exact length is declared.
			exchange.sendResponseHeaders(status, m_answer.length == 0 ? -1 : m_answer.length);
			exchange.getResponseBody().write(m_answer);
			exchange.close();
		}

	};

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which m_url then uses.
		m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		m_server.createContext("/", m_handler);
		m_server.start();
		m_url = "http://localhost:" + m_server.getAddress().getPort() + "/path";
	}

	@After
	public void stopServer() {
		m_server.stop(0);
	}

	protected String header(final String name) {
		return m_request.getRequestHeaders().getFirst(name);
	}

	protected String requestBody() {
		return new String(m_requestBody, StandardCharsets.UTF_8);
	}

}
