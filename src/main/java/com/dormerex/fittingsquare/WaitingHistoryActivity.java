/*
 * Shows the signed-in user's orders of one category and lets an order be paid through the Alipay
 * mobile client. The category code r_id comes from the launching Intent; applyData posts it with
 * the stored uid, and MyHandler with flag 0 parses the JSON array into orderList, which the
 * adapter shows. balanceOrder keeps the chosen order's details in fields and starts onLinePay; the
 * result comes back as a Message to handler. On success changeOrderState reports the order, and
 * MyHandler with flag 1 reloads the list when the server answers status 1.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.fittingsquare.adapter.WaitHistoryAdapter;
import com.dormerex.fittingsquare.alipay.AlixPayHelper;
import com.dormerex.fittingsquare.alipay.BaseHelper;
import com.dormerex.fittingsquare.alipay.MobileSecurePayHelper;
import com.dormerex.fittingsquare.alipay.MobileSecurePayer;
import com.dormerex.fittingsquare.alipay.ResultChecker;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.OrderModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.view.ScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_waiting_hitory)
public class WaitingHistoryActivity extends Activity {

	private static final String TAG = "WaitingHistoryActivity";
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.slv_older_List)
	private ScrollListView listView;
	/**
	 * One list instance owned here and shared with the adapter from init on; it is only changed in
	 * place so the adapter keeps seeing the same object.
	 */
	private ArrayList<OrderModel> orderList;
	private WaitHistoryAdapter adapter;
	private Gson gson;
	/**
	 * Category code taken from the Intent, 0 when absent; it is sent with every list request and
	 * picks the empty-list toast (1 to 4).
	 */
	private int r_id;
	private String title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ViewUtils.inject, which sets the @ContentView layout; Android rejects
		// window features requested after the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup v = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(v, this);
		gson = new Gson();
		r_id = getIntent().getIntExtra("r_id", 0);
		title = getIntent().getStringExtra("title");
		// init has to come first, because the response of applyData goes to loadData, which uses
		// orderList and adapter.
		init();
		applyData();
	}

	public void init() {
		titleAddr.setText(title);
		orderList = new ArrayList<OrderModel>();
		adapter = new WaitHistoryAdapter(this, orderList, r_id);
		listView.setAdapter(adapter);
	}

	@OnClick(R.id.back)
	public void onClick(View view) {
		finish();
	}

	@OnItemClick(R.id.slv_older_List)
	public void onListViewClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bFLag = false;
		// Back is finished on ACTION_DOWN and reported as handled (true); every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			bFLag = true;
		} else {
			bFLag = super.onKeyDown(keyCode, event);
		}

		return bFLag;
	}

	public void applyData() {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("r_id", r_id));
		// The uid is read from the "userdata" preferences and is 0 when nothing was stored.
		params.add(new HttpParam("uid", getSharedPreferences("userdata", MODE_PRIVATE)
				.getInt("uid", 0)));
		new HttpConnection(new MyHandler(WaitingHistoryActivity.this, 0, "努力加载中，请稍等片刻...")).send(
				"https://shop.example/app/order_list",
				MyRequestParams.getRequestParams(params));
	}

	/**
	 * Response handler for both requests; flag chooses how the body is read: 0 for the order list,
	 * 1 for the order-state update.
	 */
	class MyHandler extends AbstractHttpHandler<WaitingHistoryActivity> {

		private int flag;

		public MyHandler(WaitingHistoryActivity activity, int flag, String waitingMsg) {

			super(activity, waitingMsg);
			this.flag = flag;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);

			Log.e("return_info", jsonStr);
			if (flag == 0) {

				// Flag 0 expects a bare JSON array of orders, which Gson maps through the
				// TypeToken to ArrayList<OrderModel>.
				ArrayList<OrderModel> data = gson.fromJson(
						jsonStr,
						new TypeToken<ArrayList<OrderModel>>() {
						}.getType());

				loadData(data);
				// An empty list still replaces the old rows before the toast; e.g. r_id 2 with []
				// clears the list and shows the second message, and codes outside 1 to 4 show
				// nothing.
				if (data.size() == 0) {
					switch (r_id) {
					case 1:
						Toast.makeText(WaitingHistoryActivity.this, "无待付款产品",
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(WaitingHistoryActivity.this, "无待发货产品",
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(WaitingHistoryActivity.this, "无待收货产品",
								Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(WaitingHistoryActivity.this, "无历史账单",
								Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
			} else if (flag == 1) {
				// Flag 1 expects an object with "status" and "message"; the message is shown
				// whatever the status, and a missing key lands in the catch with no dialog.
				try {
					JSONObject object = new JSONObject(jsonStr);
					int status = object.getInt("status");
					String message = object.getString("message");
					// Status 1 fetches the list again, so the paid order moves out of this
					// category.
					if (status == 1) {
						applyData();
					}
					DialogUtils.showTipMessage(activity, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	public void loadData(ArrayList<OrderModel> data) {
		// Clear then addAll keeps the adapter's reference valid; notifyDataSetChanged makes the
		// list redraw.
		orderList.clear();
		orderList.addAll(data);
		adapter.notifyDataSetChanged();
	}

	private static final int RQF_PAY = 1;
	private ProgressDialog mProgress;
	
	/**
	 * Payment details kept between balanceOrder and the asynchronous result; changeOrderState
	 * later reads order_id, so a second balanceOrder before the result arrives replaces it.
	 */
	private String order_id = "";
	private String name;
	private String dec;
	private double totalprice;

	public void balanceOrder(String order_id, String name, String dec,
			double totalprice) {
		this.order_id = order_id;
		this.name = name;
		this.dec = dec;
		this.totalprice = totalprice;
		// Store the fields first, because onLinePay and the later result callback read them rather
		// than taking arguments.
		onLinePay();
	}
	
	public void changeOrderState() {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("uid", getSharedPreferences("userdata", MODE_PRIVATE).getInt("uid", 0)));
		// Sends the order_id stored by the last balanceOrder, together with the uid.
		params.add(new HttpParam("order_id", order_id));
		new HttpConnection(new MyHandler(WaitingHistoryActivity.this, 1, "努力加载中，请稍等片刻...")).send("https://shop.example/app/update_order", MyRequestParams.getRequestParams(params));
	}
	
	/**
	 * 在线付款
	 */
	public void onLinePay() {
		MobileSecurePayHelper mHelpUtils = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mHelpUtils.detectMobile_sp();
		// When detectMobile_sp returns false the method stops here with no dialog of its own.
		if (!isMobile_spExist)
			return;

		// checkInfo returns false only when the partner or seller string is empty; with the
		// literals it holds it always returns true.
		if (checkInfo())// 交易信息完整
		{
			AlixPayHelper aliHelper = new AlixPayHelper();
			try {

				// start the pay.
				String orderInfo = aliHelper.getOrderInfo(name, dec, "" + totalprice);

				String signType = aliHelper.getSignType();
				String strsign = aliHelper.sign(signType, orderInfo);

				
				Log.v("sign:", strsign);
				// 仅需对sign 做URL编码
				strsign = URLEncoder.encode(strsign);

				// 完整的符合支付宝参数规范的订单信息
				final String info = orderInfo
						+ "&sign=\"" + strsign
						+ "\"&" + aliHelper.getSignType();
				
				Log.v("orderInfo:", info);

				// pay gets the full order string and this activity's handler; its reply comes back
				// to handler as a Message whose what is RQF_PAY.
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(info, handler, RQF_PAY, this);
				if (bRet) {
					// 显示“正在支付”进度条
					closeProgress();
					mProgress = BaseHelper.showProgress(this, null, "正在支付", false, true);
				}

			} catch (Exception ex) {
				// Any failure while building, signing or sending the order only shows this toast;
				// no progress dialog is opened.
				Toast.makeText(this, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			BaseHelper.showDialog(
					this,
					"提示",
					"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
					R.drawable.infoicon);
		}
	}

	/**
	 * 判断本地交易信息是否完整
	 * 
	 * @return
	 */
	private boolean checkInfo() {
		String partner = "PARTNER_ID_PLACEHOLDER";
		String seller = "SELLER_ID_PLACEHOLDER";
		if ((partner == null || partner.length() <= 0)
				|| (seller == null || seller.length() <= 0))
			return false;

		return true;
	}

	/**
	 * 处理支付结果
	 */
	Handler handler = new Handler() {
		// Made at field setup while the activity is built, so it handles payment results on that
		// thread's looper; only RQF_PAY is acted on.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case RQF_PAY: {
					closeProgress();
					BaseHelper.log(TAG, strRet);
					try {
						// The status is the text between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo={}": start 0 + 14 = 14, end 18, so tradeStatus
						// is "9000".
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");

						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						ResultChecker resultChecker = new ResultChecker(strRet);
						// A return of 1 means the signature check failed; any other value goes on
						// to the status test.
						int retVal = resultChecker.checkSign();
						// 1: signature check failed
						if (retVal == 1) {
							BaseHelper.showDialog(
									WaitingHistoryActivity.this,
									"提示",
									getResources().getString(R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else {
							Log.e(TAG, "返回状态吗：" + tradeStatus);
							// Only "9000" runs the success branch; every other status shows the
							// failure dialog and leaves the order as it is.
							if (tradeStatus.equals("9000")) {
								BaseHelper.showDialog(WaitingHistoryActivity.this,
										"提示", "支付成功。",
										R.drawable.infoicon);
								BaseHelper.showDialog(WaitingHistoryActivity.this,
										"提示",
										"支付成功。交易状态码：" + tradeStatus, R.drawable.infoicon);
								// Reports the stored order_id; the reply is read by MyHandler with
								// flag 1.
								changeOrderState();
							} else {
								BaseHelper.showDialog(WaitingHistoryActivity.this,
										"提示", "订单异常，支付失败。",
										R.drawable.infoicon);
							}
						}
					} catch (Exception e) {
						// If the markers are missing, substring throws, and the raw result text is
						// shown instead.
						e.printStackTrace();
						BaseHelper.showDialog(WaitingHistoryActivity.this, "提示",
								strRet, R.drawable.infoicon);
					}
				}
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	void closeProgress() {
		try {
			// Setting mProgress to null makes further calls do nothing, so it can run from both
			// the payment result and onDestroy.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("WaitingHistoryActivity", "onDestroy");
		// Closes a dialog still showing when the activity is destroyed before the payment result
		// comes back.
		closeProgress();
	}
}
