/*
 * Shows the refund-management page. On creation it reads the stored uid, posts it to the tui_liu
 * endpoint, and renders the HTML string from the first element of the returned JSON array inside a
 * WebView. The title and fonts are set first, then init starts the request. The reply arrives
 * through an HttpInterface callback, and only a 200 code leads to any page load.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormerex.fittingsquare.http.HttpUtil;
import com.dormerex.fittingsquare.listener.HttpInterface;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货管理
 */
@ContentView(R.layout.activity_refund_manger)
public class RefundManagerActivity extends Activity {
	
	private static final String TAG = "RefundManagerActivity";
	
	@ViewInject(R.id.title_top_bar)
	private TextView titleTextView;
	@ViewInject(R.id.webview)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before any field is used, since titleTextView and webView stay null
		// until ViewUtils.inject fills them from the layout named in @ContentView.
		ViewUtils.inject(this);
		
		ViewGroup container = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(container, this); //引用字体
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		titleTextView.setText("退货管理");
		
		request();
	}
	
	/**
	 * 请求数据
	 */
	private void request() {
		SharedPreferences sp = getSharedPreferences("userdata", Context.MODE_PRIVATE);
		// A missing uid reads as 0 and is still sent, as the string "0".
		int uid = sp.getInt("uid", 0);
		
		// HttpUtil is driven through static calls, so the order here is clear, then set
		// parameters, then connect, the same as on the other screens.
		HttpUtil.clear();
		HttpUtil.setHttpRequestParam("uid", uid + "");
		HttpUtil.httpConnect(this, "https://shop-api.example/app/tui_liu", true, new HttpInterface() {

			@Override
			public void postResult(String result, int resultCode) {
				
				Log.e(TAG, result);
				
				switch (resultCode) {
				case 200:
					try {
						JSONArray jsonArray = new JSONArray(result);
						
						// Only element 0 is read, so an array with no elements throws
						// JSONException here and the page stays blank.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						
						webView.getSettings().setJavaScriptEnabled(true);  
				        webView.getSettings().setLoadWithOverviewMode(true);
				        webView.getSettings().setUseWideViewPort(true);
				        
				        // A null base URL leaves relative links in the HTML without a base. When
				        // "content" is missing, optString gives an empty page instead of throwing.
				        webView.loadDataWithBaseURL(null, jsonObject.optString("content"), "text/html", "utf-8", null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					break;

				default:
					break;
				}
			}
		});
	}

	@OnClick(R.id.back)
	public void OnBtnClick(View view) {
		onBackPressed();

	}
	
}
