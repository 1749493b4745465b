package org.n52.security.support.net.client;

/**
 * A client for one endpoint. Each call returns a new request builder for that HTTP method.
 */
public interface HTTPClient {

	/**
	 * Each call returns a new builder for this client's one endpoint.
	 */
	HTTPContentRequest get();

	HTTPContentRequest post();

	HTTPContentRequest put();

	HTTPContentRequest delete();

}
