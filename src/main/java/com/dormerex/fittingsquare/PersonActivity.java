/*
 * Shows the signed-in user's personal centre. On creation it posts the stored uid to the account
 * endpoint, and the inner handler fills in the name, the avatar and four order-count badges from
 * the JSON reply. Taps on the rows open order lists, addresses, favourites and other screens. Most
 * of those taps first pass through isLogin, which sends guests to LoginActivity instead. Changing
 * the avatar is a chain of activity results that share the fileName and imageUri fields: the
 * picker dialog starts the camera or gallery, onActivityResult routes to takePictures or straight
 * to setIcon, and setIcon shows the file and uploads it.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
 * 个人中心界面
 */
@ContentView(R.layout.fragment_personal)
public class PersonActivity extends Activity implements OnClickListener {
	/**
	 * Request code for LoginActivity. onActivityResult also compares the result code against this
	 * same value, so the login screen must return 100 as its result for that branch to match.
	 */
	public static final int LOGIN_REQUEST_CODE = 100;
	public static final int REG_REQUEST_CODE = 101;

	private View view;
	private MainActivity activity;
	@ViewInject(R.id.tv_show_username)
	private TextView showUsernameTv;
	@ViewInject(R.id.iv_default_photo)
	private ImageView defaultPhotoIv;
	@ViewInject(R.id.img_menu_fragment)
	private ImageView menuImageView;
	@ViewInject(R.id.tv_menu_title)
	private TextView titleTextView;
	@ViewInject(R.id.ll_dfk)
	private LinearLayout dfkLl;
	@ViewInject(R.id.ll_dfh)
	private LinearLayout dfhLl;
	@ViewInject(R.id.ll_dsh)
	private LinearLayout dshLl;
	@ViewInject(R.id.ll_lszd)
	private LinearLayout lszdLl;
	@ViewInject(R.id.tv_cycle_num_dfk)
	private TextView cycle_dfkTv;
	@ViewInject(R.id.tv_cycle_num_dfh)
	private TextView cycle_dfhTv;
	@ViewInject(R.id.tv_cycle_num_dsh)
	private TextView cycle_dshTv;
	@ViewInject(R.id.tv_cycle_num_lszd)
	private TextView cycle_lszdTv;
	@ViewInject(R.id.ll_cycle_dfk)
	private LinearLayout cycle_dfkLl;
	@ViewInject(R.id.ll_cycle_dfh)
	private LinearLayout cycle_dfhLl;
	@ViewInject(R.id.ll_cycle_dsh)
	private LinearLayout cycle_dshLl;
	@ViewInject(R.id.ll_cycle_lszd)
	private LinearLayout cycle_lszdLl;
	@ViewInject(R.id.iv_icon_picture)
	private ImageView iconPictureIv;
	@ViewInject(R.id.rl_help)
	private RelativeLayout helpRl;
	@ViewInject(R.id.rl_my_review)
	private RelativeLayout myReviewRl;
	@ViewInject(R.id.rl_address_manager)
	private RelativeLayout addressManagerRl;

	private BitmapUtils bitmapUtils;
	/**
	 * Source image for the crop step. It is either the fixed take.jpg written by the camera or the
	 * gallery crop target, which is the same path as fileName.
	 */
	private Uri imageUri;

	/**
	 * Flags passed to MyHandler so that one handler class can tell an avatar upload reply from an
	 * account-data reply.
	 */
	static final int UPLOAD_PICTURE = 1;
	static final int APPLY_DATA = 2;
	/**
	 * Request codes for the avatar chain and the order lists: 200 is the gallery crop, 201 the
	 * camera shot, 202 the crop of the camera shot, and 203 the order lists, whose return falls
	 * through to a refresh.
	 */
	public static final int SELECT_IMAGE_CODE = 200;
	public static final int TAKE_PICTURE = 201;
	public static final int TAKE_SELECT_PICTURE = 202;
	public static final int BALANCE_CANCEL_ORDER = 203;

