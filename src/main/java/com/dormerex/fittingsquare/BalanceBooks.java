/*
 * Runs a checkout screen. On creation it posts the stored uid to check_order, and the reply (a
 * JsonModel) fills in the default address, the goods list and the totals; setting an address sends
 * ship_list, whose last dispatch entry is selected and whose yunfei is added to the shown total.
 * Address, dispatch and pay choices come back from child activities through onActivityResult.
 * Submitting posts order_done; a status of 1 starts onLinePay, which builds and signs an order
 * string and hands it to MobileSecurePayer, whose result arrives on handler. A verified 9000
 * result posts update_order, whose reply finishes the activity with RESULT_OK.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.fittingsquare.adapter.BalanceGoodsAdapter;
import com.dormerex.fittingsquare.alipay.AlixPayHelper;
import com.dormerex.fittingsquare.alipay.BaseHelper;
import com.dormerex.fittingsquare.alipay.MobileSecurePayHelper;
import com.dormerex.fittingsquare.alipay.MobileSecurePayer;
import com.dormerex.fittingsquare.alipay.ResultChecker;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.AddressModel;
import com.dormerex.fittingsquare.model.DispatchModel;
import com.dormerex.fittingsquare.model.Goods;
import com.dormerex.fittingsquare.model.PayModel;
import com.dormerex.fittingsquare.model.TotalModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.dormerex.fittingsquare.view.ScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认结算，并提交订单
 */
@ContentView(R.layout.activity_balance_the_books)
public class BalanceBooks extends Activity {

