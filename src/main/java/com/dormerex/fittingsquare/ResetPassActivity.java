/*
 * First step of a password reset. The user enters a phone number, asks find_pass1 to send a code,
 * then enters that code to move on to ResetPassActivity_1 with the number and code as extras. A
 * five-minute TimeCount disables the send button while it runs and restores it when it ends. The
 * timer starts as soon as the request goes out and is stopped early if the reply is not status 1
 * or cannot be parsed. onDestroy cancels the timer so it stops ticking.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.fittingsquare.http.HttpUtil;
import com.dormerex.fittingsquare.listener.HttpInterface;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码Activity
 *
 */
@ContentView(R.layout.activity_resetpass)
public class ResetPassActivity extends Activity {
	private static final String TAG = "ResetPassActivity";
	@ViewInject(R.id.title_top_bar)
	private TextView titleTextView;
	@ViewInject(R.id.btn)
	private Button btn;
	@ViewInject(R.id.edit)
	private EditText phoneEt;
	@ViewInject(R.id.edit1)
	private EditText checkCodeEt;
	
	private TimeCount timeCount = null;
	
	protected void onCreate(Bundle savedInstanceState)  
	{  
	    super.onCreate(savedInstanceState); 
	    
	    ViewUtils.inject(this);
	    
	    titleTextView.setText("重置密码");
	    
	    // 1000*60*5 = 300000 ms with a tick every 1000 ms, so the button counts down from about
	    // 300 seconds.
	    timeCount = new TimeCount(1000*60*5, 1000);//5分钟内禁止重复获取验证码
	    
	    
	}
	@OnClick({R.id.back,R.id.btn,R.id.btn_1})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn:
			requestCheckCode();
			break;
		case R.id.btn_1:
			next();
			break;
		}
	}
	/**
	 * 跳下一页
	 */
	private void next() {
		String content = checkCodeEt.getText().toString();
		if(StringUtils.isNull(content)){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}else{
			// the server checks the code against the number with the reset
			Intent intent = new Intent(ResetPassActivity.this, ResetPassActivity_1.class);
			// ResetPassActivity_1 reads these two extras by the keys "mobile" and "code".
			intent.putExtra("mobile", phoneEt.getText().toString());
			intent.putExtra("code", content);
			startActivityForResult(intent, 101);
			finish();
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick calls from touching btn after the screen is gone.
		timeCount.cancel();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 and result code 200 match what ResetPassActivity_1 sets after a
		// successful reset.
		if(requestCode == 101 && resultCode == 200){
			finish();
		}
	};
	
	private void requestCheckCode(){
		String content = phoneEt.getText().toString();
		if(StringUtils.isNull(content)){
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}else if(!CommonUtils.isMobileNum(content)){
			Toast.makeText(this, "您的手机号码有误", Toast.LENGTH_SHORT).show();
		}else{
			// The timer starts before the reply comes back, so the button is locked even while the
			// request is pending.
			timeCount.start();
			HttpUtil.clear();
			HttpUtil.setHttpRequestParam("phone", content);
			HttpUtil.httpConnect(this, "https://shop-api.example/app/find_pass1", true, new HttpInterface() {
				
				@Override
				public void postResult(String result, int resultCode) {
					try {
						JSONObject object = new JSONObject(result);
						Toast.makeText(ResetPassActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
						if(1 != object.optInt("status")){
							timeCount.cancel();
							// cancel() alone would leave the button locked with its countdown
							// text. Calling onFinish directly restores the label, background and
							// clickability at once.
							timeCount.onFinish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						timeCount.cancel();
						timeCount.onFinish();
						Toast.makeText(ResetPassActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			btn.setText("获取验证码");
			btn.setBackgroundResource(R.drawable.bg_btn_g);
			btn.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			btn.setClickable(false);
			btn.setBackgroundResource(R.drawable.bg_btn_h);
			// millisUntilFinished is divided down to whole seconds, so 299400 ms shows as 299.
			btn.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
}
