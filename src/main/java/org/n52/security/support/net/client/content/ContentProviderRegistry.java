/*
 * Implements the content resolver with a list of providers loaded by ServiceLoader.
 * resolveProviders must run before any lookup, since the list starts empty and every lookup then
 * finds nothing. Writer, reader and default type all come from the first provider whose content
 * class is the given class or a supertype of it.
 */
package org.n52.security.support.net.client.content;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.adapter.ContentTransformerResolver;
import org.n52.security.support.net.client.adapter.ContentType;

/**
 * Picks a content provider by the content or target class, matched by assignability.
 */
public class ContentProviderRegistry implements ContentTransformerResolver {

	private final List<ContentProvider> m_providers = new ArrayList<>();

	public void resolveProviders() {
		// Each call appends; calling twice lists every provider twice, which leaves lookups
		// unchanged since the first match wins.
		for (ContentProvider provider : ServiceLoader.load(ContentProvider.class)) {
			m_providers.add(provider);
		}
	}

	private ContentProvider findProvider(final Class<?> contentClass) {
		for (ContentProvider provider : m_providers) {
			// Load order settles ties: a provider for Object would match every class and hide any
			// provider listed after it.
			if (provider.getContentClass().isAssignableFrom(contentClass)) {
				return provider;
			}
		}
		return null;
	}

	@Override
	public String guessDefaultContentType(final Class<?> contentClass, final Type genericType) {
		ContentProvider provider = findProvider(contentClass);
		return provider == null ? "" : provider.getDefaultContentType();
	}

	@Override
	public <T> HTTPContentWriter resolveWriter(final T content, final Class<T> contentClass,
			final Type genericType, final ContentType contentType) {
		ContentProvider provider = findProvider(contentClass);
		return provider == null ? null : provider.createWriter(content, contentType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> HTTPContentReader<T> resolveReader(final Class<T> targetClass,
			final Type genericType, final ContentType contentType) {
		ContentProvider provider = findProvider(targetClass);
		// Unchecked cast: a provider found for targetClass is taken to read that type, so a String
		// target gets the String provider's reader.
		return provider == null ? null : (HTTPContentReader<T>) provider.createReader();
	}

}
