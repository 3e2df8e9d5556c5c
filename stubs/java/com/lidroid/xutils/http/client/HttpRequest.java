// Replacement for xUtils 2 (com.lidroid.xutils): written from the app's calls. Only the method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only POST, where the xUtils HttpMethod enum also names GET, PUT, DELETE and the other
		 * HTTP methods.
		 */
		POST
	}
}
