/*
 * Shows the user's shopping cart and starts checkout. applyData empties the list and sends the
 * stored uid to the cart endpoint. The handler records the jiesuan flag and parses the reply into
 * a ShoppingBusGoods with the items and total, which loadData either shows or, when the cart is
 * empty, hides along with the totals and bottom buttons. The checkout button checks the stored
 * account state and jiesuan before opening BalanceBooks for a result, and any return from it
 * reloads the cart.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.fittingsquare.adapter.ShoppingAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.ShoppingGoods;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_shopping_bus)
public class ShoppingBusActivity extends Activity {

	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;

	@ViewInject(R.id.btn_goon_shopping)
	private Button goOnShoppingBtn; // 继续购物按钮
	@ViewInject(R.id.btn_msjs)
	private Button balanceBtn; // 结算按钮
	@ViewInject(R.id.ll_account)
	private LinearLayout accountLl;
	@ViewInject(R.id.tv_price_count)
	private TextView priceCountTv;
	@ViewInject(R.id.ll_downButton)
	private LinearLayout downBtnLl; // 下按钮
	@ViewInject(R.id.pull_refresh_shopping_listview)
	private ListView listView;
	private ShoppingAdapter adapter;
	private ArrayList<ShoppingGoods> shoppingGoods;
	@ViewInject(R.id.ll_parent)
	private LinearLayout parentLl;
	
	/**
	 * Request code for opening BalanceBooks; onActivityResult does not compare it, so every
	 * returning result reloads the cart.
	 */
	public static final int UPDATE_SHOPPING_BUS = 9006;
	private Gson gson;
	
	/**
	 * Checkout flag from the last cart reply; it is 0 before any reply, and optInt also yields 0
	 * when the key is absent. If the reply is not a JSON object, the previous value is kept.
	 */
	private int jiesuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
			ViewUtils.inject(this);
			ViewGroup root = CommonUtils.getContentView(ShoppingBusActivity.this);
			CommonUtils.changeFonts(root, this);
			
			gson = new Gson();
			// init must run before applyData, because applyData clears shoppingGoods and notifies
			// the adapter that init creates.
			init();
		applyData();
	}
	
	/**
	 * 初始化
	 */
	public void init() {
		titleAddr.setText("购物车");
		back.setBackgroundResource(R.drawable.brower_back_disabled);
		shoppingGoods = new ArrayList<ShoppingGoods>();
		adapter = new ShoppingAdapter(this, listView, shoppingGoods);
		listView.setAdapter(adapter);
	}

	@OnClick(R.id.back)
	public void onClick(View v) {
		onBackPressed();
	}

	/**
	 * listview点击事件
	 */
	@OnItemClick(R.id.pull_refresh_shopping_listview)
	public void onPullRefreshItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(ShoppingBusActivity.this,
				GoodsDetailActivity_0.class);
		// goods_id is held as a string and converted here; a non-numeric id throws
		// NumberFormatException.
		intent.putExtra("goods_id", Integer.parseInt(shoppingGoods.get(position)
				.getGoods_id()));
		intent.putExtra("name", shoppingGoods.get(position).getName());
		intent.putExtra("price", shoppingGoods.get(position).getPrice());
		startActivity(intent);
	}

	public void loadData(ShoppingBusGoods<ArrayList<ShoppingGoods>> busGoods) {
		if (busGoods != null && busGoods.getCart().size() > 0) {
			downBtnLl.setVisibility(View.VISIBLE);
			accountLl.setVisibility(View.VISIBLE);
			parentLl.setBackgroundResource(R.color.white);
			// The total is shown in the double's default string form, e.g. 128.5 becomes "128.5元".
			priceCountTv.setText(busGoods.getPrice_count()+"元");
			// Items are appended rather than replaced; applyData clears the list before each
			// request, so a reload does not duplicate rows.
			this.shoppingGoods.addAll(busGoods.getCart());
			adapter.notifyDataSetChanged();
		} else {
			// Empty or missing cart: rows are cleared, the totals and bottom buttons are hidden
			// and the background switches to the empty-state drawable.
			this.shoppingGoods.clear();
			adapter.notifyDataSetChanged();
			downBtnLl.setVisibility(View.GONE);
			accountLl.setVisibility(View.GONE);
			parentLl.setBackgroundResource(R.drawable.center_background);
		}
	}
	
	 public void  applyData(){
		 shoppingGoods.clear();
		 adapter.notifyDataSetChanged();
		MyHandler myHandler = new MyHandler(ShoppingBusActivity.this, "努力加载中，请稍等片刻...");
		HttpConnection httpConnection = new HttpConnection(myHandler);
		ArrayList<HttpParam> httpParams = new ArrayList<HttpParam>();
		SharedPreferences sp = getSharedPreferences("userdata", Context.MODE_PRIVATE);
		// uid falls back to 0 when no user data is stored, and that 0 is still sent.
		int uid = sp.getInt("uid", 0);
		httpParams.add(new HttpParam("uid", Integer.valueOf(uid)));
		httpConnection.send("https://fitting.example/app/shop_cart", MyRequestParams.getRequestParams(httpParams));
	}
	
	// 定义一个类继承HttpHandler
	class MyHandler extends AbstractHttpHandler<ShoppingBusActivity> {

		public MyHandler(ShoppingBusActivity context, String waitingMsg) {
			super(context, waitingMsg);
		}

		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.e("返回值", jsonStr);
			// A literal "null" body is treated like a missing body and shows the empty cart.
			if(jsonStr != null && !jsonStr.equals("null")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Read separately because ShoppingBusGoods has no jiesuan field; a parse failure
				// is only logged and the Gson parse below still runs.
				jiesuan = jsonObject.optInt("jiesuan");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ShoppingBusGoods<ArrayList<ShoppingGoods>> busGoods = gson.fromJson(jsonStr, new TypeToken<ShoppingBusGoods<ArrayList<ShoppingGoods>>>() {}.getType());
			loadData(busGoods);
			}else {
				loadData(null);
			}
		}
		
	}
	
	@OnClick(R.id.btn_goon_shopping)
	public void onClickGoOnShopping(View v) {
		this.onBackPressed();
	}
	
	@OnClick(R.id.btn_msjs)
	public void onClickBalance(View v) {
		SharedPreferences sp = getSharedPreferences("userdata", MODE_PRIVATE);
		// A userstates of 1 stops checkout with a toast; any other value, including the default 0,
		// goes on to the jiesuan check.
		if (sp.getInt("userstates", 0)==1) {
			Toast.makeText(getApplicationContext(), "抱歉，您的账号已经被拉入拉黑名单中，请联系试衣坊的客服人员。", Toast.LENGTH_SHORT).show();
			return;
	}
		// jiesuan 0 stops checkout with a message; any non-zero value opens BalanceBooks and waits
		// for its result.
		if (jiesuan==0) {
			Toast.makeText(getApplicationContext(), "抱歉，你的账号仅限购1件，请核对订单", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(ShoppingBusActivity.this, BalanceBooks.class);
			startActivityForResult(intent, UPDATE_SHOPPING_BUS);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request or result code is, including a cancelled checkout.
		applyData();
	}
	
	public void onBackShow(boolean show) {
		// GONE rather than INVISIBLE, so the hidden button gives up its space in the layout.
		back.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Gson target for the cart reply: cart holds the item list and price_count the total, and
	 * these names must match the JSON keys because no field annotations are used.
	 */
	class ShoppingBusGoods<T> implements Serializable {
		private T cart;
		private double price_count;
		
		public ShoppingBusGoods() {
			
		}
		
		public ShoppingBusGoods(T cart, double price_count) {
			super();
			this.cart = cart;
			this.price_count = price_count;
		}

		public T getCart() {
			return cart;
		}

		public void setCart(T cart) {
			this.cart = cart;
		}

		public double getPrice_count() {
			return price_count;
		}

		public void setPrice_count(double price_count) {
			this.price_count = price_count;
		}
		
	}
}
