/*
 * Shows one shop item, fetched by the goodId intent extra, and lets the user pick a specification,
 * set a quantity, add the item to the cart or mark it as a favorite. Every server call goes
 * through HttpsConnect with a callback that passes the JSON reply to handleResult along with an
 * action flag, and that flag decides how the reply is parsed. The detail reply fills the page and
 * sets good, which the dialog, favorite and cart handlers then read. The spec dialog asks for the
 * spec list, and each complete selection asks the server for price, stock and product_id. Those
 * values, together with num, decide whether the add-to-cart request is sent.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.fittingsquare.listener.HttpHelpInterface;
import com.dormerex.fittingsquare.model.DetailGoods;
import com.dormerex.fittingsquare.model.KeySection;
import com.dormerex.fittingsquare.model.Product;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DateUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.utils.HttpsConnect;
import com.dormerex.fittingsquare.view.FlowRadioGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品明细
 * 
 */
@ContentView(R.layout.activity_goods_detail)
public class GoodsDetailActivity extends Activity {
	@ViewInject(R.id.rl_product_choose)
	private RelativeLayout product_choose;
	@ViewInject(R.id.rl_base_info)
	private RelativeLayout baseInfoRl;
	@ViewInject(R.id.tv_price)
	private TextView priceTv;
	@ViewInject(R.id.btn_add2bus)
	private Button add2Bus;
	@ViewInject(R.id.btn_goon_shopping)
	private Button goOnShopping;
	@ViewInject(R.id.iv_collect)
	private ImageView collectIv;
	@ViewInject(R.id.iv_gouwuche)
	private ImageView shoppingBusIv;
	@ViewInject(R.id.tv_good_code)
	private TextView goodCodeTv;
	@ViewInject(R.id.tv_good_name)
	private TextView goodNameTv;
	@ViewInject(R.id.tv_show_product)
	private TextView showProductTv;
	@ViewInject(R.id.tv_cx_price_title)
	private TextView cxPriceTitleTv;
	@ViewInject(R.id.tv_cx_price)
	private TextView cxPriceTv;
	@ViewInject(R.id.tv_cycle_num)
	private TextView cycleNumTv; // 循环数量
	@ViewInject(R.id.ll_cycle)
	private LinearLayout cycleLl; // 周期ll

	/**
	 * These point into the spec dialog and are reassigned each time onProductChooseClick builds a
	 * new one. handleResult writes to them for PRODUCT_CLICK_ACTION replies, and that request is
	 * only started from a button inside the dialog.
	 */
	TextView priceDialogTv;
	TextView storeTv;
	EditText numberEt;
	TextView choseTv;
	LinearLayout productLl;
	
	private TextView title;

	private Dialog dialog;

	private Gson gson;

	private LayoutInflater inflater;

	/**
	 * Maps each spec row index, which is also the id of that row's FlowRadioGroup, to the chosen
	 * value. Null means the row has no choice yet, so containsValue(null) is the "selection
	 * incomplete" test.
	 */
	private HashMap<Integer, KeySection> choseProducts;

	List<KeySection> keySections;

	/**
	 * Set only by loadData. The click handlers dereference it, so they depend on the detail reply
	 * having arrived.
	 */
	private DetailGoods good;

	private int goodId;

	/**
	 * These flags travel through each request callback into handleResult and pick the parsing
	 * branch. COLLECT_ADD_ACTION is the one passed for the add-cart reply.
	 */
	public static final int GOODS_DETAIL_ACTION = 0; // 商品详细的action

	public static final int COLLECT_ADD_ACTION = 1; // 收藏添加的action

	public static final int PRODUCT_ACTION = 2; // 商品规格的action

	public static final int PRODUCT_CLICK_ACTION = 3; // 商品规格单击的action

	/**
	 * Price used after a spec choice. It is set from good.getPrice() on every detail load, and a
	 * spec-click reply overwrites it only when good.getSpec() is 0.
	 */
	private double price;

	private Thread timeThread = null;
	public boolean timeFlag = true;
	private boolean isExit = false;
	int gallerypisition = 0;

	public static List<String> mAdvers = new ArrayList<String>();

