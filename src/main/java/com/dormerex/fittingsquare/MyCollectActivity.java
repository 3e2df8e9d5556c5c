/*
 * Shows the signed-in user's saved favourites in a pull-to-refresh grid. onCreate injects the
 * views, then init wires the grid to an adapter over collectList, and applyData posts the stored
 * uid to the favourites endpoint. The reply reaches MyHandler, which parses it with the shared
 * Gson into CollectModel objects and hands them to loadData to refill collectList. The edit button
 * toggles isEdit and the adapter's edit views. Tapping a cell opens the goods detail screen for
 * the model at that position.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.adapter.MyCollectAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.CollectModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

@ContentView(R.layout.activity_mycollet)
public class MyCollectActivity extends Activity implements
		OnRefreshListener2<GridView> {
	@ViewInject(R.id.gv_goods)
	private PullToRefreshGridView pullToRefreshGridView;
	private GridView goodsGv;
	private MyCollectAdapter adapter;
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;// 标题栏
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.setting)
	private ImageView setting;
	private ArrayList<CollectModel> collectList;
	private Gson gson;
	/**
	 * Tracks whether the adapter is in edit mode; it starts false so that it matches the edit icon
	 * that init shows.
	 */
	private boolean isEdit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup view = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(view, this);
		init();
		// gson must be set before applyData sends the request, because MyHandler.onSucceed parses
		// the reply with this field.
		gson = new Gson();
		applyData();

	}

	public void init() {
		titleAddr.setText("我的收藏");
		back.setBackgroundResource(R.drawable.brower_back_disabled);
		setting.setBackgroundResource(R.drawable.btn_edit);
		// The pull-to-refresh wrapper hosts the real GridView; the adapter and item clicks work on
		// that inner view.
		goodsGv = pullToRefreshGridView.getRefreshableView();
		pullToRefreshGridView.setOnRefreshListener(this);
		collectList = new ArrayList<CollectModel>();
		// The adapter receives collectList itself, and loadData later refills this same instance
		// instead of replacing the field.
		adapter = new MyCollectAdapter(this,goodsGv,collectList);
		goodsGv.setAdapter(adapter);
	}

	@OnClick({R.id.back,R.id.setting})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.setting:
			// Each tap flips the mode: from false it shows the adapter's edit views and the finish
			// icon, and from true it hides them and restores the edit icon.
			if(isEdit){
				adapter.setViewVisible(false);
				setting.setBackgroundResource(R.drawable.btn_edit);
				isEdit = false;
			}else{
				adapter.setViewVisible(true);
				setting.setBackgroundResource(R.drawable.btn_finish);
				isEdit = true;
			}
		default:
			break;
		}
	}
	public void applyData(){
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		SharedPreferences sp=this
				.getSharedPreferences("userdata", MODE_PRIVATE);
		// Falls back to uid 0 when no uid has been stored under userdata.
		int myUid=sp.getInt("uid", 0);
		params.add(new HttpParam("uid", myUid));
		new HttpConnection(new MyHandler(this, "努力加载中，请稍等片刻..."))
				.send("https://backend.example/app/my_favorite", MyRequestParams.getRequestParams(params));
	}
	/**
	 * 跳到商品详情界面
	 */
	@OnItemClick(R.id.gv_goods)
	public void onGridViewClick(AdapterView<?> parentView, View view,
			int position, long id) {
		Intent intent = new Intent(this, GoodsDetailActivity_0.class);
		// position is used directly as an index into collectList, so the grid cells must stay in
		// list order.
		intent.putExtra("goods_id", collectList.get(position).getGoods_id());
		intent.putExtra("price", collectList.get(position).getPrice());
		intent.putExtra("name", collectList.get(position).getName());
		startActivity(intent);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
	}
	public void loadData(ArrayList<CollectModel> data){
		for (CollectModel collectModel : data) {
			
			System.out.println("-----"+collectModel.getFav_id());
		}
		// Clearing before adding means a second response replaces the earlier entries rather than
		// appending to them.
		collectList.clear();
		collectList.addAll(data);
		adapter.notifyDataSetChanged();
	}
	class MyHandler extends AbstractHttpHandler<MyCollectActivity> {
		public MyHandler(MyCollectActivity activity, String waitingTip) {
			super(activity, waitingTip);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			// An empty reply skips parsing and leaves the current list untouched.
			if (!StringUtils.isNull(jsonStr)) {
				ArrayList<CollectModel> data = gson.fromJson(jsonStr,
						new TypeToken<ArrayList<CollectModel>>() {
						}.getType());
				loadData(data);
			}
		}
	}
}
