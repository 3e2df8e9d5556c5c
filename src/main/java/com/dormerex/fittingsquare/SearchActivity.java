/*
 * Shows the top-level product categories and starts a search. onCreate injects the views, restyles
 * the fonts and requests the category list with no parameters. The inner handler parses the reply
 * into Category objects and passes them to loadData, which binds them to the list. Tapping a row
 * opens SearchSecondActivity with that row's id and name, and the search button opens
 * GoodsActivity with the typed keyword.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dormerex.fittingsquare.adapter.CategoryAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.model.Category;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

@ContentView(R.layout.activity_search)
public class SearchActivity extends Activity {
	
	@ViewInject(R.id.title_top_bar)
	private EditText searchEt;
	@ViewInject(R.id.lv_category)
	private ListView categoryLv;
	private ArrayList<Category> categoryList = new ArrayList<Category>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the layout from the class annotation and fills the annotated fields and click
		// bindings; searchEt and categoryLv stay null until this has run.
		ViewUtils.inject(this);
		ViewGroup root = CommonUtils.getContentView(SearchActivity.this);
		CommonUtils.changeFonts(root, this);
		applyData();
	}
	
	public void initView() {
	}
	
	/**
	 * 一级目录点击事件
	 */
	@OnItemClick(R.id.lv_category)
	public void onListViewClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(SearchActivity.this, SearchSecondActivity.class);
		// position can index categoryList directly because the adapter was built over this same
		// list.
		intent.putExtra("cat_id", categoryList.get(position).getCat_id());
		intent.putExtra("cat_name", categoryList.get(position).getCat_name());
		startActivity(intent);
	}
	
	/**
	 * 搜索按钮点击事件
	 */
	@OnClick(R.id.setting)
	public void setSearchClick(View v) {
		Intent intent = new Intent(SearchActivity.this, GoodsActivity.class);
		// Type 0 marks a keyword search here, whereas SearchThirdActivity sends type 1 together
		// with a cat_id.
		intent.putExtra("type", 0);
		intent.putExtra("keyword", searchEt.getText().toString().trim());
		// A blank keyword still starts a search with an empty keyword, but the cat_name title
		// falls back to the fixed "查询全部" label.
		intent.putExtra("cat_name", searchEt.getText().toString().trim().equals("")?"查询全部":searchEt.getText().toString().trim());
		
		startActivity(intent);
	}

	public void loadData(ArrayList<Category> categoryLists) {
		// A null reply leaves the list as it was; otherwise the new categories are appended, and
		// each call sets a new adapter over the list.
		if (categoryLists != null) categoryList.addAll(categoryLists);
		categoryLv.setAdapter(new CategoryAdapter(this, categoryList));
	}
	
	public void applyData() {
		MyHandler myHandler = new MyHandler(SearchActivity.this, "努力加载中，请稍等片刻...");
		HttpConnection httpConnection = new HttpConnection(myHandler);
		httpConnection.send("https://fitting.example/app/category", null);
	}

	// 定义一个类继承HttpHandler
	class MyHandler extends AbstractHttpHandler<SearchActivity> {

		public MyHandler(SearchActivity context, String waitingMsg) {
			super(context, waitingMsg);
		}

		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			System.out.println(jsonStr);
			// The body is read as a JSON array of Category objects; loadData accepts a null
			// result.
			loadData(new Gson().<ArrayList<Category>>fromJson(jsonStr, new TypeToken<ArrayList<Category>>() {}.getType()));
		}
		
	}

}
