/*
 * Starts a new background thread for each pay call, so the caller's thread never blocks on
 * SecurePayService.pay. The result reaches callback later, on that Handler's looper. The returned
 * true only means the thread was started.
 */
package com.dormerex.fittingsquare.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.SecurePayService;

/**
 * 把订单交给安全支付服务，结果以 Message{what, obj=结果字符串} 发给调用者的Handler
 */
public class MobileSecurePayer {

	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat, Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = SecurePayService.pay(strOrderInfo);
				Message msg = new Message();
				msg.what = myWhat;
				msg.obj = result;
				callback.sendMessage(msg);
			}
		}).start();
		return true;
	}
}
