/*
 * Lets the user pick either a payment method or a shipping method, chosen by the type extra. For
 * PAY_TYPE the choices come straight from the pay_data string list in the launching intent. For
 * DISPATCH they are fetched from the shipping-list endpoint using the region ids of the passed
 * AddressModel, and they arrive through MyHandler and loadData. Both modes render name-and-arrow
 * rows with a SimpleAdapter, and a tap returns the choice to the caller and finishes.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.AddressModel;
import com.dormerex.fittingsquare.model.DispatchModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 配送方式以及支付方式界面
 */
@ContentView(R.layout.activity_address_choose)
public class PayDispatchChooseActivity extends Activity {
	@ViewInject(R.id.lv_address_choose)
	private ListView listView;
	private ArrayList<String> payList;
	private ArrayList<DispatchModel> dispatchList;
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	@ViewInject(R.id.back)
	private ImageView back;
	private ArrayList<HashMap<String, Object>> hashMaps;
	private SimpleAdapter adapter;
	private Intent mIntent;
	/**
	 * Read once in onCreate. It is 0 when absent, which matches neither mode, so the list then
	 * stays empty.
	 */
	private int type;
	/**
	 * Needed in DISPATCH mode, where its province, city and district ids are sent with the
	 * request.
	 */
	private AddressModel addr;
	/**
	 * These constants double as result codes, so the caller can tell from resultCode which kind of
	 * choice came back.
	 */
	public static final int PAY_TYPE = 1;// 支付方式
	public static final int DISPATCH = 2;// 配送方式
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup view = CommonUtils
				.getContentView(PayDispatchChooseActivity.this);
		CommonUtils.changeFonts(view, PayDispatchChooseActivity.this);
		// gson is set before init because in DISPATCH mode init starts the request whose reply is
		// parsed with it.
		gson = new Gson();
		mIntent = getIntent();
		type = mIntent.getIntExtra("type", 0);
		addr = (AddressModel) mIntent.getSerializableExtra("addr");
		init();
	}

	@OnClick({ R.id.back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		}
	}

	public void init() {
		back.setBackgroundResource(R.drawable.brower_back_disabled);
		if (type == PAY_TYPE) {
			titleAddr.setText("支付方式选择");
			payList = mIntent.getStringArrayListExtra("pay_data");
			hashMaps = new ArrayList<HashMap<String, Object>>();
			for (String s : payList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", s);
				// Every row shows the same arrow drawable; the map keys name and img are bound to
				// tv_name and iv_arrow_right.
				map.put("img", R.drawable.arrow_right);
				hashMaps.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, hashMaps,
					R.layout.activity_address_choose_item, new String[] {
							"name", "img" }, new int[] { R.id.tv_name,
							R.id.iv_arrow_right });
			listView.setAdapter(adapter);
		} else if (type == DISPATCH) {
			titleAddr.setText("配送方式选择");
			dispatchList = new ArrayList<DispatchModel>();
			hashMaps = new ArrayList<HashMap<String, Object>>();
			applyDataForCheckOrder();
		}
	}

	@OnItemClick(R.id.lv_address_choose)
	public void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (type == PAY_TYPE) {
			Intent intent = new Intent();
			// Payment returns only the row index, so the caller maps it back onto the pay_data
			// list it sent.
			intent.putExtra("position", position);
			setResult(PAY_TYPE, intent);
		} else if (type == DISPATCH) {
			Intent intent = new Intent();
			// Dispatch returns the model itself; dispatchList and the rows are built in the same
			// order, so the positions line up.
			intent.putExtra("dispatch_model", dispatchList.get(position));
			setResult(DISPATCH, intent);
		}
		// finish runs in every case, including when type matches neither mode and no result was
		// set.
		finish();
	}

	/* 读取配送列表 */
	public void applyDataForCheckOrder() {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		SharedPreferences sp = this.getSharedPreferences("userdata",
				Activity.MODE_PRIVATE);
		// uid defaults to 0 when nothing is stored.
		int uId = sp.getInt("uid", 0);
		params.add(new HttpParam("uid", uId));
		params.add(new HttpParam("province_id", addr.getProvince_id()));
		params.add(new HttpParam("city_id", addr.getCity_id()));
		params.add(new HttpParam("district_id", addr.getDistrict_id()));
		new HttpConnection(new MyHandler(this, "努力加载中，请稍等片刻..."))
				.send("https://backend.example/app/ship_list", MyRequestParams.getRequestParams(params));
	}

	public void loadData(ArrayList<DispatchModel> data) {
		dispatchList.clear();
		dispatchList.addAll(data);
		// Both lists are cleared and rebuilt together so that row positions keep matching
		// dispatchList indexes.
		hashMaps.clear();
		for (DispatchModel d : dispatchList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", d.getShip_name());
			map.put("img", R.drawable.arrow_right);
			hashMaps.add(map);
		}
		// A fresh adapter is set on every load instead of notifying the previous one.
		adapter = new SimpleAdapter(this, hashMaps,
				R.layout.activity_address_choose_item, new String[] { "name",
						"img" }, new int[] { R.id.tv_name,
						R.id.iv_arrow_right });
		listView.setAdapter(adapter);

	}

	class MyHandler extends AbstractHttpHandler<PayDispatchChooseActivity> {
		public MyHandler(PayDispatchChooseActivity activity, String waitingTip) {
			super(activity, waitingTip);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.e("return_info", jsonStr);
			// An empty reply leaves the list as it was.
			if (!StringUtils.isNull(jsonStr)) {
				ArrayList<DispatchModel> data = gson.fromJson(jsonStr,
						new TypeToken<ArrayList<DispatchModel>>() {
						}.getType());
				loadData(data);
			}
		}
	}
}
