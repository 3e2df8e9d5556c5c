/*
 * Lists the third level of categories under the one chosen in SearchSecondActivity and leads to
 * the goods list. onCreate prepares the list and adapter, takes cat_id and cat_name from the
 * intent, sets the title and requests the children of that id. The inner handler parses the reply
 * into Category objects and passes them to loadData, which swaps them into the list the adapter
 * already holds. A tap opens GoodsActivity as a category search for the chosen row.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.fittingsquare.adapter.CategoryAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.Category;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

@ContentView(R.layout.activity_search_third)
public class SearchThirdActivity extends Activity {

	@ViewInject(R.id.lv_third_category)
	private ListView thirdLv = null;// 三级分类列表

	private CategoryAdapter adapter = null;
	private ArrayList<Category> categoryList = null;
	
	private HttpUtils httpUtils = null;

	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	
	private int cat_id;
	private Gson gson = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before inject, which sets the content view; requesting a feature after content
		// is added is not allowed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		ViewUtils.inject(this);
		httpUtils = new HttpUtils();
		
		ViewGroup root = CommonUtils.getContentView(SearchThirdActivity.this);
		CommonUtils.changeFonts(root, this);
		
		gson = new Gson();
		// Must run after inject, because thirdLv is null before that, and before applyData, so the
		// adapter is ready when results arrive.
		initListView();

		// A missing extra gives 0, which is then sent to the server as the category id.
		cat_id = this.getIntent().getIntExtra("cat_id", 0);
		String cat_name = this.getIntent().getStringExtra("cat_name");

		titleAddr.setText(cat_name);
		back.setBackgroundResource(R.drawable.brower_back_disabled);
		applyData();
		
	}
	
	@OnClick(R.id.back)
	public void onClick(View v) {
		onBackPressed();
	}

	/**
	 * 初始化三级listview适配器
	 */
	public void initListView() {
		// This list object is shared with the adapter; loadData refills it in place so that
		// notifyDataSetChanged reflects the new rows.
		categoryList = new ArrayList<Category>();
		adapter = new CategoryAdapter(SearchThirdActivity.this, categoryList);
		thirdLv.setAdapter(adapter);
	}

	/**
	 * listview item点击事件
	 */
	@OnItemClick(R.id.lv_third_category)
	public void onListViewClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(SearchThirdActivity.this, GoodsActivity.class);
		// Type 1 marks a category search, paired with cat_id; SearchActivity uses type 0 with a
		// keyword instead.
		intent.putExtra("type", 1);
		intent.putExtra("cat_id", categoryList.get(position).getCat_id());
		intent.putExtra("cat_name", categoryList.get(position).getCat_name());
		
		startActivity(intent);
	}

	public void loadData(ArrayList<Category> categoryLists) {
		// A null or empty result leaves the current rows on screen instead of clearing them.
		if (categoryLists != null && categoryLists.size() > 0) {
			categoryList.clear();
			categoryList.addAll(categoryLists);
			adapter.notifyDataSetChanged();
		}
	}

	public void applyData() {
		MyHandler myHandler = new MyHandler(SearchThirdActivity.this, "努力加载中，请稍等片刻...");
		HttpConnection httpConnection = new HttpConnection(myHandler);
		ArrayList<HttpParam> httpParams = new ArrayList<HttpParam>();
		// cat_id is boxed and sent as the only request parameter to the same category endpoint
		// used by the other levels.
		httpParams.add(new HttpParam("cat_id", Integer.valueOf(cat_id)));
		httpConnection.send("https://fitting.example/app/category", MyRequestParams.getRequestParams(httpParams));
	}

	// 定义一个类继承HttpHandler
	class MyHandler extends AbstractHttpHandler<SearchThirdActivity> {

		public MyHandler(SearchThirdActivity context, String waitingMsg) {
			super(context, waitingMsg);
		}

		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			System.out.println(jsonStr);
			// Depends on the gson field set in onCreate; the reply must be a JSON array of
			// Category objects.
			ArrayList<Category> categories = gson.fromJson(jsonStr, new TypeToken<ArrayList<Category>>() {}.getType());
			loadData(categories);
		}
		
	}

}
