/*
 * Registers a user by phone number in two server steps that share one response handler.
 * getCheckCode asks the send_code endpoint for a code, and regist posts the phone, password and
 * that code to phone_regist. Each request builds a MyHandler with a flag, 1 for the code request
 * and 2 for registration, so onSucceed knows which reply it holds. The username and password
 * fields are written by whichever request ran last and are read later in the callback, where a
 * status of 1 saves them, returns them as an activity result and opens MainActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 * 
 */
@ContentView(R.layout.activity_regist)
public class RegistActivity extends Activity{

	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	@ViewInject(R.id.back)
    private ImageView back;
	
	/** 用户账号 */
	@ViewInject(R.id.et_username)
	private EditText usernameEt;
	
	/** 密码 */
	@ViewInject(R.id.et_password)
	private EditText passwordEt;
	
	/** 验证码 */
	@ViewInject(R.id.et_check_code)
	private EditText checkCodeEt;
	
	/** 清除账号图标 */
	@ViewInject(R.id.btn_username_clear)
	private Button usernameClearBtn;
	
	/** 清除密码图标 */
	@ViewInject(R.id.btn_password_clear)
	private Button passwordClearBtn;
	
	/** 提交按钮 */
	@ViewInject(R.id.btn_reg)
	private Button button; 
	
	private SharedPreferences sp = null;
	
	private String username;
	private String password;
	private String checkCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is attached, and ViewUtils.inject sets
		// the layout from @ContentView, so this call is placed ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup container = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(container, this); //引用字体
		
		// sp must be set here, before any request can finish, because the registration callback
		// writes the saved credentials through it.
		sp = getSharedPreferences("userdata", Context.MODE_PRIVATE);
		init();
	}
	
	public void init() {
		titleAddr.setText("用户注册");
		// Only the back button's look changes here; its click still runs onBackPressed.
		back.setBackgroundResource(R.drawable.brower_back_disabled);
	}
	
	@OnClick({R.id.back, R.id.btn_get_check_code, R.id.btn_reg}) 
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		
		case R.id.btn_get_check_code:
			getCheckCode();
			break;
		case R.id.btn_reg:
			regist();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 获取验证码
	 */
	public void getCheckCode(){
		username = usernameEt.getText().toString().trim();
		// The blank check comes first, so an empty field gets its own message instead of the
		// format message.
		if (StringUtils.isBlank(username)) {
			DialogUtils.showTipMessage(this, "请输入手机号");
			return;
		}
		if (!CommonUtils.isMobileNum(username)) {
			DialogUtils.showTipMessage(this, "手机号不合法");
			return;
		}
		List<HttpParam> params_list = new ArrayList<HttpParam>();
		params_list.add(new HttpParam("phone", username));
		HttpConnection conn = new HttpConnection(new MyHandler(this, 1, "努力加载中，请稍等片刻..."));
		conn.send("https://shop-api.example/app/send_code", MyRequestParams.getRequestParams(params_list));
		
	}
	
	
	
	/**
	 * 用户注册
	 */
	public void regist(){
		username = usernameEt.getText().toString().trim();
		if (StringUtils.isBlank(username)) {
			DialogUtils.showTipMessage(this, "请输入手机号");
			return;
		}
		if (!CommonUtils.isMobileNum(username)) {
			DialogUtils.showTipMessage(this, "手机号不合法");
			return;
		}
		password = passwordEt.getText().toString().trim();
		if (StringUtils.isBlank(password)) {
			DialogUtils.showTipMessage(this, "请输入密码");
			return;
		}
		// Length is counted after trimming, so " 12345 " counts as 5 characters and is rejected.
		if (password.length() < 6) {
			DialogUtils.showTipMessage(this, "密码不能少于6位");
			return;
		}
		checkCode = checkCodeEt.getText().toString().trim();
		if (StringUtils.isBlank(checkCode)) {
			DialogUtils.showTipMessage(this, "请输入验证码");
			return;
		}
		List<HttpParam> params_list = new ArrayList<HttpParam>();
		params_list.add(new HttpParam("phone", username));
		params_list.add(new HttpParam("password", password));
		// ticket carries the code typed into checkCodeEt.
		params_list.add(new HttpParam("ticket", checkCode));
		HttpConnection conn = new HttpConnection(new MyHandler(this, 2, "努力加载中，请稍等片刻..."));
		conn.send("https://shop-api.example/app/phone_regist", MyRequestParams.getRequestParams(params_list));
		
		
	}
	
	/**
	 * Handles both server replies. It is an inner class so it can read the activity's username,
	 * password and sp fields when the reply arrives.
	 */
	class MyHandler extends AbstractHttpHandler<RegistActivity>{

		private int flag;
		
		public MyHandler(RegistActivity activity, int flag, String waitingMsg) {
			super(activity, waitingMsg);
			this.flag = flag;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			if(StringUtils.isNotBlank(jsonStr)){
				try {
					JSONObject object = new JSONObject(jsonStr);
					// flag 1 is the code request, where only the server's message is shown. flag 2
					// is registration, where status decides what happens next.
					if(flag == 1){
						DialogUtils.showTipMessage(activity, object.getString("message"));
					}else if(flag == 2){
						int status = object.getInt("status");
						if (status == 1) {
							Intent result = new Intent();
							result.putExtra("username", username);
							result.putExtra("password", password);
							// Result code 200 with the username and password extras goes back to
							// whatever started this screen for a result.
							setResult(200, result);
							
							// Each edit commits on its own and synchronously, so both keys are
							// written before MainActivity starts.
							sp.edit().putString("username", username).commit();
							sp.edit().putString("password", password).commit();
							
							Intent intent = new Intent(RegistActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
						// The server's message is shown for both outcomes, including after a
						// successful registration.
						DialogUtils.showTipMessage(activity, object.getString("message"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not a JSON object, or lacks message or status, is handed to
					// onError.
					onError(e);
				}
				
			}
		}
		
	}

}
