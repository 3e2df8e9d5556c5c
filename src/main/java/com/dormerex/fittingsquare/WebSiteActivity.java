/*
 * Shows the help page or the about page, chosen by the "type" extra (0 for help, any other value
 * for about). The chosen address returns JSON, not a page: applyData fetches it, and MyHandler
 * takes the "content" field and puts its HTML into the WebView. The view client, button states and
 * download logging are set up the same way as in the tracking page; home fetches the JSON again,
 * while back, forward and refresh act on the WebView itself.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_website)
public class WebSiteActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.imgview_browser_home)
	private ImageView mHome;
	@ViewInject(R.id.imgview_browser_back)
	private ImageView mBack;
	@ViewInject(R.id.imgview_browser_forward)
	private ImageView mForward;
	@ViewInject(R.id.imgview_browser_refresh)
	private ImageView mRefresh;

	@ViewInject(R.id.webview_progressbar)
	private ProgressBar mViewProgress;
	@ViewInject(R.id.wv_web)
	private WebView web;
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	@ViewInject(R.id.back)
	private ImageView back;
	
	/**
	 * Intent value, 0 when absent; WEB_URL picks help and any other number picks about.
	 */
	private int	type = 0;
	/**
	 * JSON address of the current page; home re-sends it through applyData.
	 */
	private String url;
	
	private final String fTag = "GoodDetailsCanshuDescrip";
	
	public static final int WEB_URL = 0;
	public static final int WEB_DATA = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup v = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(v, this);
		type = getIntent().getIntExtra("type", 0);
		// init starts the request before initWebview sets the client and settings; the HTML only
		// goes into the view when the response reaches MyHandler.
		init();
		initWebview();
	}

	public void init() {
		if (type == WEB_URL) {
			titleAddr.setText("帮助");
			url = "https://shop.example/app/help";
		} else {
			titleAddr.setText("关于试衣坊");
			url = "https://shop.example/app/about_us";
			
		}
		// Fetched with no request parameters; only the address differs between help and about.
		applyData(url);
		// The top-bar back is given a disabled-looking image, though it still calls onBackPressed.
		back.setBackgroundResource(R.drawable.brower_back_disabled);
	}

	@OnClick(R.id.back)
	public void onBackClick(View view) {
		onBackPressed();
	}

	public void initWebview() {
		webSettingComment();
		// Links in the loaded HTML open in this same WebView, which adds entries to its history.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.removeAllViews();
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mViewProgress.setVisibility(View.VISIBLE);
				mForward.setEnabled(view.canGoForward());
				mBack.setEnabled(view.canGoBack());
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mViewProgress.setVisibility(View.GONE);
				mForward.setEnabled(view.canGoForward());
				mBack.setEnabled(view.canGoBack());
			}
		});

		// Downloads are only logged; nothing is saved.
		web.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Log.v(fTag, "onDownloadStart  ============= url = " + url);
			}
		});
	}

	/**
	 * 设置设置
	 */
	@SuppressWarnings("deprecation")
	public void webSettingOne() {
		WebSettings wSet = web.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wSet.setBuiltInZoomControls(true);
		wSet.setDefaultTextEncodingName("UTF-8");
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	/**
	 * 评论
	 */
	public void webSettingComment() {
		// Only JavaScript, zoom and UTF-8 text encoding are set; the page keeps WebView's default
		// layout and scaling.
		WebSettings wSet = web.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setDefaultTextEncodingName("utf-8");
		web.requestFocus();// 触摸焦点起作用

	}

	/**
	 * 浏览器按钮监听
	 */
	@OnClick({ R.id.imgview_browser_home, R.id.imgview_browser_back,
			R.id.imgview_browser_forward, R.id.imgview_browser_refresh })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgview_browser_home:
			if (url != null) {
				applyData(url); // url is the JSON call that gives the page, not the page
			}
			break;
		case R.id.imgview_browser_back:
			web.goBack();
			break;
		case R.id.imgview_browser_forward:
			web.goForward();
			break;
		case R.id.imgview_browser_refresh:
			web.reload();
			break;

		default:
			break;
		}

	}

	/**
	 * Each call sends a new request with its own MyHandler, which shows the waiting message during
	 * the load.
	 */
	public void applyData(String url) {
		new HttpConnection(new MyHandler(WebSiteActivity.this, "努力加载中，请稍等片刻...")).send(url, null);
	}

	class MyHandler extends AbstractHttpHandler<WebSiteActivity> {

		public MyHandler(WebSiteActivity activity, String waitingMsg) {
			super(activity, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			// A blank body leaves the page currently shown as it is.
			if (StringUtils.isNotBlank(jsonStr)) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					// optString gives an empty string when "content" is missing, so the view is
					// cleared rather than an exception being thrown.
					String content = json.optString("content");
					// A null base URL means relative links and images in the HTML have no address
					// to resolve against.
					web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
