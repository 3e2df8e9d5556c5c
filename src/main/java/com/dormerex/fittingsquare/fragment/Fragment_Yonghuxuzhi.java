/*
 * Shows a notice page whose HTML comes from the server. onCreateView injects the WebView, enables
 * JavaScript, zoom and UTF-8 on it, and posts a request whose JSON reply's "content" field is
 * loaded as HTML. The menu icon and title are looked up in onViewCreated and wired in
 * onActivityCreated, and a menu click calls activity.scrollView(). onCreateView runs before both
 * of those, so init and applyData touch only the WebView.
 */
package com.dormerex.fittingsquare.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.MainActivity;
import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Yonghuxuzhi extends Fragment implements View.OnClickListener {
	private MainActivity activity;
	private View view;
	// 侧拉菜单
	private ImageView menuImageView;
	private TextView titleTextView;
	// 布局
	@ViewInject(R.id.wv_web)
	private WebView web;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_about, null);
		context = inflater.getContext();
		// Must run before init(), because webSettingComment dereferences web, which is only set
		// through the @ViewInject annotation.
		ViewUtils.inject(this, view);
		CommonUtils.changeFonts((ViewGroup) view, getActivity());
		init();
		applyData();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		menuImageView = (ImageView) view.findViewById(R.id.img_menu_fragment);
		titleTextView = (TextView) view.findViewById(R.id.tv_menu_title);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity is assigned in the same call that registers the click listener, so onClick
		// never sees it unset.
		activity = ((MainActivity) getActivity());
		menuImageView.setOnClickListener(this);
		titleTextView.setText("用户须知");

	}

	public void init() {
		webSettingComment();
	}

	@Override
	public void onClick(View v) {
		activity.scrollView();
	}

	// WebView 设置
	public void webSettingComment() {
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		web.requestFocus();
	}

	public void applyData() {
		// The inflater's context is cast to MainActivity, so this fragment only works inside
		// MainActivity; the non-blank waiting message makes the handler create a progress dialog
		// that it shows on REQUEST_START.
		HttpConnection httpConnection = new HttpConnection(new MyHandler((MainActivity) context, "努力加载中，请稍等片刻..."));
		// Null params sends the POST without body parameters.
		httpConnection.send("https://app-server.example/app/about_us", null);
	}

	class MyHandler extends AbstractHttpHandler<MainActivity> {

		public MyHandler(MainActivity activity, String waitingMsg) {
			super(activity, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			// The superclass call dismisses the progress dialog before any parsing.
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			// A blank reply is ignored and leaves the WebView empty; a reply without a "content"
			// key loads no text instead of throwing, because optString is used.
			if (StringUtils.isNotBlank(jsonStr)) {
				try {
					JSONObject aboutus = new JSONObject(jsonStr);
					String content = aboutus.optString("content");
					// The base URL and history URL are null, and the content string is rendered as
					// UTF-8 HTML.
					web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		}
	}

}
