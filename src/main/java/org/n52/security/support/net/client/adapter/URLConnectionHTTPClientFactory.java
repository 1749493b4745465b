package org.n52.security.support.net.client.adapter;

import java.util.concurrent.ExecutorService;

/**
 * Creates clients that send their requests over java.net.HttpURLConnection.
 */
public class URLConnectionHTTPClientFactory extends AbstractHTTPClientFactory {

	@Override
	public HTTPProcessor createProcessor(final ExecutorService executorService) {
		// Only the processor differs here; the executor service is handed on unchanged.
		return new URLConnectionHTTPProcessor(executorService);
	}

}
