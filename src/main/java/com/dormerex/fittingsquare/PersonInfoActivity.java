/*
 * Lets the user edit profile details, with the uid and login name arriving as intent extras. The
 * save button validates the form and posts every field together with the uid. The inner handler
 * shows the server's message, and on status 1 it opens MainActivity and closes this screen.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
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
 * 
 * 个人信息
 * 
 */
@ContentView(R.layout.activity_person_info)
public class PersonInfoActivity extends Activity {

	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	@ViewInject(R.id.setting)
	private ImageView setting;
	@ViewInject(R.id.item1)
	private EditText username;
	@ViewInject(R.id.item2)
	private EditText phone;
	@ViewInject(R.id.item3)
	private EditText email;
	@ViewInject(R.id.item4)
	private EditText name;
	@ViewInject(R.id.item6)
	private EditText address;
	@ViewInject(R.id.item5)
	private EditText idcard;
	
	private int uid;
	private String loginname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be dropped before the layout is set. inject sets the layout from
		// @ContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup contentView =CommonUtils.getContentView(this);
		CommonUtils.changeFonts(contentView, this);
		init();
		// Without an extra, uid is 0 and is sent that way on save. Only the username field is
		// prefilled; the others start empty.
		uid = getIntent().getIntExtra("uid",0);
		loginname = getIntent().getStringExtra("username");
		username.setText(loginname);
	}

	public void init() {
		titleAddr.setText("个人信息");
		back.setBackgroundResource(R.drawable.brower_back_disabled);
		setting.setBackgroundResource(R.drawable.btn_save);
	}

	@OnClick({ R.id.back, R.id.setting })
	public void onClick(View v) {
		switch (v.getId()) {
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

	public void saveData() {
		
		// Every field is trimmed first, so input made only of spaces counts as blank.
		final String susername = username.getText().toString().trim();
		final String sphone = phone.getText().toString().trim();
		final String semail = email.getText().toString().trim();
		final String sname = name.getText().toString().trim();
		final String sidcard = idcard.getText().toString().trim();
		final String saddress = address.getText().toString().trim();
		// Checks run in this order and stop at the first blank field, showing its tip: phone,
		// name, ID number, then address. Username and email may be empty and are still sent.
		if (StringUtils.isBlank(sphone)) {
			DialogUtils.showTipMessage(this, "电话不能为空");
		} else if (StringUtils.isBlank(sname)) {
			DialogUtils.showTipMessage(this, "姓名不能为空");
		} else if (StringUtils.isBlank(sidcard)) {
			DialogUtils.showTipMessage(this, "身份证号不能为空");
		} else if (StringUtils.isBlank(saddress)) {
			DialogUtils.showTipMessage(this, "住址不能为空");
		} else {
			List<HttpParam> params = new ArrayList<HttpParam>();
			HttpParam uidParam = new HttpParam("uid", uid);
			params.add(uidParam);
			HttpParam nameParam = new HttpParam("uname", susername);
			params.add(nameParam);
			HttpParam phoneParam = new HttpParam("phone", sphone);
			params.add(phoneParam);
			HttpParam emailParam = new HttpParam("email", semail);
			params.add(emailParam);
			// Both password fields go out as empty strings alongside the profile fields.
			HttpParam oldParam = new HttpParam("old_pass", "");
			params.add(oldParam);
			HttpParam newParam = new HttpParam("new_pass", "");
			params.add(newParam);
			HttpParam lastnameParam = new HttpParam("lastname", sname);
			params.add(lastnameParam);
			HttpParam idParam = new HttpParam("idnumber", sidcard);
			params.add(idParam);
			HttpParam addrParam = new HttpParam("addr", saddress);
			params.add(addrParam);

			// The reply arrives in MyHandler below.
			new HttpConnection(new MyHandler(this, "努力加载中，请稍等片刻...")).send(
					"https://shop.example/app/update_user_info",
					MyRequestParams.getRequestParams(params));
		}
	}

	class MyHandler extends AbstractHttpHandler<PersonInfoActivity> {

		public MyHandler(PersonInfoActivity activity, String waitingMsg) {
			super(activity, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			// A blank reply is ignored and the form stays open.
			if (StringUtils.isBlank(jsonStr)) {
				return;
			}
			try {
				JSONObject jObj = new JSONObject(jsonStr);
				int status = jObj.getInt("status");
				String message = jObj.getString("message");
				DialogUtils.showTipMessage(activity, message);
				// Only status 1 leaves the form: MainActivity starts and this activity finishes.
				// Any other status just shows the message and keeps the user's edits on screen.
				if (status == 1) {
					Intent intent = new Intent(activity, MainActivity.class);
					PersonInfoActivity.this.startActivity(intent);
					activity.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
