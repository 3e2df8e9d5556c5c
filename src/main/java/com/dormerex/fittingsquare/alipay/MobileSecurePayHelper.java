/*
 * Answers whether the secure pay service can be used; the context is accepted but not kept, and
 * the answer needs no I/O.
 */
package com.dormerex.fittingsquare.alipay;

import android.content.Context;

/**
 * 检查安全支付服务是否可用
 */
public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	/**
	 * 安全支付服务（com.alipay.android.app.SecurePayService）随应用一起打包，总是可用
	 */
	public boolean detectMobile_sp() {
		return true;
	}
}
