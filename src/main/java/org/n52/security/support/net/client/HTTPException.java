package org.n52.security.support.net.client;

/**
 * An error status and the body the server sent with it.
 */
public class HTTPException extends Exception {

	private static final long serialVersionUID = 1L;

	public HTTPException(final HTTPCode status, final String body) {
		// Example: status 404 with body "x" gives "HTTP status 404: x".
		super("HTTP status " + status.getCode() + ": " + body);
	}

}
