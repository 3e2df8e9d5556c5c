/*
 * Runs one POST request under ConnectManager. send stores the URL and params and queues this
 * object. When the manager starts it on a worker thread, run posts REQUEST_START and xUtils sends
 * the request. The callback frees the slot with didComplete, then posts REQUEST_SUCCESS with the
 * body or REQUEST_ERROR with the exception to the given Handler.
 */
package com.dormerex.fittingsquare.http;

import android.os.Handler;
import android.os.Message;

import com.dormerex.fittingsquare.utils.StaticUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpConnection implements Runnable {
	private HttpUtils httpUtils;
	private String url;
	private RequestParams params;
	private final Handler myHandler;

	public HttpConnection(Handler myhandler) {
		this.myHandler = myhandler;
		httpUtils = new HttpUtils();
	}

	/**
	 * url and params are set before queueing because run reads them later on another thread.
	 */
	public void send(String url, RequestParams params) {
		this.url = url;
		this.params = params;
		ConnectManager.getInstance().push(this);
	}

	@Override
	public void run() {
		try {
			this.myHandler.sendMessage(Message.obtain(myHandler, StaticUtils.REQUEST_START));
			sendRequest();
		} catch (Exception e) {
			this.myHandler.sendMessage(Message.obtain(myHandler, StaticUtils.REQUEST_ERROR, e));
			ConnectManager.getInstance().didComplete(this);
		}
	}

	public void sendRequest() {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The slot is freed before the result is posted, so the next queued request can
				// start first.
				ConnectManager.getInstance().didComplete(HttpConnection.this);
				myHandler.sendMessage(Message.obtain(myHandler, StaticUtils.REQUEST_ERROR, error));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ConnectManager.getInstance().didComplete(HttpConnection.this);
				myHandler.sendMessage(Message.obtain(myHandler, StaticUtils.REQUEST_SUCCESS, responseInfo.result));
			}
		});

	}
}
