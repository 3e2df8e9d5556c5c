/*
 * Shows the user's fitting-cart list in one of three tabs and can start an on-device payment.
 * applyData posts the current tab number (type, sent as r_id) and the stored uid. The reply
 * reaches MyHandler, which with flag 0 parses it into a GoodModel and passes it to loadData to
 * fill orderList, the list the adapter renders. onLinePay signs an order string and hands it to
 * MobileSecurePayer together with the handler field. The handler parses the result, and when the
 * status is "9000" it calls changeOrderState, whose reply uses flag 1 and so never reloads the
 * list. mProgress is shared by onLinePay, the handler, closeProgress and onDestroy.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.fittingsquare.adapter.FittingColthesAdapter;
import com.dormerex.fittingsquare.alipay.AlixPayHelper;
import com.dormerex.fittingsquare.alipay.BaseHelper;
import com.dormerex.fittingsquare.alipay.MobileSecurePayHelper;
import com.dormerex.fittingsquare.alipay.MobileSecurePayer;
import com.dormerex.fittingsquare.alipay.ResultChecker;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.GoodModel;
import com.dormerex.fittingsquare.model.Goods;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 *	试衣车
 */
@ContentView(R.layout.activity_fitting_car)
public class FittingCarActivity extends Activity {
	private static final String TAG = "FittingCarActivity";
	
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	
	@ViewInject(R.id.back)
	private ImageView back;
	
	@ViewInject(R.id.iv_item1)
	private ImageView item1Iv;
	
	@ViewInject(R.id.iv_item2)
	private ImageView item2Iv;
	
	@ViewInject(R.id.iv_item3)
	private ImageView item3Iv;
	
	@ViewInject(R.id.tv_price)
	private TextView priceTv;
	
	@ViewInject(R.id.lv_listview)
	private ListView listView;
	
	@ViewInject(R.id.rl_bottom)
	private RelativeLayout bottomRl;
	
