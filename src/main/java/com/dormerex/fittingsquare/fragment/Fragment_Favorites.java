/*
 * Lists the current user's favorite goods in a pull-to-refresh grid and opens a goods detail
 * screen when one is tapped. onCreateView injects views, builds the adapter over collectList,
 * creates the Gson parser, and then posts the uid read from the "userdata" preferences to the
 * my_favorite endpoint. MyHandler parses the reply as a JSON array of CollectModel and passes it
 * to loadData, which swaps the list contents and refreshes the adapter. collectList is the shared
 * state: the adapter shows it and the click handler indexes it by grid position.
 */
package com.dormerex.fittingsquare.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.GoodsDetailActivity_0;
import com.dormerex.fittingsquare.MainActivity;
import com.dormerex.fittingsquare.R;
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

public class Fragment_Favorites extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<GridView> {

	private MainActivity activity;
	private View view;
	private Context context;

	@ViewInject(R.id.gv_goods)
	private PullToRefreshGridView pullToRefreshGridView;
	private GridView goodsGv;

	private ImageView menuImageView;
	private TextView titleTextView;
	private boolean isEdit = false;

	/**
	 * Created once in init and afterwards only changed in place, so the click handler always reads
	 * the same list object that was given to the adapter.
	 */
	private ArrayList<CollectModel> collectList;
	@ViewInject(R.id.img_search)
	private ImageView searchIv;

	private MyCollectAdapter adapter;

	private Gson gson;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_favorite, null);

		context = inflater.getContext();

		// Assigns pullToRefreshGridView and searchIv through @ViewInject and binds onGridViewClick
		// via @OnItemClick. init depends on both fields, so it has to run after this call.
		ViewUtils.inject(this, view);

		CommonUtils.changeFonts((ViewGroup) view, getActivity());

		init();

		// Must be set before applyData, because MyHandler.onSucceed uses gson when the reply
		// arrives.
		gson = new Gson();

		applyData();

		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		menuImageView = (ImageView) view.findViewById(R.id.img_menu_fragment);
		titleTextView = (TextView) view.findViewById(R.id.tv_menu_title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();
		titleTextView.setText("我的收藏");
	}

	public void init() {
		searchIv.setVisibility(View.GONE);
		// The grid inside the pull-to-refresh wrapper is the view that holds the adapter and
		// receives item clicks.
		goodsGv = pullToRefreshGridView.getRefreshableView();

		pullToRefreshGridView.setOnRefreshListener(this);

		collectList = new ArrayList<CollectModel>();

		adapter = new MyCollectAdapter(context, goodsGv, collectList);

		goodsGv.setAdapter(adapter);
	}

	public void applyData() {
		ArrayList<HttpParam> list = new ArrayList<HttpParam>();

		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		// Falls back to 0 when no uid has been stored, and 0 is then sent as the uid.
		int uid = sp.getInt("uid", 0);

		list.add(new HttpParam("uid", uid));

		new HttpConnection(new MyHandler((MainActivity) context,
				"努力加载中，请稍等片刻...")).send("https://api.example/app/my_favorite",
				MyRequestParams.getRequestParams(list));
	}

	/**
	 * position indexes collectList directly, so this relies on the adapter showing that list in
	 * the same order.
	 */
	@OnItemClick(R.id.gv_goods)
	public void onGridViewClick(AdapterView<?> parentView, View view,
			int position, long id) {

		Intent intent = new Intent(context, GoodsDetailActivity_0.class);

		intent.putExtra("goods_id", collectList.get(position).getGoods_id());
		intent.putExtra("price", collectList.get(position).getPrice());
		intent.putExtra("name", collectList.get(position).getName());

		startActivity(intent);
	}

	public void loadData(ArrayList<CollectModel> tempList) {
		for (CollectModel temp : tempList) {
			System.out.println("-----" + temp.getFav_id());
		}

		// Clearing and refilling, instead of assigning a new list, keeps collectList the same
		// object that was passed to the adapter. notifyDataSetChanged then redraws the grid.
		collectList.clear();
		collectList.addAll(tempList);
		adapter.notifyDataSetChanged();
	}

	class MyHandler extends AbstractHttpHandler<MainActivity> {

		public MyHandler(MainActivity activity, String waitingMsg) {
			super(activity, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);

			Log.i("return_info", jsonStr);

			if (!StringUtils.isNull(jsonStr)) {// 泛型解析 解析json
				ArrayList<CollectModel> tempList;
				TypeToken<ArrayList<CollectModel>> typeToken = new TypeToken<ArrayList<CollectModel>>() {
				};

				// The reply must be a top-level JSON array whose objects map onto CollectModel
				// fields. A JSON object here makes Gson throw JsonSyntaxException, which is not
				// caught.
				tempList = gson.fromJson(jsonStr, typeToken.getType());

				loadData(tempList);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

	}

}
