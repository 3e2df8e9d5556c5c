/*
 * Message center: loads the message list from the msgcenter endpoint and shows each entry in a
 * ListView. Tapping an entry opens a confirm dialog with that message's text. It reuses the
 * fragment_main layout, so its header and list share the ids used by the home screen. onCreateView
 * runs initView and then request, whose success path post builds a MsgsAdapter over
 * MsgsModel.getMsglist. applyData and MyHandler form a second route to the same endpoint through
 * HttpConnection, which sends uid 157 and fills the list the same way.
 */
package com.dormerex.fittingsquare.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.fittingsquare.MainActivity;
import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.SearchActivity;
import com.dormerex.fittingsquare.adapter.MsgsAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpCode;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.HttpUtil;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.listener.HttpInterface;
import com.dormerex.fittingsquare.model.Msgs;
import com.dormerex.fittingsquare.model.MsgsModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class Fragment_Msg extends Fragment implements View.OnClickListener {
	private static final String TAG = "Fragment_Main";
	private ListView listView;
	private ImageView menuImageView;
	private ImageView searchImageView;
	private ImageView personalImageView;
	private MainActivity activity;
	private TextView titleTextView;
	private Context context;

	private MsgsAdapter adapter;
	private View view;
	private List<Msgs> list;
	private MsgsModel model;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This is the same layout as the home fragment; only the title and the listeners differ.
		view = inflater.inflate(R.layout.fragment_main, null);

		context = inflater.getContext();

		CommonUtils.changeFonts((ViewGroup) view, getActivity());

		initView();
		request();

		return view;

	}

	public void initView() {
		menuImageView = (ImageView) view.findViewById(R.id.img_menu_fragment);

		titleTextView = (TextView) view.findViewById(R.id.tv_menu_title);

		listView = (ListView) view.findViewById(R.id.listview_main);

		activity = (MainActivity) getActivity();
		menuImageView.setOnClickListener(this);
		titleTextView.setText("消息中心");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both dialog buttons only dismiss it, so the dialog shows the text and changes no
				// state.
				DialogUtils.showConfirmDialog(context, "确定", "注意", list.get(position).getMsgs(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
		});

	}

	private void request() {

		// clear is called on the shared static HttpUtil before connecting, matching the clear,
		// set, connect order used in Fragment_Main.collect.
		HttpUtil.clear();

		HttpUtil.httpConnect(getActivity(), "https://api.example/app/msgcenter", true, new HttpInterface() {

			@Override
			public void postResult(String result, int resultCode) {
				Log.e(TAG, resultCode + "");
				switch (resultCode) {
				case HttpCode.SUCCESS:

					post(result);

					break;
				case HttpCode.FAILURE:

					break;

				default:
					break;
				}
			}
		});

	}

	private void post(String result) {

		// MsgsModel.jsonFrom parses the raw reply. getMsglist supplies the rows that the adapter
		// shows and that the item click indexes by position.
		model = MsgsModel.jsonFrom(result);
		list = model.getMsglist();

		Log.e(TAG, "list size:" + list.size());
		adapter = new MsgsAdapter(activity, list, this);

		listView.setAdapter(adapter);

	}

	public void applyData() {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();

		// The uid is fixed at 157 here, rather than read from the "userdata" preferences as the
		// favorites and collect requests do.
		params.add(new HttpParam("uid", 157));

		// context is assigned from the inflater in onCreateView, so applyData must run after that,
		// and the context must be a MainActivity.
		new HttpConnection(new MyHandler((MainActivity) context, 2,
				"努力加载中，请稍等片刻...")).send("https://api.example/app/msgcenter",
				MyRequestParams.getRequestParams(params));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_menu_fragment:
			activity.scrollView();
			break;
		case R.id.img_search:
			Intent intent = new Intent(activity, SearchActivity.class);

			activity.startActivity(intent);
			break;
		default:
			break;

		}
	}

	class MyHandler extends AbstractHttpHandler<MainActivity> {

		public MyHandler(MainActivity activity, int flag, String waitingMsg) {
			super(activity, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);

			Log.i("return_info", jsonStr);

			// Repeats post's steps. The adapter gets Fragment_Msg.this because a bare this here
			// would refer to the handler.
			model = MsgsModel.jsonFrom(jsonStr);
			list = model.getMsglist();

			Log.e(TAG, "list size:" + list.size());
			adapter = new MsgsAdapter(activity, list, Fragment_Msg.this);

			listView.setAdapter(adapter);
		}
	}

}