	/**
	 * store, product_id and num decide what onAdd2BusClick accepts. All three go back to 0 after
	 * every add-cart reply.
	 */
	private int store = 0;

	private int product_id = 0;

	private int num = 0;

	/**
	 * Space-joined spec values of the current selection, rebuilt in applyForUpdateProduct. An
	 * empty value means nothing has been chosen yet, and the OK handler then omits the "已选" part.
	 */
	private String chooseValue = "";

	private ArrayList<View> dots;

	private int positon = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化view
		ViewUtils.inject(this);
		ViewGroup root = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(root, this);

		gson = new Gson();
		inflater = LayoutInflater.from(this);
		// goodId defaults to 0 when the extra is missing, and that 0 is still sent as goods_id in
		// every request.
		goodId = getIntent().getIntExtra("goodId", 0);
		choseProducts = new HashMap<Integer, KeySection>();
		// Only the detail request starts here. Until its reply sets good, the dialog, favorite and
		// cart handlers have no item to read.
		applyDataForGoodDetail(GOODS_DETAIL_ACTION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		timeFlag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 赋值数据
	 * 
	 * @param good
	 */
	public void loadData(DetailGoods good) {
		this.good = good;

		goodCodeTv.setText(good.getBn());

		goodNameTv.setText(good.getName());
		// The cycle row is shown only when getCart() is positive. Nothing here hides it again, so
		// it relies on the layout's initial visibility.
		if (good.getCart() > 0) {
			cycleLl.setVisibility(View.VISIBLE);
			cycleNumTv.setText(good.getCart()+"");
		}

		// 当前时间在促销期间
		if (DateUtils.stringToTime(good.getCx_start_time()) < System
				.currentTimeMillis()
				&& System.currentTimeMillis() < DateUtils.stringToTime(good
						.getCx_end_time()) && good.getCuxiao() == 1) {
			// Reached only while start < now < end, both strict, and getCuxiao() is 1. For
			// example, a current time exactly equal to the end time counts as inactive. The same
			// test appears in the dialog and in the add-cart request, so keep all three in step.
			cxPriceTitleTv.setVisibility(View.VISIBLE);
			cxPriceTv.setVisibility(View.VISIBLE);
			cxPriceTv.setText("￥" + good.getCx_price() + "元");
			priceTv.setTextColor(this.getResources().getColor(R.color.gray));
			priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		}

		// Every detail load resets price to the base price, undoing any earlier spec-click
		// override.
		price = good.getPrice();
		priceTv.setText("￥" + price + "元");

	}

	/**
	 * 申请商品规格
	 * 
	 * @param flag
	 */
	public void applyForProduct(final int flag) {
		// Each request clears HttpsConnect first, then stages its own parameters.
		HttpsConnect.clear();
		HttpsConnect.setParam("goods_id", "" + goodId);
		Log.e("goodId", goodId + "");
		HttpsConnect.httpConnect("https://shop.example/app/shop_spec",
				new HttpHelpInterface() {
					@Override
					public void postResult(String jsonStr) {
						Log.e("fanhuizhi",jsonStr);
						handleResult(flag, jsonStr);
					}
				}, this);
	}

	/**
	 * 申请更新商品规格
	 * 
	 * @param flag
	 */
	public void applyForUpdateProduct(final int flag) {
		// Joins the chosen spec keys with commas. For example, keys A and B build ",A,B", and
		// substring(1) sends "A,B". This is only called when every row holds a non-null choice, so
		// the loop runs at least once and there is always a leading comma to drop. Order follows
		// the HashMap's iteration.
		String specValue = "";
		chooseValue = "";
		for (KeySection value : choseProducts.values()) {
			specValue += "," + value.getSpec_key();
			chooseValue += " " + value.getSpec_value();
		}
		HttpsConnect.clear();
		HttpsConnect.setParam("goods_id", "" + goodId);
		HttpsConnect.setParam("spec_value", specValue.substring(1));
		HttpsConnect.httpConnect("https://shop.example/app/spec_click",
				new HttpHelpInterface() {
					@Override
					public void postResult(String jsonStr) {
						handleResult(flag, jsonStr);
					}
				}, this);
	}

	/**
	 * 加载规格
	 * 
	 * @param products
	 */
	public void loadProduct(ArrayList<Product> products) {
		// Each Product becomes one row. The row index i becomes both the radio group id and the
		// map key, and put(i, null) clears any earlier choice for that row when the dialog is
		// rebuilt.
		for (int i = 0; i < products.size(); i++) {
			Product product = products.get(i);
			View view = inflater.inflate(
					R.layout.activity_good_detail_product_item, null);
			view.setBackgroundResource(R.color.white);
			TextView attrTitle = (TextView) view
					.findViewById(R.id.tv_product_title);
			attrTitle.setText(product.getSpec_name());
			final FlowRadioGroup radioGroup = (FlowRadioGroup) view
					.findViewById(R.id.frg_products);
			radioGroup.setId(i);
			choseProducts.put(i, null);

			final List<KeySection> propertyList = product.getKeysection();
			for (int j = 0; j < propertyList.size(); j++) {
				final int current = j;
				final TextView button = new TextView(this);
				// Each option is capped at the screen width minus 100 px and at three lines, with
				// an ellipsis at the end.
				button.setMaxWidth(BitmapCommonUtils.getScreenSize(this)
						.getWidth() - 100);
				button.setMaxLines(3);
				button.setGravity(Gravity.CENTER);
				button.setEllipsize(TextUtils.TruncateAt.END);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 2, 5, 0);
				button.setLayoutParams(params);
				// The id j equals the child's index in radioGroup. The listener relies on this to
				// tell which child to leave highlighted.
				button.setId(j);
				button.setText(propertyList.get(j).getSpec_value());
				button.setBackgroundResource(R.drawable.icon_select01);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The choice is recorded before the completeness check, so the click that
						// fills the last empty row sends the spec-click request. The clicked
						// option then gets the hover background, and every other option in the
						// same row reverts. For example, with three options, tapping index 1
						// resets children 0 and 2.
						choseProducts.put(radioGroup.getId(),
								propertyList.get(current));
						if (!choseProducts.containsValue(null)) // 请求服务器 更新规格；
						{
							applyForUpdateProduct(PRODUCT_CLICK_ACTION);
						}
						v.setBackgroundResource(R.drawable.icon_select01_hover);
						for (int jj = 0; jj < radioGroup.getChildCount(); jj++) {
							if (jj != v.getId()) {
								radioGroup.getChildAt(jj).setBackgroundResource(
										R.drawable.icon_select01);
							}
						}

					}
				});
				radioGroup.addView(button);
			}
			productLl.addView(view);
			// A 3 px separator follows each row.
			View lineView = new View(GoodsDetailActivity.this);
			lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					3));
			productLl.addView(lineView);
		}
	}

	/**
	 * 对返回的数据进行置位处理
	 * 
	 * @param flag
	 *            识别码 判断是详细还是规格
	 * @param jsonStr
	 *            返回的结果的json字符串
	 */
	public void handleResult(int flag, String jsonStr) {
		// Each branch skips an empty reply, and unknown flags do nothing. The local good shadows
		// the field until loadData stores it.
		if (GOODS_DETAIL_ACTION == flag && !"".equals(jsonStr)) {
			Log.e("11111111111",jsonStr);
			DetailGoods good = gson.fromJson(jsonStr, DetailGoods.class);
			// 通过返回的json字符串解析 调用loadData(good) 进行赋值
			loadData(good);
		} else if (COLLECT_ADD_ACTION == flag && !"".equals(jsonStr)) {

			try {
				JSONObject object = new JSONObject(jsonStr);
				int status = object.getInt("status");
				String message = object.getString("message");
				DialogUtils.showTipMessage(this, message); // 加入购物车信息
				// 同时商品的规格初始化
				num = 0;
				product_id = 0;
				store = 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (PRODUCT_ACTION == flag && !"".equals(jsonStr)) {

			ArrayList<Product> products = gson.fromJson(jsonStr,
					new TypeToken<ArrayList<Product>>() {
					}.getType());
			loadProduct(products); // 加载商品 更新界面
		} else if (PRODUCT_CLICK_ACTION == flag && !"".equals(jsonStr)) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				// Only when spec is 0 does the reply's price replace price; otherwise the base
				// price from loadData is shown. The new store bounds both the + button and the OK
				// check, and product_id becomes the value sent with the cart request.
				if (good.getSpec()==0){ //如果商品中的 SPEC 等于 0 的时候 取返回的价格。
					price = object.getDouble("price");
				}

				priceDialogTv.setText(price + "元");
				store = object.getInt("store");
				storeTv.setText("(库存" + store + "件)");
				product_id = object.getInt("product_id");
				choseTv.setText(chooseValue);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 加载商品详细信息
	 * 
	 * @param flag
	 *            识别码 判断是详细还是规格
	 */
	public void applyDataForGoodDetail(final int flag) {
		// The uid comes from "uids" and is 0 when nothing is stored.
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences("userinfo", -1);
		HttpsConnect.clear();
		HttpsConnect.setParam("goods_id", +goodId + "");
		HttpsConnect.setParam("uid",
				sharedPreferences.getInt("uids", 0) + "");
		HttpsConnect.httpConnect("https://shop.example/app/shop_detail",
				new HttpHelpInterface() {
					@Override
					public void postResult(String jsonStr) {
						Log.e("flag",flag+"");
						handleResult(flag, jsonStr);
					}
				}, this);

	}

	// 选择规格
	@OnClick(R.id.rl_product_choose)
	public void onProductChooseClick(View v) {
		// The spec request is sent before the dialog is built. Its PRODUCT_ACTION reply fills
		// productLl, which is assigned further down.
		applyForProduct(PRODUCT_ACTION);
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.activity_dialog_content);
		// 获取Dialog布局
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 获取屏幕信息
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The dialog width is the display width minus 16 px.
		lp.width = display.getWidth() - 16;// 设置宽度
		dialogWindow.setAttributes(lp);
		// 初始化dialog

		TextView nameTv = (TextView) dialog.findViewById(R.id.tv_good_name);
		nameTv.setText(good.getName());

		TextView cxPriceTitleTv = (TextView) dialog
				.findViewById(R.id.tv_cx_price_title);
		TextView cxPrice = (TextView) dialog.findViewById(R.id.tv_cx_price);
		priceDialogTv = (TextView) dialog.findViewById(R.id.tv_price);

		if (DateUtils.stringToTime(good.getCx_start_time()) < System
				.currentTimeMillis()
				&& System.currentTimeMillis() < DateUtils.stringToTime(good
						.getCx_end_time()) && good.getCuxiao() == 1) {
			cxPriceTitleTv.setVisibility(View.VISIBLE);
			cxPrice.setVisibility(View.VISIBLE);
			cxPrice.setText("￥" + good.getCx_price() + "元");
		}

		// The dialog always opens showing good.getPrice(), even if price was overridden by an
		// earlier spec choice.
		priceDialogTv.setText(good.getPrice() + "元");

		choseTv = (TextView) dialog.findViewById(R.id.tv_chose);
		productLl = (LinearLayout) dialog.findViewById(R.id.ll_product);

		numberEt = (EditText) dialog.findViewById(R.id.et_num_show);
		ImageView sub = (ImageView) dialog.findViewById(R.id.iv_sub_num);
		sub.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Decreases only above 1, so the minus button never goes below 1, and an empty
				// field is left unchanged.
				if (!TextUtils.isEmpty(numberEt.getText()) && Integer.parseInt(numberEt.getText().toString()) > 1) {
					numberEt.setText((Integer.parseInt(numberEt.getText()
							.toString()) - 1) + "");
				}
			}
		});
		ImageView add = (ImageView) dialog.findViewById(R.id.iv_add_num);
		storeTv = (TextView) dialog.findViewById(R.id.tv_store); //（库存几件）
		// Each time the dialog opens, store resets to the item's total stock until a spec-click
		// reply narrows it.
		store = good.getStore();
		storeTv.setText("(库存" + store + "件)");

		add.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Increases only when store is nonzero and the result stays within store. For
				// example, with store 5 and the field at 5, nothing changes.
				if (store!=0 && !TextUtils.isEmpty(numberEt.getText())){ // 有库存且已填数量时增加数量
					if (Integer.parseInt(numberEt.getText().toString()) + 1 <= store) {
						numberEt.setText((Integer.parseInt(numberEt.getText()
								.toString()) + 1) + "");
					}
				}
			}
		});

		Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The checks run in order: every spec row chosen, a quantity entered, and that
				// quantity no more than store. With no spec rows the map is empty and the first
				// check passes. On success, num is committed and the main price shows price.
				if (choseProducts.containsValue(null)) {
					DialogUtils.showTipMessage(GoodsDetailActivity.this, "请求选择规格");

				} else if (TextUtils.isEmpty(numberEt.getText())) {
					DialogUtils.showTipMessage(GoodsDetailActivity.this, "请输入数量");

				} else if (Integer.parseInt(numberEt.getText().toString()) > store) {
					DialogUtils.showTipMessage(GoodsDetailActivity.this, "库存不足");

				} else {
					num = Integer.parseInt(numberEt.getText().toString());

					priceTv.setText("￥"+price + "元");
					showProductTv.setText("数量:" + num + "  " + (chooseValue.equals("") ? "" : "已选:" + chooseValue));

					dialog.dismiss();
				}
			}
		});
		ImageView closeBtn = (ImageView) dialog.findViewById(R.id.iv_close);
		closeBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	// 收藏的点击事件
	@OnClick(R.id.iv_collect)
	public void onCollectClick(View v) {
		// A uids value of 0 means nobody is logged in. A getFavorite() of 2 is treated as already
		// favorited.
		int uids = getApplicationContext()
				.getSharedPreferences("userinfo", -1).getInt("uids", 0);
		if (uids == 0) {
			DialogUtils.showTipMessage(this, "您还没有登陆");
		} else if (good.getFavorite() == 2) {
			DialogUtils.showTipMessage(this, "此商品已收藏");
		} else {
			HttpsConnect.clear();
			HttpsConnect.setParam("goods_id", goodId + "");
			HttpsConnect.setParam("uid", uids + "");
			// The favorite reply is only logged. good is not updated here, so a later click sends
			// the request again.
			HttpsConnect.httpConnect("https://shop.example/app/favorite",
					new HttpHelpInterface() {
						@Override
						public void postResult(String jsonStr) {
							Log.e("shouchang", jsonStr);
						}
					}, this);
		}
	}

	// 添加到购物车事件
	@OnClick(R.id.btn_add2bus)
	public void onAdd2BusClick(View v) {

		int uids = getApplicationContext()
				.getSharedPreferences("userinfo", -1).getInt("uids", 0);
		// 还没有登录
		if (uids == 0) {
			DialogUtils.showTipMessage(this, "您还没有登陆");
		}
		// 此时并没有指定商品规格
		else if (good.getSpec() == 0 && product_id == 0) {
			DialogUtils.showTipMessage(this, "请选择规格");
		}
		// 没有数量
		else if (good.getSpec() ==1 && num == 0) {
			DialogUtils.showTipMessage(this, "请选择规格，输入数量");
		}
		// 到服务器请求添加
		else {
			HttpsConnect.clear();
			HttpsConnect.setParam("goods_id", goodId + "");
			HttpsConnect.setParam("uid", uids + "");
			HttpsConnect.setParam("product_id", product_id + "");
			HttpsConnect.setParam("num", num + "");
			// cuxiao is "1", with cx_price added, only while the same promotion window test used
			// in loadData passes.
			if (DateUtils.stringToTime(good.getCx_start_time()) < System
					.currentTimeMillis()
					&& System.currentTimeMillis() < DateUtils.stringToTime(good
					.getCx_end_time()) && good.getCuxiao() == 1) {
				HttpsConnect.setParam("cuxiao", "1");
				HttpsConnect.setParam("cx_price", good.getCx_price() + "");
			} else {
				HttpsConnect.setParam("cuxiao", "0");
			}
			HttpsConnect.httpConnect("https://shop.example/app/add_cart",
					new HttpHelpInterface() {
						@Override
						public void postResult(String jsonStr) {
							handleResult(COLLECT_ADD_ACTION, jsonStr);
						}
					}, this);
		}

	}

}
