import java.util.Arrays;

import org.n52.security.support.net.client.HTTPResponse;
import org.n52.security.support.net.client.adapter.URLConnectionHTTPClientFactory;

/**
 * Sends a GET with the given query parameters and prints the status code and the body.
 * Usage: java example/Fetch.java URL [name value]...
 */
public class Fetch {

	public static void main(final String[] args) {
		// Without a URL there is nothing to send, so this exits with status 2 before args[0] is
		// read.
		if (args.length == 0) {
			System.err.println("usage: java example/Fetch.java URL [name value]...");
			System.exit(2);
		}
		// Everything after the URL is passed on as alternating parameter names and values.
		HTTPResponse<String> response = new URLConnectionHTTPClientFactory().create(args[0]).get()
				.parameter(Arrays.copyOfRange(args, 1, args.length)).asString().execute();
		System.out.println(response.getStatus().getCode());
		System.out.println(response.isError() ? response.getError() : response.getContent());
	}

}
