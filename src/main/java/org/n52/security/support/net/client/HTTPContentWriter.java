package org.n52.security.support.net.client;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The caller closes out after write returns, so write must not keep it.
 */
public interface HTTPContentWriter {

	/**
	 * writes the request body
	 */
	void write(OutputStream out) throws IOException;

	/**
	 * frees what the writer holds; called once the request ends
	 */
	void dispose();

}
