package org.n52.security.support.net.client.adapter;

import java.lang.reflect.Type;

import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;

/**
 * Finds the writer of a request body and the reader of a response body.
 */
public interface ContentTransformerResolver {

	/**
	 * @return the default Content-Type for the class, "" when there is no guess
	 */
	String guessDefaultContentType(Class<?> contentClass, Type genericType);

	/**
	 * @return <code>null</code> when nothing fits
	 */
	<T> HTTPContentWriter resolveWriter(T content, Class<T> contentClass, Type genericType,
			ContentType contentType);

	/**
	 * @return <code>null</code> when nothing fits
	 */
	<T> HTTPContentReader<T> resolveReader(Class<T> targetClass, Type genericType,
			ContentType contentType);

}
