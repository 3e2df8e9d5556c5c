package com.dormerex.fittingsquare.listener;

 /**
 * 提供http请求接口
 *
 */
public interface HttpInterface {

	/**
	 * Like HttpHelpInterface.postResult, with the result code (HttpCode.SUCCESS or
	 * HttpCode.FAILURE) passed alongside the result string.
	 */
	public void postResult(String jsString, int resultCode);

}
