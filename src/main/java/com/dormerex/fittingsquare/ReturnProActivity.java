/*
 * Lets the user fill in a return slip for one order. The order id and uid arrive as intent extras,
 * the user types a courier company and tracking number, and submit posts all four to return_pro.
 * On a 200 reply it opens PersonActivity and closes itself. On creation the screen also starts two
 * update checks, and it reports resume and pause to MobclickAgent for analytics.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.http.HttpUtil;
import com.dormerex.fittingsquare.listener.HttpInterface;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.utils.UpdateManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 退货单填写
 *
 */
@ContentView(R.layout.return_pro)
public class ReturnProActivity extends Activity {
	/**
	 * 用户账号相关标识
	 */
	public static final int USERNAME_CLEAR = 0;
	public static final int PASSWORD_CLEAR = 1;
	
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	@ViewInject(R.id.tv_find)
	private TextView orderIdTv;
	@ViewInject(R.id.back)
    private ImageView back;
	/** 快递公司 */
	@ViewInject(R.id.et_username)
	private EditText kuaidigongsi;
	
	
	/** 快递单号 */
	@ViewInject(R.id.et_password)
	private EditText kuaididanhao;
	
	 /** 提交按钮 */
	@ViewInject(R.id.btn_login)
	private Button submitBtn;
	
	/**
	 * These hold the trimmed inputs from the latest submit and are rewritten each time.
	 */
	private String gongsiming,kuaididan;
	private int uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**
		 * 检查更新
		 */
		UmengUpdateAgent.update(this);
		// setUpdateOnlyWifi(false) lets the update check run on mobile data as well.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UpdateManager manager = new UpdateManager(this);
		manager.checkedUpdate();
		ViewUtils.inject(this);
		init();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	public void init(){
		titleAddr.setText("退货单填写");
		// The order id is shown in orderIdTv and later read back from it for the order_id
		// parameter, so the view also serves as its storage.
		orderIdTv.setText(getIntent().getStringExtra("orderid"));
		// uid defaults to 0 when the extra is missing and is then sent as "0".
		uid = getIntent().getIntExtra("uid", 0);
	}
	@OnClick({R.id.back})
	public void onBackClick(View v){
		finish();
	}
	
	/**
	 * 清空或提交退货信息
	 */
	@OnClick({R.id.btn_reg, R.id.btn_login})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_reg:
			// btn_reg acts as the clear button on this screen, emptying both inputs without
			// sending a request.
			kuaidigongsi.setText("");
			kuaididanhao.setText("");
			break;
		case R.id.btn_login:
			submit();
			break;
		}
	}
	
	/**
	 * 提交退货单
	 */
	public void submit(){
		gongsiming = kuaidigongsi.getText().toString().trim();
		kuaididan = kuaididanhao.getText().toString().trim();
		// Inputs that trim to empty are rejected before any request, with one shared message for
		// either field.
		if(gongsiming==null||gongsiming.equals("")||kuaididan==null||kuaididan.equals("")){
			DialogUtils.showTipMessage(this, "快递公司名称或快递单号不能为空");
		}else{
			HttpUtil.clear();
			HttpUtil.setHttpRequestParam("kuaidigongsi", gongsiming);
			HttpUtil.setHttpRequestParam("kuaidihao", kuaididan);
			HttpUtil.setHttpRequestParam("uid", uid+"");
			HttpUtil.setHttpRequestParam("order_id", orderIdTv.getText().toString());
			HttpUtil.httpConnect(this, "https://shop-api.example/app/return_pro", true, new HttpInterface() {
				
				@Override
				public void postResult(String result, int resultCode) {
					Log.e("return_info", result);
					
					// Only HTTP code 200 navigates away. Any other code leaves the form as it was
					// and shows no message.
					switch (resultCode) {
					case 200:
					Intent intent = new Intent(ReturnProActivity.this,PersonActivity.class);
					startActivity(intent);
					finish();
						break;

					default:
						break;
					}
					
					
					
				}
			});
		}
	}

}
