/*
 * Sends an HTTP HEAD request to the given URL and, as a Callable, yields the URL when the server
 * answers with status 200 and null otherwise.
 */
package ch.bruker.cu5.hal.bsci;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

public class HttpUrlFinder implements Callable<String> {

	/////////////////////////////////////////////////////////////////////////////

	private String targetUrl;

	/////////////////////////////////////////////////////////////////////////////

	public HttpUrlFinder(String targetUrl) {

		this.targetUrl = targetUrl;
	}

	/////////////////////////////////////////////////////////////////////////////

	@Override
	public String call() throws Exception {

		HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(targetUrl).openConnection();

		// HEAD asks only for the status line and headers, so no response body is transferred.
		httpUrlConnection.setRequestMethod("HEAD");

		// Both timeouts are in milliseconds; a timeout throws SocketTimeoutException, which is not
		// caught here and leaves call() as an exception.
		httpUrlConnection.setReadTimeout(1000);
		httpUrlConnection.setConnectTimeout(2000);	
				
		try {

			int responseCode = httpUrlConnection.getResponseCode();

			// Every other status, including redirects such as 301, counts as not found.
			if (responseCode != 200) {

				return null;
			}

			return targetUrl;

		} catch (UnknownHostException noInternetConnection) {

			// An unresolvable host is reported and treated like a failed check rather than
			// rethrown.
			noInternetConnection.printStackTrace();

			return null;
		}
	}
}
