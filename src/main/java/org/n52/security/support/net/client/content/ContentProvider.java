package org.n52.security.support.net.client.content;

import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.adapter.ContentType;

/**
 * Writes and reads bodies of one content class. Implementations are listed in
 * META-INF/services and found by {@link ContentProviderRegistry#resolveProviders()}.
 */
public interface ContentProvider {

	/**
	 * Providers match by assignability, so subclasses of this class use this provider too.
	 */
	Class<?> getContentClass();

	String getDefaultContentType();

	/**
	 * @param content an instance of the content class
	 * @param contentType the request's Content-Type
	 */
	HTTPContentWriter createWriter(Object content, ContentType contentType);

	/**
	 * The reader yields instances of the content class.
	 */
	HTTPContentReader<?> createReader();

}
