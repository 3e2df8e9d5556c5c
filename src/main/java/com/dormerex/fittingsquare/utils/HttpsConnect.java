/*
 * Sends POST requests whose body is one form field named jsonstr, holding the JSON built up
 * through setParam, and hands the raw response text to a HttpHelpInterface. The parameters live in
 * one static JSONObject shared by all callers, so a request is made by calling clear, then
 * setParam for each key, then one send method; nothing resets the object after a send. The three
 * send methods differ only in feedback: httpConnect shows a progress dialog and error tips,
 * httpConnectWithoutDialog shows only error tips, and httpConnectQuietly shows nothing. In every
 * variant the interface is called only on success.
 */
package com.dormerex.fittingsquare.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dormerex.fittingsquare.listener.HttpHelpInterface;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class HttpsConnect {
	/**
	 * Read by every send method at the moment it builds its body, so keys left from an earlier
	 * request are sent again unless clear ran first.
	 */
	static JSONObject jsonParams=new JSONObject();
	/**
	 * A key set twice keeps only its last value, since JSONObject.put overwrites it. A
	 * JSONException is printed and swallowed, so that key is simply absent from the next request.
	 */
	public  static void  setParam(String key,String value){
		try {
			
			jsonParams.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void clear(){
		jsonParams=new JSONObject();
	}
	public  static void httpConnect(String url , final HttpHelpInterface helpInterface,final Context context){
		try {
			RequestParams eParams = new RequestParams();
			List<NameValuePair> eParamList = new ArrayList<NameValuePair>();
			// The whole parameter object is serialized here into a single field, so setParam calls
			// made after this line do not change this request.
			BasicNameValuePair nameValuePair = new BasicNameValuePair("jsonstr",jsonParams.toString());
			eParamList.add(nameValuePair);
			eParams.addBodyParameter(eParamList);
			HttpUtils dataUtils = new HttpUtils();
			dataUtils.send(HttpRequest.HttpMethod.POST,
					url, eParams, new RequestCallBack<String>() {
						// Created in onStart and dismissed in onFailure or onSuccess, so both of
						// those rely on onStart having run first on this callback.
						private ProgressDialog dialog;
						@Override
						public void onStart() {
							super.onStart();
							// The last two arguments make the dialog determinate and cancelable by
							// the user.
							dialog = ProgressDialog.show(context, "提示", "正在加载中", false,true);
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.dismiss();
							DialogUtils.showTipMessage(context, "服务器无法处理请求");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.dismiss();
							helpInterface.postResult(responseInfo.result);
							Log.e("11111111111111111", "0000000000");
						}
					});
		} catch (Exception e) {
			// Only exceptions thrown while building or starting the request reach this block; each
			// known type maps to its own tip, and anything else gets the generic server message.
			if (e instanceof SocketTimeoutException) {
				DialogUtils.showTipMessage(context, "超时,请稍后重试");
			} else if (e instanceof JsonSyntaxException) {
				DialogUtils.showTipMessage(context, "Unparable strings.");
			} else if (e instanceof XmlPullParserException) {
				DialogUtils.showTipMessage(context, "Data pull error.");
			} else {
				DialogUtils.showTipMessage(context, "服务器无法处理请求");
			}
		}
	}
	public  static void httpConnectQuietly(String url , final HttpHelpInterface helpInterface){
		try {
			List<NameValuePair> eParamList = new ArrayList<NameValuePair>();
			BasicNameValuePair nameValuePair = new BasicNameValuePair("jsonstr",jsonParams.toString());
			eParamList.add(nameValuePair);
			RequestParams eParams = new RequestParams();
			eParams.addBodyParameter(eParamList);
			HttpUtils dataUtils = new HttpUtils();
			dataUtils.send(HttpRequest.HttpMethod.POST,
					url, eParams, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							helpInterface.postResult(responseInfo.result);
						}
					});
		} catch (Exception e) {
			
		}
	}
	public  static void httpConnectWithoutDialog(String url , final HttpHelpInterface helpInterface,final Context context){
		try {
			RequestParams eParams = new RequestParams();
			List<NameValuePair> eParamList = new ArrayList<NameValuePair>();
			BasicNameValuePair nameValuePair = new BasicNameValuePair("jsonstr",jsonParams.toString());
			eParamList.add(nameValuePair);
			eParams.addBodyParameter(eParamList);
			HttpUtils dataUtils = new HttpUtils();
			dataUtils.send(HttpRequest.HttpMethod.POST,
					url, eParams, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// Same tip as httpConnect's failure path, but with no dialog to
							// dismiss.
							DialogUtils.showTipMessage(context, "服务器无法处理请求");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							helpInterface.postResult(responseInfo.result);
						}
					});
		} catch (Exception e) {
			if (e instanceof SocketTimeoutException) {
				DialogUtils.showTipMessage(context, "超时,请稍后重试");
			} else if (e instanceof JsonSyntaxException) {
				DialogUtils.showTipMessage(context, "Unparable strings.");
			} else if (e instanceof XmlPullParserException) {
				DialogUtils.showTipMessage(context, "Data pull error.");
			} else {
				DialogUtils.showTipMessage(context, "服务器无法处理请求");
			}
		}
	}
	
}
