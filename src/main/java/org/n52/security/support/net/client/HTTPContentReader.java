package org.n52.security.support.net.client;

import java.io.InputStream;

public interface HTTPContentReader<T> {

	/**
	 * Returning rawStream itself requires isDisposingResponseStream to be true.
	 */
	T readRawResponse(HTTPResponse<?> response, InputStream rawStream) throws Exception;

	/**
	 * @return <code>true</code> if the reader hands the stream on and the caller closes it
	 */
	boolean isDisposingResponseStream();

}
