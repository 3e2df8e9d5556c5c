/*
 * Login screen. It tries saved credentials automatically and otherwise lets the user log in,
 * register or reset the password. onCreate starts update checks, binds the views, attaches
 * watchers that show each clear button only while its field has text, and then calls checkLogin.
 * Both checkLogin and login post the username, password and device id to checkUser through
 * HttpUtil, whose parameters are cleared before each request. On status 1 they set
 * StaticUtils.IS_LOGIN, save uid and key to the "userdata" preferences, open MainActivity and
 * finish this screen. An account returned from registration is filled in and logged in through
 * onActivityResult.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dormerex.fittingsquare.http.HttpUtil;
import com.dormerex.fittingsquare.listener.HttpInterface;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.utils.StaticUtils;
import com.dormerex.fittingsquare.utils.UpdateManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.login_layout)
public class LoginActivity extends Activity {

	@ViewInject(R.id.et_username)
	private EditText usernameEt;

	@ViewInject(R.id.et_password)
	private EditText passwordEt;

	@ViewInject(R.id.btn_username_clear)
	private Button usernameClearBtn;

	@ViewInject(R.id.btn_password_clear)
	private Button passwordClearBtn;

	@ViewInject(R.id.btn_login)
	private Button loginBtn;

	@ViewInject(R.id.tv_find)
	private Button findPassBtn;

	private String username;

	private String password;
	
	/**
	 * Preferences file "userdata" holds username, password, uid and key between runs. checkLogin
	 * reads the saved account from it.
	 */
	private SharedPreferences sp=null;

	// 清除按钮监听器参数，0为输入用户名时的监听器，1为输入密码时的监听器
	public static final int USERNAME_CLEAR = 0;
	/**
	 * Passed to MyTextWatcher to choose which field and clear button it handles.
	 */
	public static final int PASSWORD_CLEAR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before ViewUtils.inject, because inject sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 检测更新
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		new UpdateManager(this).checkedUpdate();

		// Must come before the watchers and checkLogin below, since the EditText fields are null
		// until injected.
		ViewUtils.inject(this);

		// 输入框监听事件
		usernameEt.addTextChangedListener(new MyTextWatcher(USERNAME_CLEAR));
		passwordEt.addTextChangedListener(new MyTextWatcher(PASSWORD_CLEAR));

		sp=this.getSharedPreferences("userdata", MODE_PRIVATE);
		// 改变所有字体
		ViewGroup root = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(root, this);

		init();
		// Runs after inject and after the watchers are attached. As a result, filling the fields
		// with saved values also shows their clear buttons.
		checkLogin();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void init() {
	}

	@OnClick({ R.id.btn_reg, R.id.btn_username_clear, R.id.btn_password_clear,
			R.id.btn_login, R.id.tv_find })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reg:
			Intent intent = new Intent(this, RegistActivity.class);
			// Request code 200. onActivityResult does not check it and acts on any non-null
			// returned intent.
			startActivityForResult(intent, 200);
			break;
		case R.id.btn_username_clear:
			usernameEt.setText("");
			break;
		case R.id.btn_password_clear:
			passwordEt.setText("");
			break;
		case R.id.btn_login:
			// 登录
			login();
			break;
		case R.id.tv_find:
			startActivity(new Intent(this, ResetPassActivity.class));
			break;
		}
	};

	/**
	 * Both fields are trimmed before the empty check. For example, "  " counts as empty and only
	 * shows the tip, with no request sent.
	 */
	public void login() {
		username = usernameEt.getText().toString().trim();
		password = passwordEt.getText().toString().trim();
		if (username == null || "".equals(username) || password == null|| "".equals(password)) {
			DialogUtils.showTipMessage(this, "手机号或密码不能为空");
		}else{
			// Removes parameters left by an earlier request before the three for this call are
			// set.
			HttpUtil.clear();
			HttpUtil.setHttpRequestParam("username", username);
			HttpUtil.setHttpRequestParam("password", password);
			HttpUtil.setHttpRequestParam("hashs", CommonUtils.getDeviceId(this));
			HttpUtil.httpConnect(this,
					"https://server.example/app/checkUser", true,
					new HttpInterface() {
						@Override
						public void postResult(String result, int resultCode) {
							Log.e("return_info", "checkUser result code " + resultCode);
							// Only HTTP 200 is handled; any other code ends here with no message.
							switch (resultCode) {
							case 200:
									JSONObject object;
									try {
										object = new JSONObject(result);
										// optString reads status as text, so both a string "1" and
										// a number 1 match. A missing key gives "", which leads to
										// the error toast.
										String status = object.optString("status");
										if ("1".equals(status)) {
											StaticUtils.IS_LOGIN = true;
											
											// The credentials are saved only after the server
											// accepts them. getInt and getString below throw
											// JSONException when uid or key is missing, and the
											// catch only prints it.
											sp.edit().putString("username", username).commit();
											sp.edit().putString("password", password).commit();
											sp.edit().putInt("uid", object.getInt("uid")).commit();
											sp.edit().putString("key", object.getString("key")).commit();
											
											Intent intent = new Intent(LoginActivity.this, MainActivity.class);
											startActivity(intent);
											// Finished so that leaving MainActivity does not
											// return to the login form.
											finish();
										} else {
											Toast.makeText(LoginActivity.this, "用户名或密码错误",Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								
								break;
							}
						}

					});
		}
	}
	
	/**
	 * Tries an automatic login only when not already logged in and both a saved username and a
	 * saved password exist.
	 */
	private void checkLogin(){
		sp=getSharedPreferences("userdata", MODE_PRIVATE);
		username = sp.getString("username", "");
		password = sp.getString("password", "");
		if (!StaticUtils.IS_LOGIN&&!username.equals("")&&!password.equals("")) {
			usernameEt.setText(username);
			passwordEt.setText(password);
			
			HttpUtil.clear();
			HttpUtil.setHttpRequestParam("username", username);
			HttpUtil.setHttpRequestParam("password", password);
			HttpUtil.setHttpRequestParam("hashs", CommonUtils.getDeviceId(this));
			HttpUtil.httpConnect(this,"https://server.example/app/checkUser", true,
					new HttpInterface() {
						@Override
						public void postResult(String result, int resultCode) {

							switch (resultCode) {
							case 200:
								Log.i("return_info", "checkUser result code " + resultCode);
								try {
									JSONObject object = new JSONObject(result);
									// Unlike login, status is read with getInt here. The reply
									// must also contain message and wanshan, since getString
									// throws when a key is missing and the catch then skips the
									// rest.
									int status = object.getInt("status");
									object.getString("message");
									object.getString("wanshan");

									System.out.println(status);
									
									if (1==status) {
										StaticUtils.IS_LOGIN=true;
										// One editor carries both puts into a single commit. The
										// credentials are not rewritten because they already came
										// from these preferences.
										sp.edit().putInt("uid", object.getInt("uid")).putString("key", object.getString("key")).commit();
										Intent intent = new Intent(LoginActivity.this, MainActivity.class);
										startActivity(intent);
										finish();
									} else {
										// the saved password was refused: stay here to log in again
										Toast.makeText(LoginActivity.this, "用户名或密码错误",Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							}
						}

					});
		}
	}
	
	/**
	 * Shows or hides one clear button, chosen by index, according to whether its field is empty.
	 */
	class MyTextWatcher implements TextWatcher {
		private int index;

		public MyTextWatcher(int index) {
			this.index = index;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE hides the button but keeps its layout space, so the field does not shift
			// when text appears.
			if (index == USERNAME_CLEAR) {
				if (usernameEt.getText().toString() != null
						&& !usernameEt.getText().toString().equals("")) {
					usernameClearBtn.setVisibility(View.VISIBLE);
				} else {
					usernameClearBtn.setVisibility(View.INVISIBLE);
				}
			} else if (index == PASSWORD_CLEAR) {
				if (passwordEt.getText().toString() != null
						&& !passwordEt.getText().toString().equals("")) {
					passwordClearBtn.setVisibility(View.VISIBLE);
				} else {
					passwordClearBtn.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null intent triggers a login, whatever the request or result code. For example,
		// a back press from registration returns null data and does nothing.
		if (data != null) {
			username = data.getStringExtra("username");
			password = data.getStringExtra("password");
			// login() reads the input fields, so fill them with the returned account
			usernameEt.setText(username);
			passwordEt.setText(password);
			login();
		}
	}
}
