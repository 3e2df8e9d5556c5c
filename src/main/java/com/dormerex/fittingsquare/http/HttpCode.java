/*
 * Status codes that HttpUtil passes to HttpInterface.postResult: 200 on success, 101 on failure.
 */
package com.dormerex.fittingsquare.http;

public class HttpCode {
	/**
	 * HTTP连接请求成功
	 */
	public static final int SUCCESS = 200;
	/**
	 * HTTP连接请求失败
	 */
	public static final int FAILURE = 101;
}
