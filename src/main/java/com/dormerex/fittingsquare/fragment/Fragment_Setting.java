/*
 * Runs the settings screen. One onClick, bound by ViewUtils annotations, dispatches the menu icon
 * and four rows: an update check, two WebSiteActivity pages chosen by a type extra, and an exit
 * that clears stored user data and ends the process.
 */
package com.dormerex.fittingsquare.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.MainActivity;
import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.WebSiteActivity;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.UpdateManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Fragment_Setting extends Fragment implements View.OnClickListener {
	private View view;
	private MainActivity activity;
	private Context context;
	private ImageView menuImageView;
	private TextView titleTextView;
	@ViewInject(R.id.setting1)
	private TextView setting1;
	@ViewInject(R.id.setting2)
	private TextView setting2;
	@ViewInject(R.id.setting4)
	private TextView setting4;
	@ViewInject(R.id.setting5)
	private TextView setting5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout params from XML are not applied
		// against the container.
		view = inflater.inflate(R.layout.fragment_setting, null);
		context = inflater.getContext();
		// Binds the @ViewInject rows and the @OnClick handler; onClick cannot fire before this.
		ViewUtils.inject(this, view);
		CommonUtils.changeFonts((ViewGroup)view, getActivity());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		menuImageView = (ImageView) view.findViewById(R.id.img_menu_fragment);
		titleTextView = (TextView) view.findViewById(R.id.tv_menu_title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is MainActivity; the menu case calls scrollView on it.
		activity = (MainActivity) getActivity();
		titleTextView.setText("设置");
	}

	@OnClick({ R.id.img_menu_fragment, R.id.setting1, R.id.setting2, R.id.setting4, R.id.setting5 })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting1:
			UpdateManager updateManager = new UpdateManager(context);
			updateManager.checkedUpdate();
			break;
		case R.id.setting2:
			// Both web rows open WebSiteActivity; only the type extra, WEB_URL or WEB_DATA,
			// decides what it shows.
			Intent helpIntent = new Intent(context, WebSiteActivity.class);
			helpIntent.putExtra("type", WebSiteActivity.WEB_URL);
			context.startActivity(helpIntent);
			break;
		case R.id.setting4:
			Intent aboutIntent = new Intent(context, WebSiteActivity.class);
			aboutIntent.putExtra("type", WebSiteActivity.WEB_DATA);
			context.startActivity(aboutIntent);
			break;
		case R.id.setting5:
			SharedPreferences sp = context.getSharedPreferences(
					"userdata", Context.MODE_PRIVATE);
			// commit writes synchronously, so the cleared user data is stored before System.exit
			// ends the process.
			sp.edit().clear().commit();
			getActivity().finish();
			System.exit(0);
			break;
		case R.id.img_menu_fragment:
			activity.scrollView();
			break;
		default:
			break;
		}
	}
}
