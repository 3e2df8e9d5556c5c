/*
 * Second step of a password reset. It takes the phone number and code passed in as extras, checks
 * that the two new-password fields are filled in and equal, and posts them to find_pass2. A status
 * of 1 returns result code 200 and closes the screen. Any other status shows the server's message,
 * and an unparseable reply shows a fixed failure text.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.fittingsquare.http.HttpUtil;
import com.dormerex.fittingsquare.listener.HttpInterface;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码Activity_1
 *
 */
@ContentView(R.layout.activity_resetpass1)
public class ResetPassActivity_1 extends Activity {
	private static final String TAG = "ResetPassActivity_1";
	@ViewInject(R.id.title_top_bar)
	private TextView titleTextView;
	@ViewInject(R.id.edit)
	private EditText newPassEt;
	@ViewInject(R.id.edit1)
	private EditText rePassEt;
	private String mobile = "";
	private String code = "";
	
	protected void onCreate(Bundle savedInstanceState)  
	{  
	    super.onCreate(savedInstanceState); 
	    ViewUtils.inject(this);
	    titleTextView.setText("重置密码");
	    mobile = getIntent().getStringExtra("mobile");
	    // Both extras become null if the screen is started without them, replacing the
	    // empty-string defaults.
	    code = getIntent().getStringExtra("code");
	}
	@OnClick({R.id.back,R.id.btn_1})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_1:
			request();
			break;
		}
	}
	
	private void request() {
		String newPass = newPassEt.getText().toString();
		String rePass = rePassEt.getText().toString();
		if(StringUtils.isNull(newPass)){
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isNull(rePass)){
			Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
		}else if(!newPass.equals(rePass)){
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			HttpUtil.clear();
			HttpUtil.setHttpRequestParam("newpassword", newPass);
			// phone and ticket are the values carried over from the first reset step, sent
			// unchanged.
			HttpUtil.setHttpRequestParam("phone", mobile);
			HttpUtil.setHttpRequestParam("ticket", code);
			HttpUtil.httpConnect(this, "https://shop-api.example/app/find_pass2", true, new HttpInterface() {
				
				@Override
				public void postResult(String result, int resultCode) {
					Log.e(TAG, result);
					JSONObject object;
					try {
						object = new JSONObject(result);
						// optInt yields 0 when status is missing, which falls into the failure
						// branch.
						int status = object.optInt("status");
						if(1 == status){
							Intent intent = new Intent();
							// An empty Intent with code 200 is what the caller's onActivityResult
							// checks for, together with request code 101.
							setResult(200,intent);
							finish();
						}else{
							Toast.makeText(ResetPassActivity_1.this, object.optString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ResetPassActivity_1.this, "重置密码失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
