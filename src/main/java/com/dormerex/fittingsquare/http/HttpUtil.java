/*
 * Sends requests with shared static parameters. Callers call clear(), add pairs with
 * setHttpRequestParam, then call httpConnect, which POSTs the JSON object as the single body field
 * "jsonstr". It reports the raw body, or the error text, together with an HttpCode value to
 * HttpInterface. jsonParams is set back to null after each response, so clear() must come before
 * the next setHttpRequestParam or httpConnect. All callers share the static fields, so overlapping
 * requests share one parameter object and one isShow flag.
 */
package com.dormerex.fittingsquare.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dormerex.fittingsquare.listener.HttpInterface;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	private static JSONObject jsonParams = null;
	private static HttpUtils httpUtils = null;
	private static boolean isShow;

	public static void clear() {
		jsonParams = new JSONObject();
	}

	public static void setHttpRequestParam(String key, String value) {
		try {
			jsonParams.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public static void httpConnect(Context context, final String url, boolean isshow,final HttpInterface helpInterface) {
		// Stored statically and read in onStart, so a later call can change whether an earlier
		// request shows its dialog.
		isShow = isshow;
		ArrayList<NameValuePair> nlist = new ArrayList<NameValuePair>();
		// After clear() and setHttpRequestParam("id", "5"), the body is jsonstr={"id":"5"}.
		BasicNameValuePair nameValuePair = new BasicNameValuePair("jsonstr", jsonParams.toString());
		nlist.add(nameValuePair);
		Log.e("参数", nlist.toString());
		// 封装参数到对象中
		final RequestParams params = new RequestParams();
		params.addBodyParameter(nlist);
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("数据加载中...");
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (isShow) {
					dialog.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the callback receives error.toString() rather than a response body.
				helpInterface.postResult(error.toString(), HttpCode.FAILURE);
				Log.e("异常", msg);
				// Reset after every response, which is why clear() is needed before reuse.
				jsonParams = null;
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				helpInterface.postResult(responseInfo.result, HttpCode.SUCCESS);
				jsonParams = null;
				dialog.dismiss();
			}
		});
	}

}
