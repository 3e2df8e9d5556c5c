/*
 * Packs a list of HttpParam into one JSON object sent as the body field "jsonstr", the same format
 * HttpUtil uses. For a list of name/a and page/2, the body is one jsonstr field holding both keys.
 * A repeated name keeps only its last value, because put replaces the earlier entry. On a
 * JSONException it returns the params without that body field.
 */
package com.dormerex.fittingsquare.http;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRequestParams {
	public static RequestParams getRequestParams(List<HttpParam> params) {
		RequestParams requestParams = new RequestParams();
		try {
			JSONObject json = new JSONObject();
			for (HttpParam httpParam : params) {
				json.put(httpParam.getParamName(), httpParam.getParamValue());
			}

			ArrayList<NameValuePair> nlist = new ArrayList<NameValuePair>();
			BasicNameValuePair nameValuePair = new BasicNameValuePair("jsonstr", json.toString());
			System.out.println("参数：" + nameValuePair.getName() + "----" + nameValuePair.getValue());
			nlist.add(nameValuePair);
			Log.e("参数", nlist.toString());
			requestParams.addBodyParameter(nlist);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestParams;
	}
}