	private static final String TAG = BalanceBooks.class.getSimpleName();
	@ViewInject(R.id.rl_chose_address)
	private RelativeLayout choseAddressRl;
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	@ViewInject(R.id.tv_receiver)
	private TextView receiverTv;
	@ViewInject(R.id.tv_phone_number)
	private TextView phoneNumTv;
	@ViewInject(R.id.tv_address)
	private TextView addressTv;
	@ViewInject(R.id.tv_detail_address)
	private TextView addressDetailTv;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.rl_dispatching_type)
	private RelativeLayout dispatchTypeRl;
	@ViewInject(R.id.tv_dispatching_type)
	private TextView dispatchTypeTv;
	@ViewInject(R.id.rl_pay_type)
	private RelativeLayout payTypeRl;
	@ViewInject(R.id.tv_pay_type)
	private TextView payTypeTv;
	@ViewInject(R.id.slv_goods_list)
	private ScrollListView goodLv;
	@ViewInject(R.id.tv_amount)
	private TextView amountTv;
	@ViewInject(R.id.tv_yf_sign)
	private TextView yunfeiSignTv;
	@ViewInject(R.id.tv_yf)
	private TextView yunfeiTv;
	private BalanceGoodsAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in init, so loadData refills it in place
	 * instead of replacing it, keeping the adapter's view of the goods current.
	 */
	private ArrayList<Goods> goodList;
	private Gson gson;
	/**
	 * Last check_order reply; null until it arrives. onPayClick checks for null, but commitOrder
	 * reads its total and onActivityResult reads its pay_list directly, so those paths assume the
	 * reply has loaded.
	 */
	private JsonModel data;
	/**
	 * Goods total from the check_order reply; yunfei is kept apart and added only for display and
	 * order_amount, e.g. amount 120.0 and yunfei 10.0 show "130.0元".
	 */
	private double amount;
	private double yunfei;
	private AddressModel addr;
	private PayModel chosePayModel;
	private DispatchModel choseDispatchModel;
	/**
	 * Filled from the order_done reply and sent back unchanged by changeOrderState after a
	 * successful payment.
	 */
	private String order_id = "";
	/**
	 * Request kinds passed to each MyHandler so onSucceed knows how to parse the reply it
	 * receives.
	 */
	static final int CHECK_ORDER = 0;
	static final int COMMIT_ORDER = 1;
	static final int UPDATE_ORDER = 2;
	static final int CHOSE_METHOD = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Injection must come before init, because init writes to the injected views; gson is
		// created before the first request since MyHandler parses replies with it.
		ViewUtils.inject(this);
		ViewGroup root = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(root, this);
		gson = new Gson();
		init();
		applyDataForCheckOrder();
	}

	/**
	 * Needs addr to be set; called from loadData and onActivityResult right after an address is
	 * assigned. A missing stored uid is sent as 0.
	 */
	private void applyMethod() {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		SharedPreferences sp = getSharedPreferences( "userdata", Activity.MODE_PRIVATE);
		int uid = sp.getInt("uid", 0);
		params.add(new HttpParam("uid", uid));
		params.add(new HttpParam("province_id", addr.getProvince_id()));
		params.add(new HttpParam("city_id", addr.getCity_id()));
		params.add(new HttpParam("district_id", addr.getDistrict_id()));
		new HttpConnection(new MyHandler(this, CHOSE_METHOD,
				"努力加载中，请稍等片刻...")).send("https://shop-api.example/app/ship_list",
				MyRequestParams.getRequestParams(params));
		
	}

	/**
	 * 初始化
	 */
	public void init() {
		titleAddr.setText("确认收货地址");
		back.setBackgroundResource(R.drawable.brower_back_disabled);
		// The list must exist before the first check_order reply, because loadData clears and
		// refills it.
		goodList = new ArrayList<Goods>();
		adapter = new BalanceGoodsAdapter(BalanceBooks.this, goodList);
		goodLv.setAdapter(adapter);
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick(R.id.back)
	public void onBackClick(View view) {
		// Routes through onBackPressed, so it does not set RESULT_OK the way the back key in
		// onKeyDown does.
		this.onBackPressed();
	}

	@OnClick(R.id.btn_js_balance)
	public void onClick(View view) {
		// 提交订单
		commitOrder();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: each child activity reports which choice it
		// made through its result code, and a null Intent is ignored.
		if (resultCode == AddressManagerActivity.ORDER_CHOSE_ADDRESS
				&& data != null) {
			addr = (AddressModel) data.getSerializableExtra("address");
			receiverTv.setText(addr.getName());
			phoneNumTv.setText(addr.getMobile());
			addressTv.setText(addr.getCountry() + " " + addr.getProvince() + " "
					+ addr.getCity() + " " + addr.getDistrict());
			addressDetailTv.setText(addr.getAddr());
			// A new address replaces the current dispatch choice, because the ship_list reply
			// selects its last entry through choseDispatch.
			applyMethod(); // 新地址的配送方式和运费
		} else if (resultCode == PayDispatchChooseActivity.DISPATCH && data != null) {
			choseDispatch((DispatchModel) data.getSerializableExtra("dispatch_model"));
		} else if (resultCode == PayDispatchChooseActivity.PAY_TYPE && data != null) {
			// The returned position indexes pay_list in the same order onPayClick built the names,
			// defaulting to the first entry when the extra is absent.
			chosePayModel = this.data.getPay_list().get(data.getIntExtra("position", 0));
			payTypeTv.setText(chosePayModel.getName());
		}
	}

	/** 选中配送方式，运费计入合计 */
	private void choseDispatch(DispatchModel dispatch) {
		choseDispatchModel = dispatch;
		// Parses the dispatch's yunfei string; Double.parseDouble throws NumberFormatException on
		// a non-numeric value. The total is recomputed, e.g. amount 120.0 and yunfei "8" show
		// "128.0元".
		yunfei = Double.parseDouble(choseDispatchModel.getYunfei());
		yunfeiTv.setText(choseDispatchModel.getYunfei());
		dispatchTypeTv.setText(choseDispatchModel.getShip_name());
		amountTv.setText((amount + yunfei) + "元");
	}

	@OnClick(R.id.rl_dispatching_type)
	public void onDispatchClick(View view) {
		// Dispatch options depend on the address, so this picker stays blocked until one is set.
		if (addr == null) {
			DialogUtils.showTipMessage(BalanceBooks.this, "请选择地址");
			return;
		}
		Intent intent = new Intent(BalanceBooks.this, PayDispatchChooseActivity.class);
		intent.putExtra("type", PayDispatchChooseActivity.DISPATCH);
		intent.putExtra("addr", addr);
		startActivityForResult(intent, PayDispatchChooseActivity.DISPATCH);
	}

	@OnClick(R.id.rl_pay_type)
	public void onPayClick(View view) {
		// The pay list comes from the check_order reply, so a tap before it arrives does nothing.
		if (data == null) {
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (PayModel p : data.getPay_list()) {
			names.add(p.getName());
		}
		Intent intent = new Intent(BalanceBooks.this, PayDispatchChooseActivity.class);
		intent.putExtra("type", PayDispatchChooseActivity.PAY_TYPE);
		intent.putExtra("pay_data", names);
		startActivityForResult(intent, PayDispatchChooseActivity.PAY_TYPE);
	}

	@OnClick(R.id.rl_chose_address)
	public void onChoseAddressClick(View view) {
		Intent intent = new Intent(BalanceBooks.this, AddressManagerActivity.class);
		// 200 is used both as the type extra and as the request code; the reply is matched in
		// onActivityResult by ORDER_CHOSE_ADDRESS instead.
		intent.putExtra("type", 200);
		startActivityForResult(intent, 200);
	}

	/**
	 * 结算
	 */
	public void applyDataForCheckOrder() {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		SharedPreferences sp = getSharedPreferences("userdata", Activity.MODE_PRIVATE);
		int uid = sp.getInt("uid",0);
		params.add(new HttpParam("uid", uid));
		new HttpConnection(new MyHandler(this, CHECK_ORDER,
				"努力加载中，请稍等片刻...")).send("https://shop-api.example/app/check_order",
				MyRequestParams.getRequestParams(params));

	}

	/**
	 * 线上支付
	 */
	public void commitOrder() {
		if (chosePayModel == null) {
			// When no pay method has been picked, a PayModel with id 1 is used.
			chosePayModel = new PayModel(1,"支付宝");
		}
		if (chosePayModel == null) {
			DialogUtils.showTipMessage(BalanceBooks.this, "请选择支付方式");
			return;
		}
		if (choseDispatchModel == null) {
			DialogUtils.showTipMessage(BalanceBooks.this, "请选择配送方式");
			return;
		}
		if (addr == null) {
			DialogUtils.showTipMessage(BalanceBooks.this, "请选择地址");
			return;
		}
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		SharedPreferences sp = getSharedPreferences( "userdata", Activity.MODE_PRIVATE);
		int uid = sp.getInt("uid", 0);
		params.add(new HttpParam("uid", uid));
		params.add(new HttpParam("ship_id", choseDispatchModel.getShip_id()));
		params.add(new HttpParam("ship_name", choseDispatchModel.getShip_name()));
		params.add(new HttpParam("pay_id", chosePayModel.getId()));
		// Weight and item count come from the check_order total; price is amount alone, while
		// order_amount adds yunfei, e.g. 120.0 and 130.0.
		params.add(new HttpParam("weight", data.getTotal().getWeight()));
		params.add(new HttpParam("itemnum", data.getTotal().getItemnum()));
		params.add(new HttpParam("price", amount));
		params.add(new HttpParam("order_amount", ( amount + yunfei)));
		params.add(new HttpParam("yunfei", yunfei));
		params.add(new HttpParam("consignee_name", addr.getName()));
		params.add(new HttpParam("consignee_addr", addr.getAddr()));
		params.add(new HttpParam("consignee_zip", addr.getZip()));
		params.add(new HttpParam("consignee_email", addr.getEmail()));
		params.add(new HttpParam("consignee_mobile", addr.getMobile()));
		params.add(new HttpParam("consignee_province", addr.getProvince()));
		params.add(new HttpParam("consignee_city", addr.getCity()));
		params.add(new HttpParam("consignee_district", addr.getDistrict()));

		new HttpConnection(new MyHandler(this, COMMIT_ORDER,
				"努力加载中，请稍等片刻...")).send("https://shop-api.example/app/order_done",
				MyRequestParams.getRequestParams(params));

	}

	/**
	 * 改变订单状态
	 */
	public void changeOrderState() {
		// Sends the order_id saved from the order_done reply; called from handler only after a
		// verified result with status 9000.
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		SharedPreferences sp = getSharedPreferences( "userdata", Activity.MODE_PRIVATE);
		int uid = sp.getInt("uid", 0);
		params.add(new HttpParam("uid", uid));
		params.add(new HttpParam("order_id", order_id));
		new HttpConnection(new MyHandler(this, UPDATE_ORDER,
				"努力加载中，请稍等片刻...")).send("https://shop-api.example/app/update_order",
				MyRequestParams.getRequestParams(params));

	}

	/**
	 * 加载数据
	 * 
	 * @param data
	 */
	public void loadData(JsonModel data) {
		this.data = data;
		
		// Only the first default address is used; when the list is empty, addr keeps its earlier
		// value and no ship_list request is sent.
		if (data.getDef_addr().size() > 0 ) {
			addr = data.getDef_addr().get(0);
			receiverTv.setText(addr.getName());
			phoneNumTv.setText(addr.getMobile());
			addressTv.setText(addr.getCountry() + " " + addr.getProvince() + " "
					+ addr.getCity() + " " + addr.getDistrict());
			addressDetailTv.setText(addr.getAddr());
			applyMethod();
		}
		// Clearing and refilling the shared list, then notifying, is what makes the adapter show
		// the new goods.
		goodList.clear();
		goodList.addAll(data.getGoods_list());
		adapter.notifyDataSetChanged();
		yunfeiSignTv.setVisibility(View.VISIBLE);
		// Shows the server's total yunfei until choseDispatch overwrites it, while the sum below
		// uses the yunfei field, which is 0.0 unless choseDispatch has already run.
		yunfeiTv.setText(data.getTotal().getYunfei());
		amount = data.getTotal().getOrder_amount();
		amountTv.setText( (amount +yunfei) + "元");
	}
	
	 // 处理支付宝支付结果的Handler
	  Handler handler = new Handler(){
		  // Receives the payment result string from MobileSecurePayer; what 1 is the value
		  // onLinePay passes with this handler.
		  public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
		        String strRet = (String)msg.obj;
				Log.e(TAG, strRet);
		        switch (msg.what) {
		        case 1:
		        	{
		        		closeProgress();
						BaseHelper.log(TAG, strRet);
						
						// 处理交易结果
						// 获取交易状态码
						try {
							// Start is the index of "resultStatus=" plus the 14 characters of
							// "resultStatus={", and the end is "};memo=". For
							// "resultStatus={9000};memo={}" that gives substring(14, 18) = "9000".
							// If either marker is missing, substring throws and the catch shows
							// the raw string.
							String tradeStatus = "resultStatus={";
							int imemoStart = strRet.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(imemoStart, imemoEnd);

							// 先验签通知
							ResultChecker resultChecker = new ResultChecker(strRet);
							// The status code is only examined after checkSign, so an unverified
							// result never reaches changeOrderState.
							int retVal = resultChecker.checkSign();
							// 验签失败
							if(retVal == 1) {
								BaseHelper.showDialog(BalanceBooks.this, "提示",getResources()
										.getString(R.string.check_sign_failed),android.R.drawable.ic_dialog_alert);
							} else {// 验签成功。验签成功后再判断交易状态码
								Log.e(TAG, "返回状态吗：" + tradeStatus);
								if(tradeStatus.equals("9000"))//判断交易状态码，只有9000表示交易成功
								{
									BaseHelper.showDialog(BalanceBooks.this, "提示", "支付成功。", R.drawable.infoicon);
									BaseHelper.showDialog(BalanceBooks.this, "提示", "支付成功。交易状态码：" + tradeStatus, R.drawable.infoicon);
									// Continues the flow by posting update_order, whose reply
									// finishes the activity.
									changeOrderState();
								}
								else
								{
									// 其它值均视为支付失败
									BaseHelper.showDialog(BalanceBooks.this, "提示", "订单异常，支付失败。", R.drawable.infoicon);
									// Leaves the screen through cancelPay without setting a
									// result.
									cancelPay();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							BaseHelper.showDialog(BalanceBooks.this, "提示", strRet, R.drawable.infoicon);
						}
		        	}
		            
		        default:
		            break;
		        }
		        
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
	  };

	/**
	 * Finishes without calling setResult, unlike the back key and the update_order reply, which
	 * both set RESULT_OK.
	 */
	public void cancelPay() {
		this.finish();
	}

	private void onLinePay() {
		//安全认证支付
		
		// 获取安全支付单例并调用安全支付接口
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
				// When detectMobile_sp reports false, the method returns quietly without paying.
				boolean isMobile_spExist = mspHelper.detectMobile_sp();
				if (!isMobile_spExist)
					return;

					if (!checkInfo()) {
						BaseHelper.showDialog(BalanceBooks.this, "提示",
								"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
								R.drawable.infoicon);
					} else {
						AlixPayHelper plugin = new AlixPayHelper();
						try {
								StringBuffer descBuilder = new StringBuffer();
								StringBuffer nameBuilder = new StringBuffer();
								// Joins goods descriptions and names with commas, e.g. goods "A"
								// and "B" give "A,B", with no leading comma on the first item.
								for (int i = 0; i < goodList.size(); i++) {
									if (i == 0) {
										descBuilder.append(goodList.get(i).getPdt_desc());
										nameBuilder.append(goodList.get(i).getGoods_name());
									} else {
										descBuilder.append(","+goodList.get(i).getPdt_desc());
										nameBuilder.append(","+goodList.get(i).getGoods_name());
									}
									
								}
								String desc = descBuilder.toString();
								String name = nameBuilder.toString();
								// The price passed is amount + yunfei as text, e.g. "130.0",
								// matching the order_amount sent to order_done.
								String info = plugin.getOrderInfo(name, desc, (amount + yunfei) + "");
								String signType = plugin.getSignType();
								String strsign = plugin.sign(signType, info);
								Log.v("sign:",strsign);
								// The signature is URL-encoded (the one-argument URLEncoder.encode
								// uses the platform default charset), then appended in quotes
								// together with the sign type.
								strsign = URLEncoder.encode(strsign);
								
								info += "&sign=" + "\"" + strsign + "\"" + "&"
										+ plugin.getSignType();
								Log.v("orderInfo:",info);

						     //获取安全支付单例并调用安全支付接口
						     MobileSecurePayer msp = new MobileSecurePayer();
							 // Passing handler and 1 ties the payment result to case 1 of
							 // handler.handleMessage.
							 boolean bRet = msp.pay(info, handler, 1, BalanceBooks.this);
							 
							 
							 // The progress dialog is shown only when the pay call was accepted;
							 // closing first keeps at most one dialog open.
							 if (bRet) {// 显示"正在支付"进度条
								 closeProgress();
								 mProgress = BaseHelper
										 .showProgress(BalanceBooks.this, null,"正在支付", false, true);
							 }

						} catch (Exception ex) {
							// Any exception while building, signing or sending the order shows a
							// short toast instead of propagating.
							Toast.makeText(BalanceBooks.this,
									R.string.remote_call_failed,
									Toast.LENGTH_SHORT).show();
						} 
			
		}
	}


	/**
	 * 检查partner与seller是否已配置
	 */
	private boolean checkInfo() {
		String partner = "YOUR_PARTNER_ID";
		String seller = "YOUR_SELLER_ID";
		// Returns false only when partner or seller is null or empty.
		if (partner == null || partner.length() <= 0 || seller == null
				|| seller.length() <= 0)
			return false;

		return true;
	}

	/**
	 * Nulling the field after dismiss makes repeated calls no-ops; failures from dismiss are
	 * caught and logged.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK before finishing and consumes the event; every other key returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		// When no dialog was ever shown, mProgress is null; the resulting exception is caught and
		// logged, so destruction continues.
		try {
			mProgress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the "正在支付" dialog opened in onLinePay and cleared by closeProgress.
	 */
	private ProgressDialog mProgress = null;

	/**
	 * Gson target for the check_order reply; field names must match the JSON keys, and Gson fills
	 * the instance through the no-arg constructor.
	 */
	class JsonModel implements Serializable {

		private List<AddressModel> def_addr;
		private List<PayModel> pay_list;
		private List<Goods> goods_list;
		private TotalModel total;
		private int jiesuan;

		public JsonModel() {
			super();
		}

		public JsonModel(List<AddressModel> def_addr,
				List<PayModel> pay_list, List<Goods> goods_list,
				TotalModel total) {
			super();
			this.def_addr = def_addr;
			this.pay_list = pay_list;
			this.goods_list = goods_list;
			this.total = total;
		}	

		public int getJiesuan() {
			return jiesuan;
		}

		public void setJiesuan(int jiesuan) {
			this.jiesuan = jiesuan;
		}

		public List<AddressModel> getDef_addr() {
			return def_addr;
		}

		public void setDef_addr(List<AddressModel> def_addr) {
			this.def_addr = def_addr;
		}

		public List<PayModel> getPay_list() {
			return pay_list;
		}

		public void setPay_list(List<PayModel> pay_list) {
			this.pay_list = pay_list;
		}

		public List<Goods> getGoods_list() {
			return goods_list;
		}

		public void setGoods_list(List<Goods> goods_list) {
			this.goods_list = goods_list;
		}

		public TotalModel getTotal() {
			return total;
		}

		public void setTotal(TotalModel total) {
			this.total = total;
		}

	}

	/**
	 * One handler is created per request; the base class receives the waiting message, and flag
	 * selects how onSucceed reads the reply and which activity method it calls.
	 */
	class MyHandler extends AbstractHttpHandler<BalanceBooks> {
		private int flag;

		public MyHandler(BalanceBooks activity, int flag, String waitingMsg) {
			super(activity, waitingMsg);
			this.flag = flag;

		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.e("return_info", jsonStr);
			// A null or empty reply is ignored for every request kind.
			if (!StringUtils.isNull(jsonStr)) {
				if (flag == CHECK_ORDER) {
					JsonModel data = gson.fromJson(jsonStr, JsonModel.class);
					loadData(data);
				}else if (flag == COMMIT_ORDER) {
					try {
						JSONObject object = new JSONObject(jsonStr);
						int status = object.getInt("status");
						String message = object.getString("message");
						// order_id is stored before the status check; a missing key throws
						// JSONException, which skips the message and goes to onError.
						order_id = object.getString("order_id");
						DialogUtils.showTipMessage(activity, message);
						// Only status 1 moves on to payment; any other status just shows the
						// server's message.
						if (status ==1) {
							onLinePay();
						}
						
					} catch (JSONException e) {
						onError(e);
					}
				}else if (flag == UPDATE_ORDER) {
					
					try {
						JSONObject object = new JSONObject(jsonStr);
						int status = object.getInt("status");
						String message = object.getString("message");
						// Any reply that parses finishes the screen with RESULT_OK, whatever its
						// status.
						setResult(RESULT_OK);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (flag == CHOSE_METHOD) {
					if (!StringUtils.isNull(jsonStr)) {
						ArrayList<DispatchModel> data = gson.fromJson(jsonStr, new TypeToken<ArrayList<DispatchModel>>(){}.getType());
						// The last dispatch in the list is taken as the choice; an empty list
						// makes get(-1) throw.
						choseDispatch(data.get(data.size()-1));
					}
				}

			}

		}
	}
}
