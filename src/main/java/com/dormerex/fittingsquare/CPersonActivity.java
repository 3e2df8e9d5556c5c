/*
 * Shows the personal-center screen. It fetches the user's order counts, name and avatar from the
 * server and mirrors them into badge views. Taps on menu rows are routed to other screens behind a
 * login check, and the user can replace the avatar by camera or gallery. Requests go through
 * HttpConnection with a MyHandler whose flag tells onSucceed whether to parse a profile reply or
 * an upload reply. Avatar changes run as a chain of activity results: the chooser dialog sets
 * fileName and imageUri, a camera result triggers a crop into fileName, and a crop or gallery
 * result decodes, shows and uploads that file.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.utils.StaticUtils;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.dormerex.fittingsquare.view.SelectIconDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from the annotation, and fields marked ViewInject stay null until
 * ViewUtils.inject runs in onCreate.
 */
@ContentView(R.layout.fragment_personal)
public class CPersonActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.ll_dfk)
	private LinearLayout dfkLl;// 待付款
	@ViewInject(R.id.ll_dfh)
	private LinearLayout dfhLl;// 待发货

	@ViewInject(R.id.ll_dsh)
	private LinearLayout dshLl;// 待收货

	@ViewInject(R.id.ll_lszd)
	private LinearLayout lszdLl;// 历史账单
	@ViewInject(R.id.tv_show_username)
	private TextView showUsernameTv;
	@ViewInject(R.id.tv_cycle_num_dfk)
	private TextView cycle_dfkTv;// 待付款
	@ViewInject(R.id.tv_cycle_num_dfh)
	private TextView cycle_dfhTv;// 待发货
	@ViewInject(R.id.tv_cycle_num_dsh)
	private TextView cycle_dshTv;// 待收货
	@ViewInject(R.id.tv_cycle_num_lszd)
	private TextView cycle_lszdTv;// 历史账单

	/**
	 * These wrappers hold the count badges and are hidden whenever the matching count is zero or
	 * the profile reply is empty.
	 */
	@ViewInject(R.id.ll_cycle_dfk)
	private LinearLayout cycle_dfkLl;// 待付款
	@ViewInject(R.id.ll_cycle_dfh)
	private LinearLayout cycle_dfhLl;// 待发货
	@ViewInject(R.id.ll_cycle_dsh)
	private LinearLayout cycle_dshLl;// 待收货
	@ViewInject(R.id.ll_cycle_lszd)
	private LinearLayout cycle_lszdLl;// 历史账单

	@ViewInject(R.id.rl_address_manager)
	private RelativeLayout addressManagerRl;
	@ViewInject(R.id.rl_my_review)
	private RelativeLayout myReviewRl;
	@ViewInject(R.id.rl_help)
	private RelativeLayout helpRl;
	@ViewInject(R.id.iv_default_photo)
	private ImageView defaultPhotoIv;// 用户图标

	private View view;
	
	private BitmapUtils bitmapUtils;

	/**
	 * All request codes differ so onActivityResult can tell the results apart. LOGIN_REQUEST_CODE
	 * is also matched against the result code that the login screen returns.
	 */
	public static final int LOGIN_REQUEST_CODE = 100;
	public static final int REG_REQUEST_CODE = 101;
	// 返回工具栏
	@ViewInject(R.id.img_menu_fragment)
	private ImageView menuImageView;

	// 显示标题
	@ViewInject(R.id.tv_menu_title)
	private TextView titleTextView;
	
	@ViewInject(R.id.iv_icon_picture)
	private ImageView iconPictureIv;
	
	private MainActivity activity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any view field is touched, because the injected views are null
		// until now.
		ViewUtils.inject(this);
		ViewGroup root = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(root, this);
		bitmapUtils = new BitmapUtils(this);
		titleTextView.setText("个人中心");
		menuImageView
		.setBackgroundResource(R.drawable.brower_back_disabled);
		// The profile is loaded at once, and with no stored uid the request carries 0.
		applyData();
	}
	
	public void updateUsername(String username){
		showUsernameTv.setText(username);
	}
	
	
	
	/**
	 * Opens the avatar chooser for a logged-in user. For a guest, isLogin starts the login screen
	 * instead and nothing else happens.
	 */
	@OnClick(R.id.ll_userInfo)
	private void showSelectIcon(View v){
		if(!isLogin()){
			return;
		}
		final SelectIconDialog dialog=new SelectIconDialog(this);
		dialog.show();
		//创建SD卡目录		
		File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"fittingsquare"+"/"+"cache"+"/");
		// The cache directory and its .nomedia marker are made only when the directory is missing,
		// and the marker keeps the media scanner from indexing these images. If the marker cannot
		// be created, the error is only printed.
		if(!file.exists()){
			file.mkdirs();
			try {
				new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"fittingsquare"+"/"+"cache"+"/"+".nomedia").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Button take=(Button) dialog.findViewById(R.id.dialog_take_photo);
		take.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera always writes to a fixed take.jpg, while fileName gets a fresh
				// timestamped path. takePictures later crops take.jpg into that path.
				fileName=StaticUtils.FILEPATH+System.currentTimeMillis()+".jpg";
				imageUri = Uri.fromFile(new File(StaticUtils.FILEPATH+"take.jpg"));
				Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CPersonActivity.TAKE_PICTURE);
				dialog.cancel();
			}
		});
		Button select=(Button) dialog.findViewById(R.id.dialog_select_phtot);
		select.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery picker crops straight into fileName, so imageUri and fileName name
				// the same file. The crop is a 200 by 200 square written to the file rather than
				// returned in the intent.
				fileName=StaticUtils.FILEPATH+System.currentTimeMillis()+".jpg";
				imageUri = Uri.fromFile(new File(fileName));
				Intent intent=new Intent(Intent.ACTION_GET_CONTENT,null);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);	
				startActivityForResult(intent, CPersonActivity.SELECT_IMAGE_CODE);
				dialog.cancel();
			}
		});

		Button cancel=(Button) dialog.findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
	
	}
	
	/**
	 * Second step of the camera path, run after TAKE_PICTURE succeeds. It crops the photo at
	 * imageUri to a 200 by 200 square, writes it to fileName, and its result comes back as
	 * TAKE_SELECT_PICTURE.
	 */
	public void takePictures(){
		Intent intent=new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CPersonActivity.TAKE_SELECT_PICTURE);
	}
	
	/**
	 * Final step of both paths: it decodes the cropped file named by fileName, shows it at once,
	 * then uploads the same file.
	 */
	public void setIcon(){
		Bitmap bitmap=BitmapFactory.decodeFile(fileName);
		defaultPhotoIv.setImageBitmap(bitmap);
		uploadImage(fileName);
	}
	
	/**
	 * UPLOAD_PICTURE and APPLY_DATA are the flags that tell MyHandler which reply it is parsing.
	 */
	static final int UPLOAD_PICTURE=0x01;
	/**
	 * Sends the stored uid (0 if none) and the image as a multipart body. The reply is handled
	 * under UPLOAD_PICTURE, which only shows the server's message.
	 */
	public void uploadImage(String fileName){
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", String.valueOf(getSharedPreferences("userdata", MODE_PRIVATE).getInt("uid", 0)));
		params.addBodyParameter("file1", new File(fileName));
		new HttpConnection(new MyHandler(this,UPLOAD_PICTURE,"努力加载中，请稍等片刻...")).send(
				"https://app-server.example/app/uploadavatar",
				params);
	}

	

	public static final int SELECT_IMAGE_CODE=200;//选择图片
	public static final int TAKE_PICTURE=201;//拍照
	public static final int TAKE_SELECT_PICTURE=202;
	public static final int BALANCE_CANCEL_ORDER=203;
	private String fileName;
	private Uri imageUri;
	/**
	 * Dispatches taps on the injected rows and buttons. Every target except registration, logout
	 * and back is gated by isLogin, which starts login and skips the target when the user is not
	 * logged in. The four order rows open the same list screen, told apart by r_id 1 to 4 and a
	 * title. They use BALANCE_CANCEL_ORDER, so their return refreshes the counts.
	 */
	@OnClick({ R.id.btn_person_regist, R.id.btn_person_quite, R.id.ll_dfk,
			R.id.ll_dfh, R.id.ll_dsh, R.id.ll_lszd, R.id.rl_address_manager,
			R.id.rl_return_manager, R.id.rl_my_review, R.id.rl_user_info,
			R.id.rl_my_cart, R.id.img_menu_fragment })
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_person_regist:
			intent = new Intent(this, RegistActivity.class);
			startActivityForResult(intent, REG_REQUEST_CODE);
			break;
		case R.id.btn_person_quite:
			SharedPreferences sp = getSharedPreferences(
					"userdata", MODE_PRIVATE);
			Editor editor = sp.edit();
			// clear removes every key in userdata, uid included, so the applyData that follows
			// asks for uid 0.
			editor.clear().commit();
			StaticUtils.IS_LOGIN = false;
			applyData();
			break;
		case R.id.ll_dfk:
			if (isLogin()) {
				intent = new Intent(this, WaitingHistoryActivity.class);
				// 待付款
				intent.putExtra("r_id", 1);
				intent.putExtra("title", "待付款");
				startActivityForResult(intent, BALANCE_CANCEL_ORDER);
			}
			break;
		case R.id.ll_dfh:
			if (isLogin()) {
				intent = new Intent(this, WaitingHistoryActivity.class);
				// 待发货
				intent.putExtra("r_id", 2);
				intent.putExtra("title", "待发货");
				startActivityForResult(intent, BALANCE_CANCEL_ORDER);
			}
			break;
		case R.id.ll_dsh:
			if (isLogin()) {
				intent = new Intent(this, WaitingHistoryActivity.class);
				// 待收货
				intent.putExtra("r_id", 3);
				intent.putExtra("title", "待收货");
				startActivityForResult(intent, BALANCE_CANCEL_ORDER);
			}
			break;
		case R.id.ll_lszd:
			if (isLogin()) {
				intent = new Intent(this, WaitingHistoryActivity.class);
				// 历史账单
				intent.putExtra("r_id", 4);
				intent.putExtra("title", "历史账单");
				startActivityForResult(intent, BALANCE_CANCEL_ORDER);
			}
			break;
		case R.id.rl_address_manager:
			if (isLogin()) {
				intent = new Intent(this, AddressManagerActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_my_review:
			if (isLogin()) {
				startActivity(new Intent(this, MyCollectActivity.class));
			}
			break;
		case R.id.rl_user_info:
			if (isLogin()) {
				startActivity(new Intent(this, UserInfoActivity.class));
			}
			break;
		case R.id.rl_return_manager:
			if (isLogin()) {
				startActivity(new Intent(this, RefundManagerActivity.class));
			}
			break;
		case R.id.rl_my_cart:
			if (isLogin()) {
				startActivity(new Intent(this, ShoppingBusActivity.class));
			}
			break;
		case R.id.img_menu_fragment:
			onBackPressed();
			break;
		}
	}

	static final int APPLY_DATA = 0x02;
	/**
	 * Requests the profile summary for the stored uid, falling back to 0. MyHandler under
	 * APPLY_DATA fills the badges, name and avatar from the reply.
	 */
	public void applyData() {
		List<HttpParam> httpParams=new ArrayList<HttpParam>();
		httpParams.add(new HttpParam("uid",getSharedPreferences("userdata", MODE_PRIVATE).getInt("uid", 0)));
		new HttpConnection(new MyHandler(this,APPLY_DATA,"努力加载中，请稍等片刻...")).send(
				"https://app-server.example/app/user_list",
				MyRequestParams.getRequestParams(httpParams));
	}

	/**
	 * Receives replies for both requests. The flag set at construction picks the parsing branch,
	 * so each handler instance serves one kind of request.
	 */
	class MyHandler extends AbstractHttpHandler<CPersonActivity> {

		private int flag = 0;

		public MyHandler(CPersonActivity activity,int flag,String waitingMsg) {
			super(activity,waitingMsg);
			this.flag = flag;
		}

		public void onSucceed(String json) {
			super.onSucceed(json);
			Log.i("return_info", json);
		
			// A non-empty reply is parsed according to the flag. An empty reply, for either flag,
			// resets the screen to the guest state.
			if (!StringUtils.isNull(json)) {
				try {
					switch (flag) {
					case UPLOAD_PICTURE:
						JSONObject temp = new JSONObject(json);
						int status = temp.getInt("status");
						String msg = temp.getString("message");
						DialogUtils.showTipMessage(activity, msg);
						break;
					case APPLY_DATA:
						JSONObject jsonObject = new JSONObject(json);
						int cart = jsonObject.getInt("cart");
						int nopay = jsonObject.getInt("nopay");
						// A zero count hides its badge. For example, nopay 3 shows the badge with
						// "3", while nopay 0 hides it; the other three counts follow the same
						// rule.
						if (nopay != 0) {
							cycle_dfkLl.setVisibility(View.VISIBLE);
							cycle_dfkTv.setText(String.valueOf(nopay));
						} else {
							cycle_dfkLl.setVisibility(View.GONE);
						}
						int noship = jsonObject.getInt("noship");
						if (noship != 0) {
							cycle_dfhLl.setVisibility(View.VISIBLE);
							cycle_dfhTv.setText(String.valueOf(noship));
						} else {
							cycle_dfhLl.setVisibility(View.GONE);
						}
						int noget = jsonObject.getInt("noget");
						if (noget != 0) {
							cycle_dshLl.setVisibility(View.VISIBLE);
							cycle_dshTv.setText(String.valueOf(noget));
						} else {
							cycle_dshLl.setVisibility(View.GONE);
						}
						int history = jsonObject.getInt("history");
						if (history != 0) {
							cycle_lszdLl.setVisibility(View.VISIBLE);
							cycle_lszdTv.setText(String.valueOf(history));
						} else {
							cycle_lszdLl.setVisibility(View.GONE);
						}
						// The avatar is loaded only when touxiang is non-empty; otherwise the
						// previous image stays.
						String touxiang=jsonObject.getString("touxiang");
						String uname=jsonObject.getString("uname");
						
						showUsernameTv.setText(uname);
						if(!StringUtils.isNull(touxiang)){
							bitmapUtils.display(defaultPhotoIv, touxiang);
						}
						break;
					}
				} catch (JSONException e) {
					// A missing key or malformed JSON stops parsing at that point. Badges updated
					// before it keep their new values, and later views keep their old ones.
					e.printStackTrace();
				}
			} else {
				cycle_dfkLl.setVisibility(View.GONE);
				cycle_dfhLl.setVisibility(View.GONE);
				cycle_dshLl.setVisibility(View.GONE);
				cycle_lszdLl.setVisibility(View.GONE);
				showUsernameTv.setText("");
				// Both the background and the image are set to the default picture so no earlier
				// avatar stays visible.
				defaultPhotoIv.setBackgroundResource(R.drawable.default_photo);
				defaultPhotoIv.setImageResource(R.drawable.default_photo);
			}

		}

	}

	/**
	 * Reads the global login flag. When the user is not logged in, it starts the login screen and
	 * returns false, so callers only need to return on false.
	 */
	public boolean isLogin() {
		if (!StaticUtils.IS_LOGIN) {
			Intent intent = new Intent(CPersonActivity.this,
					LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
			return false;
		}
		return true;

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(String.valueOf(requestCode)
				+ "-----------------------------" + resultCode);

		// The branches are tested in order. Any request code other than the three picture codes
		// ends in applyData, so login with any result code, registration and the order lists all
		// refresh the profile.
		if (requestCode == LOGIN_REQUEST_CODE
				&& resultCode == LOGIN_REQUEST_CODE) {
			this.applyData();
		}else if(requestCode == SELECT_IMAGE_CODE||requestCode==TAKE_SELECT_PICTURE){
			// The result must be OK and carry an intent, but the image itself is read from
			// fileName, not from data.
			if (resultCode == RESULT_OK
					&& (data != null )) {
				setIcon();
				
			}
		}else if(requestCode == TAKE_PICTURE){
			// A cancelled camera ends the chain here, with no crop and no upload.
			if (resultCode == RESULT_OK) {
				takePictures();
			}
		}else {
			applyData();
		}
	}
}
