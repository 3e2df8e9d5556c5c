/*
 * Builds the order text for the bundled secure pay service and has that service sign it.
 * getOrderInfo joins the fixed partner and seller values, a fresh trade number and the caller's
 * subject, body and price as quoted pairs. getSignType gives the RSA pair, and sign passes content
 * straight on.
 */
package com.dormerex.fittingsquare.alipay;

import com.alipay.android.app.SecurePayService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 生成订单信息并签名
 */
public class AlixPayHelper {

	private static final String PARTNER = "PARTNER_ID_PLACEHOLDER";
	private static final String SELLER = "SELLER_ID_PLACEHOLDER";

	/**
	 * 订单信息，格式为 key="value"&key="value"
	 */
	public String getOrderInfo(String subject, String body, String price) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(getOutTradeNo()).append("\"");
		// subject, body and price go in as given, with no escaping; a null argument appears as the
		// text null.
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		return sb.toString();
	}

	/**
	 * 商户订单号：时间加随机数
	 */
	private String getOutTradeNo() {
		// The year is not part of the number. For example, 14:07:09 on 5 March gives 0305140709,
		// and the random part 42 makes 030514070942.
		String time = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
		// The random part has no zero padding, so a trade number is 11 to 15 digits long.
		return time + new Random().nextInt(100000);
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 签名由安全支付服务完成
	 */
	public String sign(String signType, String content) {
		return SecurePayService.sign(signType, content);
	}
}
