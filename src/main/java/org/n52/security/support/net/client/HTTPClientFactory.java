/*
 * Creates a client for one endpoint, optionally with connection settings.
 */
package org.n52.security.support.net.client;

public interface HTTPClientFactory {

	HTTPClient create(String url);

	HTTPClient create(String endpoint, HTTPConnectionParameter connectionParameter);

}
