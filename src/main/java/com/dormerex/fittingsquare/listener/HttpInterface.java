package com.dormerex.fittingsquare.listener;

 /**
 * 提供http请求接口
 *
 */
public interface HttpInterface {

	/**
	 * Like HttpHelpInterface.postResult, with an extra int controll passed alongside the result
	 * string.
	 */
	public void postResult(String jsString, int controll);

}
