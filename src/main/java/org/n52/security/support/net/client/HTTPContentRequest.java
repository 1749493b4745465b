/*
 * Each setter returns the request so calls chain; one of as, asString, asXml, asStream or readBy
 * ends the chain with a prepared request typed by the result it reads.
 */
package org.n52.security.support.net.client;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Fluent builder of one request: headers, parameters and body, then the type the answer is read
 * as.
 */
public interface HTTPContentRequest {

	String getEndpoint();

	HTTPContentRequest contentType(String contentType);

	HTTPContentRequest contentType(String contentType, String contentCharset);

	HTTPContentRequest basicAuth(String username, char[] password);

	HTTPContentRequest cookie(String name, String value);

	HTTPContentRequest cookie(String name, String value, boolean urlEncode);

	HTTPContentRequest accept(String acceptContentType);

	HTTPContentRequest header(String... kvps);

	HTTPContentRequest header(Map<String, ? extends Object> kvps);

	HTTPContentRequest header(Iterable<String> kvps);

	/**
	 * Takes a flat list of name, value, name, value, as the Fetch example passes every argument
	 * after the URL.
	 */
	HTTPContentRequest parameter(String... kvps);

	HTTPContentRequest parameter(Map<String, String> kvps);

	HTTPContentRequest parameter(Iterable<String> kvps);

	<T> HTTPContentRequest content(T content);

	<T> HTTPContentRequest content(T content, Class<T> contentClass);

	<T> HTTPContentRequest content(T content, Class<T> contentClass, Type genericType);

	/**
	 * Takes a ready writer instead of letting the body object's class pick one.
	 */
	HTTPContentRequest content(HTTPContentWriter contentWriter);

	<T> HTTPPreparedRequest<T> as(Class<T> resultType);

	<T> HTTPPreparedRequest<T> as(Class<T> resultType, Type genericType);

	/**
	 * Reads the body as text; the Fetch example uses this.
	 */
	HTTPPreparedRequest<String> asString();

	HTTPPreparedRequest<Document> asXml();

	HTTPPreparedRequest<InputStream> asStream();

	<T> HTTPPreparedRequest<T> readBy(HTTPContentReader<T> contentReader);

}