	private FittingColthesAdapter adapter;
	private Gson gson;
	/**
	 * The adapter holds this exact list object, so after init it is only cleared and refilled in
	 * place; assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<Goods> orderList = new ArrayList<Goods>();
	/**
	 * Current tab, 1 to 3, sent as r_id; it starts at 1 to match the first tab, whose indicator
	 * the click handler shows for R.id.one.
	 */
	private int type = 1;
	/**
	 * Sent as order_id by changeOrderState; nothing shown here assigns it, so it stays 0.
	 */
	private int order_id = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before init, because init uses the injected views and fails if they
		// are still null.
		ViewUtils.inject(this);
		// 改变要显示的view的字体
		ViewGroup root =CommonUtils.getContentView(this);
        CommonUtils.changeFonts(root, this);
		init();
	}
	

	public void init() {
		gson = new Gson();
		titleAddr.setText("试衣车");

		back.setBackgroundResource(R.drawable.brower_back_disabled);
		
		
		orderList = new ArrayList<Goods>();
		// The adapter is built only after orderList is replaced, so both refer to the same list.
		adapter = new FittingColthesAdapter(this, orderList);
		listView.setAdapter(adapter);
		
		applyData();
	}


	@OnClick({R.id.one,
			  R.id.two,
			  R.id.three,
			  R.id.btn_fit,
			  R.id.back
	})
	public void onClick(View v) {

		switch(v.getId()) {
			case R.id.one:
				item1Iv.setVisibility(View.VISIBLE);
				item2Iv.setVisibility(View.INVISIBLE);
				item3Iv.setVisibility(View.INVISIBLE);
				bottomRl.setVisibility(View.GONE);
				type = 1;
				// The list is emptied before the request so the old tab's rows vanish while
				// loading; loadData clears it again, so rows never stack.
				orderList.clear();
				adapter.notifyDataSetChanged();
				applyData();
				break;
			case R.id.two:
				item1Iv.setVisibility(View.INVISIBLE);
				item2Iv.setVisibility(View.VISIBLE);
				item3Iv.setVisibility(View.INVISIBLE);
				bottomRl.setVisibility(View.VISIBLE);
				type = 2;
				orderList.clear();
				adapter.notifyDataSetChanged();
				// Only tab 2 resets the price, because only that tab shows the bottom bar holding
				// priceTv.
				priceTv.setText("0");
				applyData();
				break;
			case R.id.three:
				item1Iv.setVisibility(View.INVISIBLE);
				item2Iv.setVisibility(View.INVISIBLE);
				item3Iv.setVisibility(View.VISIBLE);
				bottomRl.setVisibility(View.GONE);
				type = 3;
				orderList.clear();
				adapter.notifyDataSetChanged();
				applyData();
				break;
			case R.id.btn_fit:
				// The bottom button opens WaitingHistoryActivity with r_id 1; it does not call
				// onLinePay.
				Intent intent = new Intent(this, WaitingHistoryActivity.class);
				intent.putExtra("r_id", 1);
				intent.putExtra("title", "待付款");
				startActivity(intent);
				break;
			case R.id.back:
				onBackPressed();
				break;
		}
	}
	
	
	// 试衣车列表
	public void applyData() {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("r_id", type));
		SharedPreferences userInfo = getSharedPreferences("userdata", MODE_PRIVATE);
		// With no stored uid the request is still sent, with uid 0.
		int uid = userInfo.getInt("uid", 0);
		params.add(new HttpParam("uid", uid));
		// Flag 0 tells MyHandler to load the reply into the list.
		new HttpConnection(new MyHandler(this, 0, "努力加载中，请稍等片刻...")).send("https://shop.example/app/shiyiche_list", MyRequestParams.getRequestParams(params));
	}
	
	class MyHandler extends AbstractHttpHandler<FittingCarActivity> {
		
		//0 正常加载数据
		//1 更换状态
		private int flag;
		
		/**
		 * flag 0 parses and loads the reply; any other value only runs the base handling, as for
		 * the order update.
		 */
		public MyHandler(FittingCarActivity activity, int flag, String waitingMsg) {
			super(activity, waitingMsg);
			this.flag = flag;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.e("return_info", jsonStr);
			// Null, empty or whitespace-only text skips parsing and goes to the else branch, which
			// shows the "data is null" tip.
			if(StringUtils.isNotBlank(jsonStr)) {
				if(0 == flag) {
					GoodModel goodModel = GoodModel.json(jsonStr);
					loadData(goodModel);
				}
				
			} else {
				if(jsonStr == null || "".equals(jsonStr.trim())) {
					DialogUtils.showTipMessage(FittingCarActivity.this, "data is null");
				}else {
					if(0 == flag) {
						GoodModel goodModel = GoodModel.json(jsonStr);
						loadData(goodModel);
					}
				}
			}
		}
	}
	
	
	/**
	 * Replaces the list rather than appending: clear, set the total, add all rows, then notify.
	 * For example, switching from tab 1 to tab 3 leaves only tab 3's rows.
	 */
	public void loadData(GoodModel goodModel) {
		orderList.clear();
		priceTv.setText(goodModel.getMoney() + "");
		orderList.addAll(goodModel.getList());
		adapter.notifyDataSetChanged();
	}
	
	/*
	 * 线上支付
	 */
	public void onLinePay() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);

		// Without the payment component nothing happens and no message is shown.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();

		if (isMobile_spExist) {
			if (!checkInfo()) {
				BaseHelper.showDialog(
								this,
								"提示",
								"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
								R.drawable.infoicon);

			}

			else {
				AlixPayHelper alixPayHelper = new AlixPayHelper();
				try {
					String orderInfo = alixPayHelper.getOrderInfo("xxxxxx","bsfdbsdfvbsadfv","1");
					String signType = alixPayHelper.getSignType();
					// The signature covers only the order fields. It is then URL-encoded and
					// appended in quotes, followed by the sign type.
					String strsign = alixPayHelper.sign(signType, orderInfo);
					Log.v("sign:", strsign);
					strsign = URLEncoder.encode(strsign);
					orderInfo += "&sign="+"\""+strsign+"\""+"&"+alixPayHelper.getSignType();
					Log.v("orderInfo:", orderInfo);
					MobileSecurePayer msp = new MobileSecurePayer();
					// Passes the handler with what = 1, so the payment result arrives in
					// handleMessage case 1.
					boolean bRet = msp.pay(orderInfo, handler, 1, this);

					if (bRet) {
						// Any earlier dialog is closed first so that only one "paying" dialog
						// exists; the handler closes this one when the result arrives.
						closeProgress();
						mProgress = BaseHelper.showProgress(this, null, "正在支付",
								false, true);
					}
				} catch (Exception ex) {
					// Any failure while building, signing or submitting the order shows this toast
					// instead of crashing.
					Toast.makeText(this, R.string.remote_call_failed,
							Toast.LENGTH_SHORT).show();
				}

			}

		}

	}
	private boolean checkInfo() {
		String partner="PARTNER_ID_PLACEHOLDER";
		String seller="SELLER_ID_PLACEHOLDER";
		// Both values are non-empty literals, so this returns true and the warning dialog in
		// onLinePay is not shown.
		return (partner != null && partner.length() > 0)
				&& (seller != null && seller.length() > 0);
	}

	
	private ProgressDialog mProgress = null;
	/**
	 * Messages with what 1 carry the payment result string in obj; other codes fall through to the
	 * base handling.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case 1: {
					closeProgress();
					BaseHelper.log(TAG, strRet);
					
					try {
						// 截取 resultStatus={...} 中的状态码
						int imemoStart = strRet.indexOf("resultStatus=");
						// Worked example: for "resultStatus={9000};memo=...", "resultStatus=" is
						// at index 0, so the start is 0 + 14 = 14. "};memo=" is at 18, so
						// substring(14, 18) yields "9000". A missing marker makes substring throw,
						// and the catch below shows the raw text.
						imemoStart += "resultStatus={".length();
						int imemoEnd = strRet.indexOf("};memo=");
						String tradeStatus;
						
							tradeStatus = strRet.substring(imemoStart, imemoEnd);
						
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();
						// A checkSign result of 1 is treated as a signature failure, and the
						// status code is then ignored.
						if (retVal == 1)
							BaseHelper.showDialog(
									FittingCarActivity.this,
									"提示",
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						else {
							Log.e(TAG, "返回状态吗："+tradeStatus);
							// Only "9000" counts as success and triggers the order-state update;
							// every other code shows the failure dialog.
							if(tradeStatus.equals("9000")){
								BaseHelper.showDialog(FittingCarActivity.this, "提示",
										"支付成功。", R.drawable.infoicon);
								BaseHelper.showDialog(FittingCarActivity.this, "提示",
										"支付成功。交易状态码："+tradeStatus, R.drawable.infoicon);
								changeOrderState();
							}else{
								BaseHelper.showDialog(FittingCarActivity.this,
										"提示","订单异常，支付失败。", R.drawable.infoicon);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// If parsing or checking throws, the raw result string is shown so the
						// user still sees an outcome.
						BaseHelper.showDialog(FittingCarActivity.this, "提示",
								strRet, R.drawable.infoicon);
					}
				}
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Nulling the field after dismiss makes repeat calls harmless, and the catch keeps a dismiss
	 * failure from reaching the caller.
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
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		try {
			// Dismissing here keeps a payment dialog from staying attached to the window of the
			// destroyed activity.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//修改订单状态
	public void changeOrderState(){
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		SharedPreferences userInfo = getSharedPreferences("userdata", MODE_PRIVATE);
		int uid = userInfo.getInt("uid", 0);
		params.add(new HttpParam("uid", uid));
		params.add(new HttpParam("order_id",order_id));
		// Flag 1 keeps the update reply from being parsed as a cart list.
		new HttpConnection(new MyHandler(this, 1, "努力加载中，请稍等片刻...")).send("https://shop.example/app/update_order", MyRequestParams.getRequestParams(params));
	}
	
}
