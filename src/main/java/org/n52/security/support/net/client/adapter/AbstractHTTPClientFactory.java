/*
 * Builds HTTP clients by merging per-call connection settings over the factory's own
 * HTTPConnectionParameter, then handing the result to HTTPClientAdapter together with a content
 * transformer resolver and a fresh processor from the subclass. The resolver is created lazily
 * from a ContentProviderRegistry unless one was set from outside. One executor service is passed
 * to every processor the factory creates. Subclasses only supply createProcessor, which decides
 * how requests are actually executed.
 */
package org.n52.security.support.net.client.adapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.n52.security.support.net.client.HTTPClient;
import org.n52.security.support.net.client.HTTPClientFactory;
import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.content.ContentProviderRegistry;

public abstract class AbstractHTTPClientFactory implements HTTPClientFactory {

	/**
	 * Cached thread pool used by default; create passes it to every new processor, so asynchronous
	 * requests of all clients built by this factory share it.
	 */
	private ExecutorService m_executorService = Executors.newCachedThreadPool();
	private HTTPConnectionParameter m_connectionParameter = new HTTPConnectionParameter();
	/**
	 * Volatile so the unsynchronized null check in getContentTransformerResolver sees a resolver
	 * published by the lazy initializer or by the setter.
	 */
	private volatile ContentTransformerResolver m_contentTransformerResolver;

	public AbstractHTTPClientFactory() {
		super();
	}

	public ExecutorService getExecutorService() {
		return m_executorService;
	}

	public void setExecutorService(final ExecutorService executorService) {
		this.m_executorService = executorService;
	}


	public ContentTransformerResolver getContentTransformerResolver() {
		// Fast path without locking; only callers that still find null enter the synchronized
		// initializer.
		if (m_contentTransformerResolver == null) {
			createDefaultContentTransformerResolver();
		}
		return m_contentTransformerResolver;
	}

	/**
	 * Re-checks null under the lock so concurrent first callers build only one registry; a
	 * resolver set through the setter in the meantime is kept.
	 */
	private synchronized void createDefaultContentTransformerResolver() {
		// NOTE: as long as resolver is not set from outside, then a default resolver has to be initialied
		if (m_contentTransformerResolver == null) {
			ContentProviderRegistry registry = new ContentProviderRegistry();
			registry.resolveProviders();
			// Assigned only after resolveProviders has run, so other threads never read a registry
			// without providers through this field.
			m_contentTransformerResolver = registry;
		}
	}

	public void setContentTransformerResolver(
			final ContentTransformerResolver contentTransformerResolver) {
		m_contentTransformerResolver = contentTransformerResolver;
	}

	/**
	 * returns the connection parameter<br>
	 * will be used as default connection parameter for <code>HTTPClientFactory.create()</code>
	 * @return
	 */
	public HTTPConnectionParameter getConnectionParameter() {
		// Returns the live object, not a copy; changes to it affect clients created afterwards,
		// because create clones it at call time.
		return m_connectionParameter;
	}

	/**
	 * sets the connection parameter for the factory<br>
	 * a copy of the given param will be used as default connection parameter for <code>AbstractHTTPClientFactory.create()</code>
	 * @param connectionParameter
	 */
	public void setConnectionParameter(final HTTPConnectionParameter connectionParameter) {
		m_connectionParameter = connectionParameter;
	}

	@Override
	public HTTPClient create(final String url) {
		// Null client settings make the merge return a plain clone of the factory settings.
		return create(url, null);
	}

	@Override
	public HTTPClient create(final String endpoint,
			final HTTPConnectionParameter connectionParameter) {
		
		// !!NOTE merging factory setting with paraam objekt of endpoint
		// -> MERGE ONLY PARAMETERS WHICH WHERE DIFFERENT TO DEFAULT CONNECTION PARAMETER
		HTTPConnectionParameter param = mergeConnectionParameter(getConnectionParameter(), connectionParameter);
		
		// Each client gets its own processor instance, all built on the one executor service.
		return new HTTPClientAdapter(endpoint, param, getContentTransformerResolver(), createProcessor(getExecutorService()));
	}

	public abstract HTTPProcessor createProcessor(ExecutorService executorService);

	protected HTTPConnectionParameter mergeConnectionParameter(
			final HTTPConnectionParameter factorySettings, final HTTPConnectionParameter clientSettings) {

		// Cloned so per-client adjustments never write into the factory's object; Object.clone is
		// shallow, so the SSL context and hostname verifier instances are shared.
		HTTPConnectionParameter p = factorySettings.clone();
		
		if (clientSettings == null) {
			return p;
		}
		
		// A fresh object supplies the defaults (timeouts 0, empty proxy, chunking on, other flags
		// off, no SSL objects). A client value wins only when it differs from them: factory read
		// timeout 30 with client 0 stays 30, with client 10 becomes 10. So a client cannot set a
		// value back to its default over the factory's.
		HTTPConnectionParameter defaults = new HTTPConnectionParameter();
		
		if (defaults.isAllowChunkedRequestContent() != clientSettings.isAllowChunkedRequestContent()) {
			p.setAllowChunkedRequestContent(clientSettings.isAllowChunkedRequestContent());
		}

		if (defaults.isFollowRedirects() != clientSettings.isFollowRedirects()) {
			p.setFollowRedirects(clientSettings.isFollowRedirects());
		}
				
		if (defaults.isEncodeSpaceCharacterAsPercent() != clientSettings.isEncodeSpaceCharacterAsPercent()) {
			p.setEncodeSpaceCharacterAsPercent(clientSettings.isEncodeSpaceCharacterAsPercent());
		}

		if (defaults.isUseContentEncoding() != clientSettings.isUseContentEncoding()) {
			p.setUseContentEncoding(clientSettings.isUseContentEncoding());
		}
		
		if (defaults.getConnectTimeoutInSec() != clientSettings.getConnectTimeoutInSec()) {
			p.setConnectTimeoutInSec(clientSettings.getConnectTimeoutInSec());
		}
		
		if (defaults.getReadTimeoutInSec() != clientSettings.getReadTimeoutInSec()) {
			p.setReadTimeoutInSec(clientSettings.getReadTimeoutInSec());
		}
		
		// Proxy is compared with equals; setProxy re-validates and trims the client's value.
		if (!defaults.getProxy().equals(clientSettings.getProxy())) {
			p.setProxy(clientSettings.getProxy());
		}

		// Compared by reference against null defaults, so any non-null client context or verifier
		// replaces the factory's.
		if (defaults.getSSLContext() != clientSettings.getSSLContext()) {
			p.setSSLContext(clientSettings.getSSLContext());
		}

		if (defaults.getSSLHostnameVerifier() != clientSettings.getSSLHostnameVerifier()) {
			p.setSSLHostnameVerifier(clientSettings.getSSLHostnameVerifier());
		}
		
		return p;
	}

}
