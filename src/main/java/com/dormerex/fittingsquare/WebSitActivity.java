/*
 * Shows a tracking page in a WebView with a small browser bar. The "type" and "postid" extras are
 * joined into one query URL, which is loaded once in onCreate after the client and settings are in
 * place. The WebViewClient keeps link clicks inside the view and updates the progress bar and the
 * back and forward buttons on every page start and finish.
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

import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_websit)
public class WebSitActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Bar buttons found with findViewById instead of injection; initWebview gives all four this
	 * activity as click listener.
	 */
	private ImageView mHome;
	private ImageView mBack;
	private ImageView mForward;
	private ImageView mRefresh;

	@ViewInject(R.id.webview_progressbar)
	private ProgressBar mViewProgress;
	@ViewInject(R.id.wv_web)
	private WebView 	web;
	@ViewInject(R.id.title_top_bar)
	private TextView	titleAddr;
	@ViewInject(R.id.back)
	private ImageView	back;
	
	/**
	 * Starting page, set once in onCreate and loaded again by the home button.
	 */
	private String url;
	
	private String postid;
	private String type;
	
	private final String fTag = "GoodDetailsCanshuDescrip";
	
	public static final int GOOD_DESCRIP	= 0;
	public static final int GOOD_CANSHU	= 1;
	public static final int URL_WEB_INFO	= 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before ViewUtils.inject, which sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		ViewUtils.inject(this);
		ViewGroup v = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(v, this);
		postid = getIntent().getStringExtra("postid");
		type = getIntent().getStringExtra("type");
		initWebview();
		webSettingComment();		
		// Both extras are joined as given; a missing extra becomes the text "null" in the query.
		url = "http://m.kuaidi100.com/index_all.html?type="+type+"&postid="+postid;
		web.loadUrl(url);
	}
	
	public void initWebview() {
		titleAddr.setText("物流信息");
		mHome = (ImageView) findViewById(R.id.imgview_browser_home);
		mBack = (ImageView) findViewById(R.id.imgview_browser_back);
		mForward = (ImageView) findViewById(R.id.imgview_browser_forward);
		mRefresh = (ImageView) findViewById(R.id.imgview_browser_refresh);
		mHome.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mForward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		// Installed before loadUrl, so the first page already gets the progress and button
		// updates.
		web.setWebViewClient(new WebViewClient(){    
	        @Override    
	        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	        	// Loading in the same view and returning true keeps links out of an external
	        	// browser.
	        	view.removeAllViews();
	        	view.loadUrl(url);
	            return true;    
	        }
	        
	        @Override    
	        public void onPageStarted(WebView view, String url, Bitmap favicon) { 
	        	mViewProgress.setVisibility(View.VISIBLE); 
	            // Buttons follow the WebView history, so back is off on the first page.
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
		
		// Download requests are only logged and never started.
		web.setDownloadListener(new DownloadListener() {
	        @Override
	        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	            Log.v(fTag, "onDownloadStart  ============= url = " + url);
	        }
		}); 
	}
	
	@OnClick(R.id.back)
	public void onBackClick(View view) {
		// The top-bar back finishes the activity; going back through pages is the bar's back
		// button.
		onBackPressed();
	}
	
	/**
	 * 设置设置
	 */
	@SuppressWarnings("deprecation")
	public void webSettingOne(){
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
	@SuppressWarnings("deprecation")
	public void webSettingComment(){
		// Wide viewport with overview mode fits the page to the screen width, and zoom lets the
		// user enlarge it.
		WebSettings wSet = web.getSettings(); 
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setDefaultZoom(WebSettings.ZoomDensity.FAR); 
		wSet.setDefaultTextEncodingName("utf-8");
		wSet.setBuiltInZoomControls(true);  
		wSet.setJavaScriptCanOpenWindowsAutomatically(true);
		wSet.setLoadWithOverviewMode(true); //是否使用预览模式加载界面
		wSet.setBlockNetworkImage(false);
		wSet.setUseWideViewPort(true);//设置此属性，可任意比例缩放 
		web.requestFocus();//触摸焦点起作用
		
	}

	/**
	 * 浏览器按钮监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgview_browser_home:
			// Home loads the starting URL again instead of walking the history.
			if(url != null){
				web.loadUrl(url);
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
}
