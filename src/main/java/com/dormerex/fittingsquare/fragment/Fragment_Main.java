/*
 * Home screen: fetches the homepage JSON, shows its new-products list in a ListView, and lets the
 * user open a product or long-press it to add it to favorites. initView wires the header buttons
 * and list listeners; request sends the homepage call, and post builds a NewGoodsAdapter over
 * HomePageModel.getNewProducts. Both list listeners read the list field, which post sets. The
 * ListView has no adapter until then, so no item can be clicked before the data exists. collect
 * posts uid and goods_id to the favorite endpoint, and postCollect maps the reply's status to a
 * tip message.
 */
package com.dormerex.fittingsquare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.fittingsquare.GoodsDetailActivity_0;
import com.dormerex.fittingsquare.MainActivity;
import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.SearchActivity;
import com.dormerex.fittingsquare.adapter.NewGoodsAdapter;
import com.dormerex.fittingsquare.http.HttpCode;
import com.dormerex.fittingsquare.http.HttpUtil;
import com.dormerex.fittingsquare.listener.HttpInterface;
import com.dormerex.fittingsquare.model.Goods;
import com.dormerex.fittingsquare.model.HomePageModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Main extends Fragment implements View.OnClickListener {
	private static final String TAG = "Fragment_Main";
	private ListView listView;
	private ImageView menuImageView;
	private ImageView searchImageView;
	private ImageView personalImageView;
	private MainActivity activity;
	private TextView titleTextView;
	
	private NewGoodsAdapter adapter;
	private View view;
	/**
	 * Null until post runs, and replaced as a whole on each successful homepage reply.
	 */
	private List<Goods> list;
	private HomePageModel model;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, null);

		CommonUtils.changeFonts((ViewGroup) view, getActivity());

		initView();
		request();

		return view;

	}

	public void initView() {
		menuImageView = (ImageView) view.findViewById(R.id.img_menu_fragment);
		searchImageView = (ImageView) view.findViewById(R.id.img_search);
		titleTextView = (TextView) view.findViewById(R.id.tv_menu_title);

		listView = (ListView) view.findViewById(R.id.listview_main);

		searchImageView.setVisibility(View.VISIBLE);
		menuImageView.setVisibility(View.VISIBLE);
		searchImageView.setOnClickListener(this);
		// getActivity is non-null here because onCreateView runs only while the fragment is
		// attached.
		activity = (MainActivity) getActivity();
		menuImageView.setOnClickListener(this);
		titleTextView.setText("");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, GoodsDetailActivity_0.class);

				Log.e(TAG, list.get(position).getGoods_id() + "");

				intent.putExtra("goods_id", list.get(position).getGoods_id());
				intent.putExtra("price", list.get(position).getPrice());
				intent.putExtra("name", list.get(position).getGoods_name());

				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {// 长按收藏
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				collect(list.get(position).getGoods_id());
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the detail screen.
				return true;
			}
		});
	}

	private void request() {

		// HttpUtil is used only through static calls, so clear runs on that shared state before
		// every request this fragment sends.
		HttpUtil.clear();

		HttpUtil.httpConnect(getActivity(), "https://api.example/app/homepage", true, new HttpInterface() {

			@Override
			public void postResult(String result, int resultCode) {
				Log.e(TAG, resultCode + "");
				switch (resultCode) {
				case HttpCode.SUCCESS:

					post(result);

					break;
				// A failed homepage request leaves the list without an adapter and shows no
				// message.
				case HttpCode.FAILURE:

					break;

				default:
					break;
				}
			}
		});

	}

	private void post(String result) {

		// Each successful reply creates a new adapter instead of updating the old one, so list and
		// adapter always refer to the same data.
		model = HomePageModel.jsonFrom(result);
		list = model.getNewProducts();

		Log.e(TAG, "list size:" + list.size());
		adapter = new NewGoodsAdapter(activity, list, this);

		listView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id: the menu icon hands control to
		// MainActivity.scrollView, and the search icon starts SearchActivity.
		switch (v.getId()) {
		case R.id.img_menu_fragment:
			activity.scrollView();
			break;
		case R.id.img_search:
			Intent intent = new Intent(activity, SearchActivity.class);

			activity.startActivity(intent);
			break;
		default:
			break;

		}
	}
	
	public void collect(int goods_id){
		HttpUtil.clear();
		
		// Order matters on the static HttpUtil: clear first, then set both parameters, then
		// connect. The uid comes from the "userdata" preferences, defaults to 0, and is sent as a
		// string like goods_id.
		HttpUtil.setHttpRequestParam("uid", activity.getSharedPreferences("userdata", Activity.MODE_PRIVATE).getInt("uid",0)+"");
		HttpUtil.setHttpRequestParam("goods_id", goods_id+"");
		
		HttpUtil.httpConnect(activity, "https://api.example/app/favorite", true, new HttpInterface() {
			
			@Override
			public void postResult(String result, int resultCode) {
				switch (resultCode) {
				case HttpCode.FAILURE:
					DialogUtils.showTipMessage(activity, "");
					break;

				case HttpCode.SUCCESS:
					postCollect(result);
					break;

				default:
					break;
				}
				
			}
		});
	}

	protected void postCollect(String result) {
		try {
			JSONObject jobject= new JSONObject(result);
			
			// getInt throws JSONException when "status" is missing or not numeric; that is caught
			// below and no tip is shown.
			int status = jobject.getInt("status");
	
			// Status 0 shows an unknown-error tip, 1 a success tip and 2 an already-favorited tip.
			// Any other value shows nothing.
			switch (status) {
			case 0:
				DialogUtils.showTipMessage(activity, "未知错误");
				break;
			case 1:
				DialogUtils.showTipMessage(activity, "收藏成功");
				break;
			case 2:
				DialogUtils.showTipMessage(activity, "已经被收藏");
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
