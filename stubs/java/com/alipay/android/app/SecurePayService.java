// Stand-in for the payment provider's secure-payment service: answers every order "not paid" (6001) unless a test's own call sets it to paid; its "signature" is a SHA-256 digest, no key.
package com.alipay.android.app;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class SecurePayService {

	private static volatile boolean paid = false;

	/** Only tests call this. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Takes the signed order info, answers with the result string. */
	public static String pay(String orderInfo) {
		if (!paid) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		int end = orderInfo.indexOf("&sign=");
		String content = (end < 0 ? orderInfo : orderInfo.substring(0, end)) + "&success=\"true\"";
		return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
				+ sign("RSA", content) + "\"}";
	}

	public static String sign(String signType, String content) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean verify(String content, String sign) {
		return sign(null, content).equals(sign);
	}
}
