/*
 * Callback contract: an implementer receives one result string per call to postResult.
 */
package com.dormerex.fittingsquare.listener;

/**
 * 提供http请求接口
 *
 */
public interface HttpHelpInterface {

	public void postResult(String jsString);

}
