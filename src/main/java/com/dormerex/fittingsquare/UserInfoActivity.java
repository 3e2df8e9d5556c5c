/*
 * Loads the signed-in user's profile into editable fields and saves changes back, optionally
 * changing the password. applyData fetches the profile, saveData validates the fields and posts
 * them, and login re-authenticates with the new password when one was set. One MyHandler class,
 * told apart by USER_INFO, SAVE_USER_INFO or RELOGIN, handles all three responses. A save chains
 * into a relogin, and a relogin stores credentials in the "userdata" preferences.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.utils.StaticUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends Activity {

	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.setting)
	private ImageView setting;
	@ViewInject(R.id.et_name)
	private EditText nameEt;
	@ViewInject(R.id.et_phone)
	private EditText phoneEt;
	@ViewInject(R.id.et_lastname)
	private EditText lastnameEt;
	@ViewInject(R.id.et_idcard)
	private EditText idcardEt;
	@ViewInject(R.id.et_addr)
	private EditText addrEt;
	@ViewInject(R.id.et_mail)
	private EditText mailEt;
	@ViewInject(R.id.et_oldpassword)
	private EditText oldPassEt;
	@ViewInject(R.id.et_newpassword)
	private EditText newPassEt;
	@ViewInject(R.id.et_repassword)
	private EditText rePassEt;

	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;

	/**
	 * Request kinds carried by MyHandler.flag, each selecting one branch of onSucceed.
	 */
	static final int USER_INFO = 0;
	static final int SAVE_USER_INFO = 1;
	static final int RELOGIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup viewGroup = CommonUtils.getContentView(UserInfoActivity.this);
		CommonUtils.changeFonts(viewGroup, UserInfoActivity.this);
		init();
		applyData();
	}

	public void init() {
		titleAddr.setText("用户信息");
		// The toolbar's left and right buttons are restyled as back and save; onClick maps them to
		// onBackPressed and saveData.
		back.setBackgroundResource(R.drawable.brower_back_disabled);
		setting.setBackgroundResource(R.drawable.btn_save);
	}

	@OnClick({ R.id.back, R.id.setting })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.setting:
			saveData();
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the profile for the stored uid, or 0 if none is stored; the USER_INFO branch of
	 * MyHandler fills the fields.
	 */
	public void applyData() {
		ArrayList<HttpParam> httpParams = new ArrayList<HttpParam>();
		SharedPreferences preferences = getSharedPreferences("userdata", MODE_PRIVATE);
		httpParams.add(new HttpParam("uid", preferences.getInt("uid", 0)));
		MyHandler myHandler = new MyHandler(UserInfoActivity.this, USER_INFO,
				"努力加载中，请稍等片刻...");
		HttpConnection httpConnection = new HttpConnection(myHandler);
		httpConnection.send(
				"https://api.example/app/user_info",
				MyRequestParams.getRequestParams(httpParams));
	}

	public void saveData() {
		String mobile = phoneEt.getText().toString();
		String email = mailEt.getText().toString();
		String lastname = lastnameEt.getText().toString();
		String idnumber = idcardEt.getText().toString();
		String addr = addrEt.getText().toString();
		String old_pass = oldPassEt.getText().toString();
		String new_pass = newPassEt.getText().toString();
		String re_pass = rePassEt.getText().toString();
		// Changing the password is all or nothing. If any of the three fields has text, all three
		// must be filled, each must be at least 6 characters, and the new password must equal the
		// repeat. For example, old "abc123", new "abcdef" and repeat "abcdeg" pass the first two
		// checks and stop at the mismatch. Only "" counts as empty here, so spaces count as text,
		// unlike the isBlank checks below.
		if (!old_pass.equals("") || !new_pass.equals("")
				|| !re_pass.equals("")) {
			if (old_pass.equals("") || new_pass.equals("")
					|| re_pass.equals("")) {
				DialogUtils.showTipMessage(UserInfoActivity.this, "密码不能为空！");
				return;
			} else if (old_pass.length() < 6 || new_pass.length() < 6
					|| re_pass.length() < 6) {
				DialogUtils.showTipMessage(UserInfoActivity.this, "密码不能少于6位！");
				return;
			} else if (!new_pass.equals(re_pass)) {
				DialogUtils.showTipMessage(UserInfoActivity.this, "两次密码不一致");
				return;
			}
		}

		// Contact fields are checked for blankness first, in this order, and then for format. The
		// first failure shows its message and returns before anything is sent.
		if (StringUtils.isBlank(mobile)) {
			DialogUtils.showTipMessage(UserInfoActivity.this, "电话不能为空");
			return;
		} else if (StringUtils.isBlank(lastname)) {
			DialogUtils.showTipMessage(UserInfoActivity.this, "姓名不能为空");
			return;
		} else if (StringUtils.isBlank(idnumber)) {
			DialogUtils.showTipMessage(UserInfoActivity.this, "身份证号不能为空");
			return;
		} else if (StringUtils.isBlank(addr)) {
			DialogUtils.showTipMessage(UserInfoActivity.this, "住址不能为空");
			return;
		} else if (StringUtils.isBlank(email)) {
			DialogUtils.showTipMessage(UserInfoActivity.this, "邮箱不能为空");
			return;
		} else if (!CommonUtils.isEmail(email)) {
			DialogUtils.showTipMessage(UserInfoActivity.this, "邮箱不合法");
			return;
		} else if (!CommonUtils.isMobileNum(mobile)) {
			DialogUtils.showTipMessage(UserInfoActivity.this, "电话号码不合法");
			return;
		} else if (!CommonUtils.isCardNum(idnumber)) {
			DialogUtils.showTipMessage(UserInfoActivity.this, "身份证号不合法");
			return;
		}

		ArrayList<HttpParam> httpParams = new ArrayList<HttpParam>();
		SharedPreferences preferences = getSharedPreferences("userdata", MODE_PRIVATE);
		httpParams.add(new HttpParam("uid", preferences.getInt("uid", 0)));
		httpParams.add(new HttpParam("phone", mobile));
		httpParams.add(new HttpParam("email", email));
		// The password fields are sent even when empty, which is the case where no change is made.
		httpParams.add(new HttpParam("old_pass", old_pass));
		httpParams.add(new HttpParam("new_pass", new_pass));
		httpParams.add(new HttpParam("lastname", lastname));
		httpParams.add(new HttpParam("idnumber", idnumber));
		httpParams.add(new HttpParam("addr", addr));

		MyHandler myHandler = new MyHandler(UserInfoActivity.this,
				SAVE_USER_INFO, "努力加载中，请稍等片刻...");
		HttpConnection httpConnection = new HttpConnection(myHandler);
		httpConnection.send("https://api.example/app/update_user_info",
				MyRequestParams.getRequestParams(httpParams));
	}

	/**
	 * Logs in again with the username from nameEt, the new password, and the device id as hashs.
	 * In this class it is called from the SAVE_USER_INFO branch after a save that set a new
	 * password.
	 */
	public void login() {
		ArrayList<HttpParam> httpParams = new ArrayList<HttpParam>();
		httpParams.add(new HttpParam("username", nameEt.getText().toString()));
		httpParams.add(new HttpParam("password", newPassEt.getText().toString()));
		httpParams.add(new HttpParam("hashs", CommonUtils
				.getDeviceId(UserInfoActivity.this)));
		MyHandler myHandler = new MyHandler(UserInfoActivity.this, RELOGIN,
				"努力加载中，请稍等片刻...");
		HttpConnection httpConnection = new HttpConnection(myHandler);
		httpConnection.send(
				"https://api.example/app/checkUser",
				MyRequestParams.getRequestParams(httpParams));
	}

	class MyHandler extends AbstractHttpHandler<UserInfoActivity> {

		private int flag = 0;

		public MyHandler(UserInfoActivity activity, int flag,
				String waitingMessage) {
			super(activity, waitingMessage);
			this.flag = flag;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			// A blank body is ignored for every flag. A missing key throws JSONException, which is
			// printed and skips the rest of that branch.
			if (!StringUtils.isBlank(jsonStr)) {
				try {
					// Copies the profile keys into the form. uname goes to nameEt, which login
					// later sends as the username.
					if (flag == USER_INFO) {
						JSONObject jsonObject = new JSONObject(jsonStr);
						String uname = jsonObject.getString("uname");
						String mobile = jsonObject.getString("mobile");
						String email = jsonObject.getString("email");
						String lastname = jsonObject.getString("lastname");
						String idnumber = jsonObject.getString("idnumber");
						String addr = jsonObject.getString("addr");
						nameEt.setText(uname);
						phoneEt.setText(mobile);
						mailEt.setText(email);
						lastnameEt.setText(lastname);
						idcardEt.setText(idnumber);
						addrEt.setText(addr);

					} else if (flag == SAVE_USER_INFO) {
						JSONObject jsonObject = new JSONObject(jsonStr);
						int status = jsonObject.getInt("status");
						String message = jsonObject.getString("message");
						DialogUtils.showTipMessage(UserInfoActivity.this,
								message);
						// Status 1 with no new password closes the screen. Status 1 with a new
						// password starts login so that the stored credentials match. Any other
						// status keeps the screen open after the message.
						if (status == 1 && newPassEt.getText().toString().equals("")) {
							activity.finish();
						} else if (status == 1) {
							login();
						}
					} else if (flag == RELOGIN) {
						JSONObject jsonObject = new JSONObject(jsonStr);
						int status = jsonObject.getInt("status");
						jsonObject.getString("message");
						// On status 1 the login flag is set, and username, password, uid and key
						// are written to "userdata", each with its own commit.
						if (1 == status) {
							StaticUtils.IS_LOGIN = true;
							SharedPreferences preferences = getSharedPreferences(
									"userdata", MODE_PRIVATE);
							preferences
									.edit()
									.putString("username",
											nameEt.getText().toString())
									.commit();
							preferences
									.edit()
									.putString("password",
											newPassEt.getText().toString())
									.commit();
							preferences.edit()
									.putInt("uid", jsonObject.getInt("uid"))
									.commit();
							preferences.edit()
									.putString("key",
											jsonObject.getString("key"))
									.commit();
						}
						// The screen closes after the relogin attempt, whatever the status.
						activity.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
