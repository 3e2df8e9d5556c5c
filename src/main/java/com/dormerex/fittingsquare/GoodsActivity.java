/*
 * Shows a pull-to-refresh grid of goods chosen by type, which the launching intent sets: 1 loads a
 * category, anything else runs a keyword search, and a filter result later sets it to 2.
 * applyDataForCategoryGoods builds parameters by type, adds lastdownid for paging and sends them
 * to methodName. MyHandler parses the reply as a JSON array of Goods, which loadData appends.
 * Pull-down clears the grid and restarts from id 0. Pull-up continues from the last goods_id.
 * Returning from GoodsFilterActivity switches to filter mode and reloads.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.fittingsquare.adapter.GoodsAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.Goods;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

@ContentView(R.layout.activity_goods)
public class GoodsActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<GridView> {

	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.gv_goods)
    private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * The grid inside the pull-to-refresh wrapper, taken in initView; the adapter and item clicks
	 * work on it.
	 */
	private GridView goodsGv;
	private Gson gson;

	private GoodsAdapter adapter;// 商品列表适配器
 	private ArrayList<Goods> goodsList;
 	
 	private int cat_id;
 	private String cat_name;
 	private String keyword="";
 	/**
 	 * 1 means category, 0 means keyword search (also the default when the extra is missing), and 2
 	 * means filter results.
 	 */
 	private int type;
 	private String methodName ="";
 	/**
 	 * Null until a filter result arrives; type 2 reads it, so onActivityResult sets it before
 	 * setting type to 2.
 	 */
 	private Intent filterIntent = null; 	//筛选后的intent
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注意：requestWindowFeature必须在setContentView之前设置，
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With @ContentView this sets the layout, which is why the window feature is requested
		// first.
		ViewUtils.inject(this);
		ViewGroup root = CommonUtils.getContentView(this);
		//修改字体
		CommonUtils.changeFonts(root, this);
		gson = new Gson();
		initView();
		initData();
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		goodsGv = pullToRefreshGridView.getRefreshableView();
		pullToRefreshGridView.setOnRefreshListener(this);// 刷新监听

		goodsList = new ArrayList<Goods>();
		adapter = new GoodsAdapter(this, goodsList);
		goodsGv.setAdapter(adapter);// 将适配器与视图绑定
	}

	/**
	 * 初始化数据 申请服务器数据
	 */
	public void initData() {
		Intent intent = getIntent();
		// Any type other than 1 uses the keyword search, and keyword is whatever the intent
		// carries.
		type = intent.getIntExtra("type", 0);
		if(type==1){
			cat_id = intent.getIntExtra("cat_id", 0);
			methodName = "https://shop.example/app/cat_goods";
		}else{
			keyword = intent.getStringExtra("keyword");
			methodName = "https://shop.example/app/search";
		}
		cat_name = intent.getStringExtra("cat_name");
		titleAddr.setText(cat_name);

		back.setBackgroundResource(R.drawable.brower_back_disabled);
		// 申请数据
		applyDataForCategoryGoods(0);
	}

	// 表格项点击监听事件
	@OnItemClick(R.id.gv_goods)
	public void onGridViewItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GoodsDetailActivity_0.class);
		// The position indexes goodsList directly, because the adapter shows that list in the same
		// order.
		intent.putExtra("goods_id", goodsList.get(position).getGoods_id());
		startActivity(intent);
	}

	/*
	 * 上下拉刷新GridView的两个监听方法
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		System.out.println("update");
		// loadData only appends, so clearing here makes the reload replace the grid instead of
		// duplicating it.
		goodsList.clear();
		adapter.notifyDataSetChanged();
		applyDataForCategoryGoods(0);
		// Completion is signalled right after sending, not when the reply arrives, so the
		// indicator hides before the data lands.
		pullToRefreshGridView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		System.out.println("more");
		// Example: if the grid ends with goods_id 57, the request sends lastdownid=57; an empty
		// grid sends 0, the same as a first load.
		applyDataForCategoryGoods(goodsList.isEmpty() ? 0 : goodsList.get(goodsList.size() - 1).getGoods_id());
		pullToRefreshGridView.onRefreshComplete();
	}

	/**
	 * 申请相应类别的商品数据
	 */
	public void applyDataForCategoryGoods(int lastDownId) {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		if(type==1){
			params.add(new HttpParam("cat_id", cat_id));
		}else if(type==0){
			params.add(new HttpParam("keyword", keyword));
		}else if(type==2){
			// Filter mode reads every criterion from filterIntent, defaulting ids to 0, and
			// replaces methodName on each call, so the value set in onActivityResult is never the
			// one sent.
			params.add(new HttpParam("cat_id", filterIntent.getIntExtra("cat_id", 0)));
			params.add(new HttpParam("brand_id", filterIntent.getIntExtra("brand_id", 0)));
			params.add(new HttpParam("price_id", filterIntent.getIntExtra("price_id", 0)));
			params.add(new HttpParam("prop", filterIntent.getStringExtra("prop")));
			methodName = "https://shop.example/app/search_filter";
		}
		// Always sent; 0 requests the first page, and otherwise it carries the id after which the
		// server should continue.
		params.add(new HttpParam("lastdownid", lastDownId));
		new HttpConnection(new MyHandler(this, "努力加载中，请稍等片刻...")).send(methodName, MyRequestParams.getRequestParams(params));
	}

	/**
	 * 请求服务器数据的回调类
	 */
	class MyHandler extends AbstractHttpHandler<GoodsActivity> {

		public MyHandler(GoodsActivity activity, String waitingMsg) {
			super(activity, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			// 成功的话
			if (!StringUtils.isNull(jsonStr)) {
				ArrayList<Goods> data = gson.fromJson(jsonStr, new TypeToken<ArrayList<Goods>>() {}.getType());

				loadData(data);
			}
		}
	}

	/**
	 * 加载数据到列表
	 */
	public void loadData(ArrayList<Goods> data) {
		// An empty page leaves the grid unchanged and shows a toast, which is how the end of
		// paging appears to the user.
		if (data.size() > 0) {// 说明请求数据成功
			goodsList.addAll(data);// 将数据加载到商品列表中去
			adapter.notifyDataSetChanged();// 通知adapter改变
		} else {// 说明没有更多数据了
			Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick({R.id.back, R.id.setting})
	public void onClick(View v) {
		if (v.getId() == R.id.setting) {// 顶栏右侧图标：打开筛选
			// The filter screen gets the current cat_id and request code 0; any other click falls
			// through to going back.
			startActivityForResult(new Intent(this, GoodsFilterActivity.class).putExtra("cat_id", cat_id), 0);
			return;
		}
			onBackPressed();
	}
	
	/**
	 * 如果筛选条件通过 再次申请数据
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled filter screen or one with no data leaves the mode and the grid unchanged.
		if(resultCode==RESULT_OK&&data!=null){
			//注意：若根据筛选条件重新获取数据则表示点击了左侧筛选条件，所以不用确认type==1
			filterIntent = data;//重点设置这个来区分是否进行了筛选
				type = 2;
				methodName = "https://shop.example/app/search";
			goodsList.clear();
			adapter.notifyDataSetChanged();
			// Reloads from the first page using the filter criteria now held in filterIntent.
			applyDataForCategoryGoods(0);
		}
	}
}