	/**
	 * Timestamped path where the final 200x200 avatar lands. It is set when a dialog button is
	 * pressed and read later by takePictures and setIcon, so it must not change between those
	 * steps.
	 */
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run first, because it sets the layout from @ContentView and fills the
		// @ViewInject fields used on the next lines.
		ViewUtils.inject(this);
		ViewGroup contentView = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(contentView, this);
		bitmapUtils = new BitmapUtils(this);
		titleTextView.setText("个人中心");
		menuImageView.setBackgroundResource(R.drawable.brower_back_disabled);
		// Loads the counts and profile straight away. When no uid is stored, the request goes out
		// with uid 0.
		applyData();
	}

	public void updateUsername(String username) {
		showUsernameTv.setText(username);
	}

	@OnClick(R.id.ll_userInfo)
	private void showSelectIcon(View view) {
		// Bound to the user-info row. Guests are sent to login and never see the picker.
		if (!isLogin()) {
			return;
		}
		final SelectIconDialog dialog = new SelectIconDialog(this);
		dialog.show();
		// 判断缓存文件夹是否存在，不存在则创建
		final File fileDir = new File(new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath()).append("/")
				.append("fittingsquare").append("/").append(
						"cache").append("/").toString());
		// The folder and its .nomedia marker are created only when the folder is missing, so an
		// existing folder without the marker is left as it is. The marker keeps the media scanner
		// from listing these images.
		if (!fileDir.exists()) {
			fileDir.mkdirs();
			try {
				File file = new File(new StringBuilder(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append("/").append("fittingsquare")
						.append("/").append("cache").append("/").append(".nomedia")
						.toString());
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 拍照
		Button takePhoto = (Button) dialog.findViewById(R.id.dialog_take_photo);
		takePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera writes to take.jpg, and the timestamped fileName is reserved for the
				// cropped result that takePictures produces later.
				fileName = new StringBuilder(StaticUtils.FILEPATH)
						.append(System.currentTimeMillis()).append(".jpg")
						.toString();
				imageUri = Uri.fromFile(new File(new StringBuilder(
						StaticUtils.FILEPATH).append("take.jpg").toString()));
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, TAKE_PICTURE);
				dialog.cancel();
			}
		});
		// 从相册中选择照片
		Button selectPhoto = (Button) dialog
				.findViewById(R.id.dialog_select_phtot);
		selectPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the gallery crop writes directly to fileName, so imageUri and fileName
				// point at the same file and no second crop step follows.
				fileName = new StringBuilder(StaticUtils.FILEPATH)
						.append(System.currentTimeMillis()).append(".jpg")
						.toString();
				imageUri = Uri.fromFile(new File(fileName));
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				// These extras ask the picker for a square 200x200 JPEG written to the output URI,
				// rather than a bitmap returned inside the result intent.
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true); // no face detection
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, SELECT_IMAGE_CODE);
				dialog.cancel();
			}
		});
		// 取消
		Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	public void takePictures() {
		// Reached only after the camera returns OK. It crops the shot at imageUri into fileName
		// and comes back with TAKE_SELECT_PICTURE, which routes to setIcon.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, TAKE_SELECT_PICTURE);
	}

	public void setIcon() {
		// Shows the cropped file locally at once, then uploads the same path. The upload reply
		// only produces a tip message and does not reload the avatar.
		Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		defaultPhotoIv.setImageBitmap(bitmap);
		uploadImage(fileName);
	}
	
	public void uploadImage(String fileName){
		RequestParams params = new RequestParams();
		SharedPreferences preferences = getSharedPreferences("userdata", MODE_PRIVATE);
		// uid falls back to 0 when the preferences hold no login.
		int uid = preferences.getInt("uid",0);
		params.addBodyParameter("uid",uid+"");
		// Sent as a multipart file part named file1, next to the uid field.
		params.addBodyParameter("file1",
				new File(fileName));

		new HttpConnection(new MyHandler(this, UPLOAD_PICTURE,
				"努力加载中，请稍等片刻...")).send("https://shop.example/app/uploadavatar", params);
	}

	@Override
	@OnClick({R.id.btn_person_regist, R.id.btn_person_quite, R.id.ll_dfk,
			R.id.ll_dfh, R.id.ll_dsh, R.id.ll_lszd, R.id.rl_address_manager,
			R.id.rl_my_review,R.id.rl_user_info,R.id.rl_return_manager,R.id.rl_my_cart,R.id.img_menu_fragment,R.id.rl_help})
	public void onClick(View view) {

		// xUtils routes taps on the listed ids here. Each protected row calls isLogin first and
		// returns without navigating when that call has opened the login screen.
		switch (view.getId()) {
			case R.id.btn_person_regist:
				Intent registIntent = new Intent(this, RegistActivity.class);
				startActivityForResult(registIntent, REG_REQUEST_CODE);
				break;
			case R.id.btn_person_quite:
				// Logout wipes every stored preference, including uid, clears the global login
				// flag and refreshes, so the refresh request carries uid 0.
				SharedPreferences sp = getSharedPreferences("userdata", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear().commit();	
				StaticUtils.IS_LOGIN = false;			
				applyData();	
				break;
			case R.id.ll_dfk:
				if (!isLogin()) {
					return;
				}
				Intent dfkIntent = new Intent(PersonActivity.this,
						WaitingHistoryActivity.class);
				// r_id selects the list in WaitingHistoryActivity, each paired with its title: 1
				// is awaiting payment, 2 awaiting shipment, 3 awaiting receipt and 4 history.
				dfkIntent.putExtra("r_id", 1);
				dfkIntent.putExtra("title", "待付款");
				startActivityForResult(dfkIntent, BALANCE_CANCEL_ORDER);
				break;
			case R.id.ll_dfh:
				if (!isLogin()) {
					return;
				}
				Intent intent = new Intent(PersonActivity.this,
						WaitingHistoryActivity.class);
				intent.putExtra("r_id", 2);
				intent.putExtra("title", "待发货");
				startActivityForResult(intent, BALANCE_CANCEL_ORDER);
				break;
			case R.id.ll_dsh:
				if (!isLogin()) {
					return;
				}
				Intent dshIntent = new Intent(PersonActivity.this,
						WaitingHistoryActivity.class);
				dshIntent.putExtra("r_id", 3);
				dshIntent.putExtra("title", "待收货");
				startActivityForResult(dshIntent, BALANCE_CANCEL_ORDER);
				break;
			case R.id.ll_lszd:
				if (!isLogin()) {
					return;
				}
				Intent lszdIntent = new Intent(PersonActivity.this,
						WaitingHistoryActivity.class);
				lszdIntent.putExtra("r_id", 4);
				lszdIntent.putExtra("title", "历史账单");
				startActivityForResult(lszdIntent, BALANCE_CANCEL_ORDER);
				break;
			case R.id.rl_address_manager:
				if (!isLogin()) {
					return;
				}
				intent =new Intent(PersonActivity.this,AddressManagerActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_my_review:
				if (!isLogin()) {
					return;
				}
				startActivity(new Intent(this, MyCollectActivity.class));
				break;
			case R.id.rl_user_info:
				if (!isLogin()) {
					return;
				}
				startActivity(new Intent(this, UserInfoActivity.class));
				break;
			case R.id.rl_return_manager:
				if (!isLogin()) {
					return;
				}
				startActivity(new Intent(this, RefundManagerActivity.class));
				break;
			case R.id.rl_my_cart:
				if (!isLogin()) {
					return;
				}
				startActivity(new Intent(this, ShoppingBusActivity.class));
				break;
			case R.id.img_menu_fragment:
				onBackPressed();
				break;
			case R.id.rl_help:
				startActivity(new Intent(this, WebSiteActivity.class));
				break;
			default:
				break;
		}

	}

	/**
	 * Builds the form from HttpParam entries through MyRequestParams. MyHandler reads the reply
	 * under the APPLY_DATA flag.
	 */
	public void applyData() {
		// 请求我的账户
		List<HttpParam> params = new ArrayList<HttpParam>();
		SharedPreferences preferences = getSharedPreferences("userdata", MODE_PRIVATE);
		int uid = preferences.getInt("uid",0);
		HttpParam uidParam = new HttpParam("uid", uid);
		params.add(uidParam);

		new HttpConnection(new MyHandler(this, APPLY_DATA, "努力加载中，请稍等片刻..."))
				.send("https://shop.example/app/user_list", MyRequestParams.getRequestParams(params));
	}

	/**
	 * Handler bound to one request. Its flag decides how the JSON body is read, and it updates the
	 * outer activity's views directly.
	 */
	class MyHandler extends AbstractHttpHandler<PersonActivity> {

		private int flag;

		public MyHandler(PersonActivity activity, int flag, String waitingMsg) {
			super(activity, waitingMsg);
			this.flag = flag;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			// A blank reply, for either flag, resets the screen to the logged-out look: all badges
			// hidden, an empty name and the default photo.
			if (StringUtils.isNull(jsonStr)) {
				cycle_dfkLl.setVisibility(View.GONE);
				cycle_dfhLl.setVisibility(View.GONE);
				cycle_dshLl.setVisibility(View.GONE);
				cycle_lszdLl.setVisibility(View.GONE);
				showUsernameTv.setText("");
				defaultPhotoIv.setBackgroundResource(R.drawable.default_photo);
				defaultPhotoIv.setImageResource(R.drawable.default_photo);
				return;
			}

			try {
				if (flag == UPLOAD_PICTURE) {
					JSONObject jObj = new JSONObject(jsonStr);
					// For an upload, the server's message is shown as a tip whatever the status.
					int status = jObj.getInt("status");
					String message = jObj.getString("message");
					DialogUtils.showTipMessage(activity, message);
				} else if (flag == APPLY_DATA) {
					JSONObject jObj = new JSONObject(jsonStr);
					// Each count drives one badge. A nonzero value shows the badge with its
					// number, so nopay 3 shows "3" on the awaiting-payment item, while 0 hides it.
					// A missing key throws JSONException, and every field after it is skipped.
					int cart = jObj.getInt("cart");
					int nopay = jObj.getInt("nopay");
					
					if (nopay != 0) {
						cycle_dfkLl.setVisibility(View.VISIBLE);
						cycle_dfkTv.setText(nopay+"");
					} else {
						cycle_dfkLl.setVisibility(View.GONE);
					}
					int noship = jObj.getInt("noship");
					if (noship != 0) {
						cycle_dfhLl.setVisibility(View.VISIBLE);
						cycle_dfhTv.setText(noship+"");
					} else {
						cycle_dfhLl.setVisibility(View.GONE);
					}
					int noget = jObj.getInt("noget");
					if (noget != 0) {
						cycle_dshLl.setVisibility(View.VISIBLE);
						cycle_dshTv.setText(noget+"");
					} else {
						cycle_dshLl.setVisibility(View.GONE);
					}
					
					int history = jObj.getInt("history");
					if (history != 0) {
						cycle_lszdLl.setVisibility(View.VISIBLE);
						cycle_lszdTv.setText(history+"");
					} else {
						cycle_lszdLl.setVisibility(View.GONE);
					}
					 String touxiang = jObj.getString("touxiang");
					 String uname= jObj.getString("uname");
					 showUsernameTv.setText(uname);
					 // With no avatar URL the current image is kept. Otherwise BitmapUtils loads
					 // the picture from that URL into the view.
					 if (StringUtils.isNull(touxiang)) {
					 return;
					 }
					 bitmapUtils.display(defaultPhotoIv, touxiang);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 未登录，则先登录
	 */
	public boolean isLogin() {
		// Returns false after opening LoginActivity for a result, so callers only need to return.
		// The screen refreshes when that result comes back.
		if (!StaticUtils.IS_LOGIN) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"-----------------------------"+resultCode);
		// Only a login whose result code is also 100 takes this branch. Any other login result
		// falls through to the final else, so both cases refresh.
		if (requestCode == LOGIN_REQUEST_CODE
				&& resultCode == LOGIN_REQUEST_CODE) {
			applyData();
		} else if (requestCode == SELECT_IMAGE_CODE
				|| requestCode == TAKE_SELECT_PICTURE) {
			// Image results need RESULT_OK and a non-null intent. A cancelled or data-less return
			// leaves the avatar unchanged.
			if (resultCode == RESULT_OK && data != null) {
				setIcon();
			}
		} else if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				takePictures();
			}
		} else {
			// Registration, the order lists and any other request code refresh the account data on
			// return, whatever the result code.
			applyData();
		}
	}
}
