package org.n52.security.support.net.client.adapter;

import java.util.concurrent.Future;

import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.HTTPMethod;
import org.n52.security.support.net.client.HTTPResponse;

/**
 * Sends a prepared request and reads its answer.
 */
public interface HTTPProcessor {

	<T> HTTPResponse<T> process(HTTPMethod method, String endpoint, KvPCollection header,
			KvPCollection parameter, HTTPContentWriter contentWriter,
			HTTPContentReader<T> contentReader, HTTPConnectionParameter connectionParameter);

	<T> Future<HTTPResponse<T>> processAsync(HTTPMethod method, String endpoint,
			KvPCollection header, KvPCollection parameter, HTTPContentWriter contentWriter,
			HTTPContentReader<T> contentReader, HTTPConnectionParameter connectionParameter);

}
