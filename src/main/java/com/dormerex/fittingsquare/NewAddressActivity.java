/*
 * Collects a new shipping address and submits it to the backend. Tapping the region row opens
 * AddressChooseActivity, and its result fills addressName (shown as text and kept in addrDetail)
 * and addressId. The add button checks the required fields, then the mobile number, email and
 * postal code in that order, showing one tip per failure. Only when all of these pass does it send
 * uid, name, region ids, street address, zip, mobile and email. MyHandler reads status and message
 * from the reply, shows the message, and closes the screen when status is 1.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址界面
 * 
 */
@ContentView(R.layout.activity_address_new)
public class NewAddressActivity extends Activity {
	/**
	 * Stays empty until a region is picked, and the add button refuses to submit while it is
	 * empty.
	 */
	private String addrDetail = "";// 地址详细信息
	private ArrayList<Integer> addressId; // 地址id
	private ArrayList<String> addressName; // 地址定位信息名字
	@ViewInject(R.id.Rl_address)
	private RelativeLayout addressChooseRl;
	@ViewInject(R.id.tv_address)
	private TextView address;
	@ViewInject(R.id.btn_add_address)
	private Button addAddressBtn;
	@ViewInject(R.id.et_name)// 名字
	private EditText nameEt;
	@ViewInject(R.id.et_address_detail)// 详细地址
	private EditText detailAddress;
	@ViewInject(R.id.et_call_number)// 手机号码
	private EditText mobile;
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;// 标题栏
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.setting)
	private ImageView setting;
	@ViewInject(R.id.et_email)
	private EditText email;// 邮箱
	@ViewInject(R.id.et_postalcode)
	private EditText zip;// 邮编
	/**
	 * Key names for the region ids by position: the i-th entry of addressId is sent under
	 * names[i].
	 */
	private String[] names = { "country", "province", "city", "district" }; // 地址定位id数组
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup view = CommonUtils
				.getContentView(NewAddressActivity.this);
		CommonUtils.changeFonts(view, NewAddressActivity.this);
		init();

	}

	public void init() {
		titleAddr.setText("收货地址");
		back.setBackgroundResource(R.drawable.brower_back_disabled);
	}

	@OnClick({ R.id.back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		}
	}

	@OnClick({ R.id.Rl_address })
	public void onClickAddressChoose(View view) {
		Intent intent = new Intent(this, AddressChooseActivity.class);
		// Request code 200; onActivityResult does not check it and handles any RESULT_OK reply
		// that carries data.
		startActivityForResult(intent, 200);
	}

	@OnClick({ R.id.btn_add_address })
	public void onClickAddAddress(View v) {
		String name = nameEt.getText().toString().trim();
		String detailAddr = detailAddress.getText().toString().trim();
		String mobilePhone = mobile.getText().toString().trim();
		// Region, name, street address and mobile are required. Email and zip are not checked
		// here, but they still have to pass the format checks below.
		if (addrDetail.equals("") || name.equals("") || detailAddr.equals("")
				|| mobilePhone.equals("")) {
			DialogUtils.showTipMessage(this, "请填写必填信息");
			return;
		}
		// The checks run mobile, then email, then zip, and only the first one that fails is
		// reported.
		if (CommonUtils.isMobileNum(mobilePhone)) {		
		    if (CommonUtils.isEmail(email.getText().toString())) {
		        if (CommonUtils.isZip(zip.getText().toString())) { 
		        	ArrayList<HttpParam> params = new ArrayList<HttpParam>();
					SharedPreferences sp = this.getSharedPreferences(
							"userdata", MODE_PRIVATE);
					// uid defaults to 0 when nothing is stored.
					int uId = sp.getInt("uid", 0);
					params.add(new HttpParam("uid", uId));
					params.add(new HttpParam("name", name));
					// With no region chosen, the region keys are left out entirely. For ids [1, 5,
					// 37] the params are country=1, province=5, city=37.
					if (addressId != null && addressId.size() > 0) {
						for (int i = 0; i < addressId.size(); i++) {
							params.add(new HttpParam(names[i], addressId.get(i)));
						}
					}
					params.add(new HttpParam("addr", detailAddr));
					params.add(new HttpParam("zip", zip.getText().toString().trim()));
					params.add(new HttpParam("mobile", mobilePhone));
					params.add(new HttpParam("email", email.getText().toString().trim()));
					new HttpConnection(new MyHandler(this, "努力加载中，请稍等片刻..."))
							.send("https://backend.example/app/add_user_addr",
									MyRequestParams.getRequestParams(params));
		        } else {
		            DialogUtils.showTipMessage(this, "您的邮编号有误");
		        }
		    }else{
		        DialogUtils.showTipMessage(this, "您的邮箱号有误");
		    }
		} else {
		    DialogUtils.showTipMessage(this, "您的号码有误");
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// Reset first so that picking a region twice shows only the latest choice. Each name
			// gets a leading space, so ["A", "B"] gives " A B".
			addrDetail = "";
			addressName = data.getStringArrayListExtra("addressName");
			for (String s : addressName) {
				System.out.println("address:" + s);
				addrDetail += " " + s;
			}
			address.setText(addrDetail);
			addressId = data.getIntegerArrayListExtra("addressId");
		}
	}

	class MyHandler extends AbstractHttpHandler<NewAddressActivity> {
		public MyHandler(NewAddressActivity activity, String waitingTip) {
			super(activity, waitingTip);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			// Skips parsing for a null reply, an empty one, or one that is just a pair of quotes.
			if (jsonStr != null && !jsonStr.equals("")
					&& !jsonStr.equals("\"\"")) {
				try {
					JSONObject object = new JSONObject(jsonStr);
					int status = object.getInt("status");
					String message = object.getString("message");
					// The server message is shown for every status, and only status 1 closes the
					// screen. A reply missing status or message ends in the JSONException branch,
					// which only prints the stack trace.
					DialogUtils.showTipMessage(activity, message);
					if (status == 1) {
						activity.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
