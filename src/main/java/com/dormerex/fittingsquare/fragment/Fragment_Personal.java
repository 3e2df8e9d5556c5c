/*
 * Runs the personal-center screen. It shows a username, an avatar and four order-count badges
 * filled from a server reply, and it opens the order lists, cart, refunds, addresses, favourites
 * and user info. onResume and most returning activity results call applyData, which posts the
 * stored uid; MyHandler then updates the badges and header when the reply arrives. Every
 * navigation goes through isLogin, which opens the login screen instead when the static login flag
 * is false. Changing the avatar is a chain: showSelectIcon sets fileName and imageUri, the camera
 * or gallery result comes back through onActivityResult, an optional crop step follows, and
 * setIcon decodes fileName and uploads it.
 */
package com.dormerex.fittingsquare.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.fittingsquare.AddressManagerActivity;
import com.dormerex.fittingsquare.LoginActivity;
import com.dormerex.fittingsquare.MainActivity;
import com.dormerex.fittingsquare.MyCollectActivity;
import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.RefundManagerActivity;
import com.dormerex.fittingsquare.RegistActivity;
import com.dormerex.fittingsquare.ShoppingBusActivity;
import com.dormerex.fittingsquare.UserInfoActivity;
import com.dormerex.fittingsquare.WaitingHistoryActivity;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Personal extends Fragment implements View.OnClickListener {
	private View view;
	private MainActivity activity;
	private Context context;
	private ImageView menuImageView;
	private TextView titleTextView;
	@ViewInject(R.id.rl_return_manager)
	private RelativeLayout rl_return;
	@ViewInject(R.id.rl_my_cart)
	private RelativeLayout rl_cart;
	@ViewInject(R.id.ll_dfh)
	private LinearLayout dfhLl; // 待发货按钮
	@ViewInject(R.id.ll_dsh)
	private LinearLayout dshLl; // 待收货按钮
	@ViewInject(R.id.ll_lszd)
	private LinearLayout lszdLl; // 历史账单按钮
	@ViewInject(R.id.tv_show_username)
	private TextView showUsernameTv; // 用户名
	@ViewInject(R.id.rl_address_manager)
	private RelativeLayout addressManagerRl;
	@ViewInject(R.id.rl_my_review)
	private RelativeLayout myReviewRl;
	@ViewInject(R.id.ll_dfk)
	private LinearLayout dfkLl;
	@ViewInject(R.id.iv_default_photo)
	private ImageView defaultPhotoIv;
	@ViewInject(R.id.ll_cycle_dfk)
	private LinearLayout cycle_dfkLl;
	@ViewInject(R.id.tv_cycle_num_dfk)
	private TextView cycle_dfkTv;
	@ViewInject(R.id.ll_cycle_dfh)
	private LinearLayout cycle_dfhLl;
	@ViewInject(R.id.tv_cycle_num_dfh)
	private TextView cycle_dfhTv;
	@ViewInject(R.id.ll_cycle_dsh)
	private LinearLayout cycle_dshLl;
	@ViewInject(R.id.tv_cycle_num_dsh)
	private TextView cycle_dshTv;
	@ViewInject(R.id.ll_cycle_lszd)
	private LinearLayout cycle_lszdLl;
	@ViewInject(R.id.tv_cycle_num_lszd)
	private TextView cycle_lszdTv;
	@ViewInject(R.id.iv_icon_picture)
	private ImageView iconPictureIv;
	@ViewInject(R.id.rl_help)
	private RelativeLayout helpRl;
	/**
	 * LOGIN_REQUEST_CODE is also compared with the result code in onActivityResult, so a login
	 * counts as successful only when the login screen returns 100 as its result.
	 */
	public static final int LOGIN_REQUEST_CODE = 100;
	public static final int REG_REQUEST_CODE = 101;
	/**
	 * APPLY_DATA and UPLOAD_PICTURE are not request codes: they are passed to MyHandler as its
	 * flag to pick how the reply is parsed.
	 */
	static final int APPLY_DATA = 2;
	static final int UPLOAD_PICTURE = 1;
	public static final int SELECT_IMAGE_CODE = 200;
	public static final int TAKE_PICTURE = 201;
	public static final int TAKE_SELECT_PICTURE = 202;
	private BitmapUtils bitmapUtils;
	public static final int BALANCE_CANCEL_ORDER = 203;
	/**
	 * Path where the final avatar image ends up. It is set by the dialog buttons, then read by
	 * takePictures and setIcon after another activity returns, so it must still hold the same
	 * value when the result arrives.
	 */
	private String fileName;
	/**
	 * For the camera path this is the raw photo (take.jpg) that takePictures feeds to the crop
	 * step; for the gallery path it equals fileName.
	 */
	private Uri imageUri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout params from XML are not applied
		// against the container.
		view = inflater.inflate(R.layout.fragment_personal, null);
		context = inflater.getContext();
		bitmapUtils = new BitmapUtils(context);
		// Binds the @ViewInject fields and the @OnClick methods to views in this layout;
		// everything below depends on it having run.
		ViewUtils.inject(this, view);
		CommonUtils.changeFonts((ViewGroup) view, getActivity());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title view is found here because onActivityCreated sets its text, and onViewCreated
		// always runs before onActivityCreated in the fragment lifecycle.
		menuImageView = (ImageView) view.findViewById(R.id.img_menu_fragment);
		titleTextView = (TextView) view.findViewById(R.id.tv_menu_title);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume keeps the counts, name and avatar in step with changes made
		// in other screens, such as paying or cancelling an order.
		applyData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is MainActivity; the menu button calls scrollView on this reference.
		activity = (MainActivity) getActivity();
		titleTextView.setText("个人中心");
		// The refund and cart rows get listeners here instead of through the @OnClick list, so
		// they never reach the onClick switch.
		rl_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isLogin()){
					startActivity(new Intent(activity,RefundManagerActivity.class));
					Log.e(fileName, "跳转退货管理");
				}
			}
			
		});
		rl_cart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isLogin()){
					startActivity(new Intent(activity,ShoppingBusActivity.class));
					Log.e(fileName, "跳转购物车");
				}
			}
		});
	}

	/**
	 * Sets the name directly; the next applyData reply overwrites it with the server's uname.
	 */
	public void updateUsername(String username) {
		showUsernameTv.setText(username);
	}

	@OnClick({ R.id.img_menu_fragment, R.id.btn_person_regist,
			R.id.btn_person_quite, R.id.ll_dfk, R.id.ll_dfh, R.id.ll_dsh,
			R.id.ll_lszd, R.id.rl_address_manager, R.id.rl_my_review,
			R.id.rl_user_info })
	@Override
	public void onClick(View v) {
		// Built only in the cases that open another screen; the logout and menu cases leave it
		// null.
		Intent intent = null;
		switch (v.getId()) {
		// 注册
		case R.id.btn_person_regist:
			intent = new Intent(context, RegistActivity.class);
			startActivityForResult(intent, REG_REQUEST_CODE);
			break;

		// Clearing "userdata" also removes uid, so the applyData call below sends uid 0 and the
		// reply decides what the logged-out header shows.
		case R.id.btn_person_quite: // 退出按钮
			SharedPreferences sp = context.getSharedPreferences(
					"userdata", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.clear().commit();
			StaticUtils.IS_LOGIN = false;
			applyData();
			break;

		// The four order buttons open the same WaitingHistoryActivity and differ only in r_id (1
		// to 4) and title. They start from the host activity with code 200, so the result goes to
		// the activity rather than to this fragment's onActivityResult.
		case R.id.ll_dfk: // 待付款按钮
			if (isLogin()) {
				intent = new Intent(getActivity(),
						WaitingHistoryActivity.class);
				intent.putExtra("r_id", 1);
				intent.putExtra("title", "待付款");
				getActivity().startActivityForResult(intent, 200);
			}
			break;

		case R.id.ll_dfh: // 待发货按钮
			if (isLogin()) {
				intent = new Intent(getActivity(),
						WaitingHistoryActivity.class);
				intent.putExtra("r_id", 2);
				intent.putExtra("title", "待发货");
				getActivity().startActivityForResult(intent, 200);
			}
			break;

		case R.id.ll_dsh: // 待收货按钮
			if (isLogin()) {
				intent = new Intent(getActivity(),
						WaitingHistoryActivity.class);
				intent.putExtra("r_id", 3);
				intent.putExtra("title", "待收货");
				getActivity().startActivityForResult(intent, 200);
			}
			break;

		case R.id.ll_lszd: // 历史账单按钮
			if (isLogin()) {
				intent = new Intent(getActivity(),
						WaitingHistoryActivity.class);
				intent.putExtra("r_id", 4);
				intent.putExtra("title", "历史账单");
				getActivity().startActivityForResult(intent, 200);
			}
			break;
		// Started without a result code, so returning from address management causes only the
		// onResume refresh.
		case R.id.rl_address_manager: // 地址管理
			if (isLogin()) {
				intent = new Intent(getActivity(), AddressManagerActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.rl_my_review: // 我的收藏
			if (isLogin()) {
				intent = new Intent(getActivity(), MyCollectActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_user_info: // 用户信息
			if (isLogin()) {
				intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			}
			break;

		// The menu icon delegates to the host activity.
		case R.id.img_menu_fragment:
			activity.scrollView();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends uid from "userdata", which is 0 when it was never stored or was cleared by logout. The
	 * reply is handled later by MyHandler's APPLY_DATA branch. The handler casts context, taken
	 * from the inflater, to MainActivity.
	 */
	public void applyData() {
		List<HttpParam> params = new ArrayList<HttpParam>();
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		int uid = sp.getInt("uid", 0);
		params.add(new HttpParam("uid", Integer.valueOf(uid)));
		HttpConnection connection = new HttpConnection(new MyHandler(
				(MainActivity) context, APPLY_DATA, "努力加载中，请稍等片刻..."));
		connection
				.send("https://api.example/app/user_list", MyRequestParams.getRequestParams(params));
	}

	/**
	 * Besides checking the static flag, this launches LoginActivity for a result when not logged
	 * in and returns false, so callers skip their navigation; the login outcome comes back through
	 * onActivityResult.
	 */
	public boolean isLogin() {
		boolean isLogin = true;
		if (!StaticUtils.IS_LOGIN) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
			isLogin = false;
		}
		return isLogin;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode + "-----------------------------"
				+ resultCode);
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == LOGIN_REQUEST_CODE) {
			applyData();
		} else if (requestCode == SELECT_IMAGE_CODE
				|| requestCode == TAKE_SELECT_PICTURE) {
			// A cancelled pick, or one with no returned intent, leaves the avatar unchanged.
			if (resultCode != Activity.RESULT_OK || data == null) {
			} else {
				setIcon();
			}

		} else if (requestCode == TAKE_PICTURE) {
			// A camera result only starts the crop step. The cropped image returns later under
			// TAKE_SELECT_PICTURE and reaches setIcon through the branch above.
			if (resultCode == Activity.RESULT_OK) {
				takePictures();
			}
		} else {
			// Every other returning result, including a login that came back with a result code
			// other than 100, triggers a refresh.
			applyData();
		}
	}

	@OnClick(R.id.iv_icon_picture)
	private void showSelectIcon(View v) {
		if (isLogin()) {
			final SelectIconDialog dialog = new SelectIconDialog(context);
			dialog.show();
			// The .nomedia marker is created only when the cache directory is first made, so an
			// existing directory without it is left as is.
			File fileDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + "fittingsquare" + "/"
					+ "cache" + "/");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
				File nomedia;
				try {
					nomedia = new File(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/"
									+ "fittingsquare"
									+ "/"
									+ "cache" + "/" + ".nomedia");
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			Button take = (Button) dialog.findViewById(R.id.dialog_take_photo);
			take.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera always writes its raw photo to the fixed take.jpg, overwriting
					// the previous one. fileName gets a millisecond timestamp, e.g. FILEPATH +
					// "<millis>.jpg", and only the crop step writes there.
					fileName = StaticUtils.FILEPATH + System.currentTimeMillis()
							+ ".jpg";
					imageUri = Uri
							.fromFile(new File(StaticUtils.FILEPATH + "take.jpg"));
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, TAKE_PICTURE);

					dialog.cancel();
				}
			});
			Button select = (Button) dialog
					.findViewById(R.id.dialog_select_phtot);
			select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// imageUri points at fileName itself, so the picker's crop writes a 1:1,
					// 200x200 JPEG straight to the file setIcon later decodes.
					fileName = StaticUtils.FILEPATH + System.currentTimeMillis()
							+ ".jpg";

					imageUri = Uri.fromFile(new File(fileName));
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("scale", true);
					// With return-data false, the cropped image arrives only through the
					// EXTRA_OUTPUT file, not as a bitmap in the result intent.
					intent.putExtra("return-data", false);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("noFaceDetection", true);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, SELECT_IMAGE_CODE);

					dialog.cancel();
				}
			});
			Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
	}

	public void takePictures() {
		// Sends the raw photo at imageUri to the crop action, which writes a 200x200 JPEG to
		// fileName; its TAKE_SELECT_PICTURE result then routes to setIcon.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(fileName)));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, TAKE_SELECT_PICTURE);
	}

	/**
	 * Shows the local file at once, then uploads it; the displayed image does not wait for the
	 * server.
	 */
	public void setIcon() {
		final Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		defaultPhotoIv.setImageBitmap(bitmap);
		uploadImage(fileName);
	}

	/**
	 * Builds a multipart body with uid as a string and the image as file1; the UPLOAD_PICTURE
	 * handler only reports the server's message.
	 */
	public void uploadImage(String fileName) {
		SharedPreferences sp = context.getSharedPreferences(
				"userdata", Context.MODE_PRIVATE);
		int uid = sp.getInt("uid", 0);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",uid+"");
		params.addBodyParameter("file1", new File(fileName));
		HttpConnection connection = new HttpConnection(new MyHandler(
				(MainActivity) context, UPLOAD_PICTURE, "努力加载中，请稍等片刻..."));
		connection.send("https://api.example/app/uploadavatar",
				params);
	}

	/**
	 * Written as an inner class so the reply can update this fragment's views directly; flag
	 * chooses which reply format is parsed.
	 */
	class MyHandler extends AbstractHttpHandler<MainActivity> {
		private int flag;

		public MyHandler(MainActivity activity, int flag, String waitingMsg) {
			super(activity, waitingMsg);
			this.flag = flag;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			if (!StringUtils.isNull(jsonStr)) {
				try {
					// Upload replies show the server's message field as a tip.
					if (flag == UPLOAD_PICTURE) {
						JSONObject object = new JSONObject(jsonStr);
						int status = object.getInt("status");
						String message = object.getString("message");
						DialogUtils.showTipMessage(activity, message);
					} else if (flag == APPLY_DATA) {
						JSONObject object = new JSONObject(jsonStr);
						int cart = object.getInt("cart");
						int nopay = object.getInt("nopay");
						if (nopay != 0) {
							cycle_dfkLl.setVisibility(View.VISIBLE);
							cycle_dfkTv.setText(nopay + "");
						} else {
							cycle_dfkLl.setVisibility(View.GONE);
						}
						int noship = object.getInt("noship");
						if (noship != 0) {
							cycle_dfhLl.setVisibility(View.VISIBLE);
							cycle_dfhTv.setText(noship + "");
						} else {
							cycle_dfhLl.setVisibility(View.GONE);
						}
						int noget = object.getInt("noget");
						if (noget != 0) {
							cycle_dshLl.setVisibility(View.VISIBLE);
							cycle_dshTv.setText(noget + "");
						} else {
							cycle_dshLl.setVisibility(View.GONE);
						}
						int history = object.getInt("history");
						if (history != 0) {
							cycle_lszdLl.setVisibility(View.VISIBLE);
							cycle_lszdTv.setText(history + "");
						} else {
							cycle_lszdLl.setVisibility(View.GONE);
						}

						// The avatar is loaded by BitmapUtils only when touxiang is non-empty;
						// otherwise the current image stays.
						String touxiang = object.getString("touxiang");
						String uname = object.getString("uname");

						showUsernameTv.setText(uname);
						// 设置用户头像
						if (!StringUtils.isNull(touxiang)) {
							bitmapUtils.display(defaultPhotoIv, touxiang);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 清空用户信息显示
				cycle_dfkLl.setVisibility(View.GONE);
				cycle_dfhLl.setVisibility(View.GONE);
				cycle_dshLl.setVisibility(View.GONE);
				cycle_lszdLl.setVisibility(View.GONE);
				showUsernameTv.setText("");
				defaultPhotoIv.setBackgroundResource(R.drawable.default_photo);
				defaultPhotoIv.setImageResource(R.drawable.default_photo);
			}
		}
	}

}
