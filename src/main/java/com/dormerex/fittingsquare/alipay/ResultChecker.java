/*
 * Parses the pay service's reply, cuts out the signed part and the signature, and lets
 * SecurePayService verify them; the three int constants are the possible outcomes of checkSign.
 */
package com.dormerex.fittingsquare.alipay;

import com.alipay.android.app.SecurePayService;

/**
 * 对支付结果验签
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	/**
	 * 结果中没有签名（如用户取消）时返回 RESULT_INVALID_PARAM，由调用者按状态码处理
	 */
	public int checkSign() {
		int start = content.indexOf("result={");
		if (start < 0) {
			return RESULT_INVALID_PARAM;
		}
		// Example: for resultStatus={9000};result={partner="p"&sign_type="RSA"&sign="abc"} the
		// signed part becomes partner="p" and the signature abc. If no } follows the marker,
		// substring throws.
		String result = content.substring(start + "result={".length(), content.lastIndexOf("}"));
		int signTypeStart = result.indexOf("&sign_type=");
		int signStart = result.indexOf("&sign=\"");
		if (signTypeStart < 0 || signStart < 0) {
			return RESULT_INVALID_PARAM;
		}
		String signContent = result.substring(0, signTypeStart);
		// The signature runs from after &sign=" to the last quote, so the reply must end with the
		// sign pair.
		String sign = result.substring(signStart + "&sign=\"".length(), result.lastIndexOf("\""));
		return SecurePayService.verify(signContent, sign) ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}
}
