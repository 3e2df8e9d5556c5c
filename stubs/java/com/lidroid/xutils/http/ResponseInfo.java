// Replacement for xUtils 2 (com.lidroid.xutils): written from the app's calls. A successful reply.
package com.lidroid.xutils.http;

/**
 * Holds only the result, where the xUtils ResponseInfo also gives the reply's status code, headers
 * and content length.
 */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
