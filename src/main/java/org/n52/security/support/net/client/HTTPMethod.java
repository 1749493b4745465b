/*
 * The four HTTP methods a client can build requests for.
 */
package org.n52.security.support.net.client;

public enum HTTPMethod {
	GET, POST, PUT, DELETE
}
