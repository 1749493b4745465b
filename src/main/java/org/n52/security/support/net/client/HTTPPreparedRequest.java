/*
 * A built request, run now or later through a Future.
 */
package org.n52.security.support.net.client;

import java.util.concurrent.Future;

public interface HTTPPreparedRequest<T> {

	HTTPResponse<T> execute();

	Future<HTTPResponse<T>> executeAsync();

}
