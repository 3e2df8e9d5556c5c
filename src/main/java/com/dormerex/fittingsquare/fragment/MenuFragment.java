/*
 * Builds the sliding side menu. Eleven rows are kept in a static list in a fixed order, and each
 * row gets a listener that holds its list index. A click highlights that row, then swaps the
 * fragment in R.id.fragment_sliding, opens an activity or logs out, and then always commits the
 * transaction and calls activity.scrollView(). Because the row list and colors are static,
 * changeBackGround can be called from outside, and onResume re-highlights the index stored in
 * MainActivity.ACTION.
 */
package com.dormerex.fittingsquare.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dormerex.fittingsquare.AddressManagerActivity;
import com.dormerex.fittingsquare.FittingCarActivity;
import com.dormerex.fittingsquare.LoginActivity;
import com.dormerex.fittingsquare.MainActivity;
import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.ShoppingBusActivity;
import com.dormerex.fittingsquare.WaitingHistoryActivity;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.StaticUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment {

	private FragmentManager fm;
	private FragmentTransaction ft;
	private MainActivity activity;
	private RelativeLayout rl_1, rl_2, rl_3, rl_4, rl_5, rl_6, rl_7, rl_10, msg, rl_8, rl_9;
	/**
	 * Static so the static changeBackGround can reach the rows; it is cleared and refilled on each
	 * onViewCreated, so it holds the rows of the latest view only.
	 */
	private static List<RelativeLayout> layouts = new ArrayList<RelativeLayout>();
	// 背景颜色
	private static int ivory = 0;
	private static int white = 0;

	private Context context;
	public static final int LOGIN_REQUEST_CODE = 100; // 登陆

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = ((MainActivity) getActivity());
		View view = inflater.inflate(R.layout.fragment_menu, null);
		CommonUtils.changeFonts((ViewGroup) view, activity);
		context = inflater.getContext();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);
		rl_3 = (RelativeLayout) view.findViewById(R.id.rl_3);
		rl_4 = (RelativeLayout) view.findViewById(R.id.rl_4);
		rl_5 = (RelativeLayout) view.findViewById(R.id.rl_5);
		rl_6 = (RelativeLayout) view.findViewById(R.id.rl_6);
		rl_7 = (RelativeLayout) view.findViewById(R.id.rl_7);
		rl_10 = (RelativeLayout) view.findViewById(R.id.rl_10);
		msg = (RelativeLayout) view.findViewById(R.id.msg);
		rl_8 = (RelativeLayout) view.findViewById(R.id.rl_8);
		rl_9 = (RelativeLayout) view.findViewById(R.id.rl_9);

		// The add order defines each row's position: rl_10 sits at index 7 (logout), msg at 8
		// (messages), rl_8 at 9 (settings) and rl_9 at 10 (FittingCarActivity), so reordering
		// these lines changes what each row does.
		layouts.clear();
		layouts.add(rl_1);
		layouts.add(rl_2);
		layouts.add(rl_3);
		layouts.add(rl_4);
		layouts.add(rl_5);
		layouts.add(rl_6);
		layouts.add(rl_7);
		layouts.add(rl_10);
		layouts.add(msg);
		layouts.add(rl_8);
		layouts.add(rl_9);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ivory = getResources().getColor(R.color.ivory);
		white = getResources().getColor(R.color.white);
		// Each listener captures i, which is both the switch case it runs and the index passed to
		// changeBackGround.
		for (int i = 0; i < layouts.size(); i++) {
			layouts.get(i).setOnClickListener(new RelativelayoutClick(i));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		changeBackGround(MainActivity.ACTION);
	}

	class RelativelayoutClick implements View.OnClickListener {
		int position;

		public RelativelayoutClick(int position) {
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			fm = getFragmentManager();
			// A transaction is begun on every click, so cases that only start an activity commit
			// an empty transaction.
			ft = fm.beginTransaction();

			switch (position) {
			case 0:
				changeBackGround(0);
				ft.replace(R.id.fragment_sliding, new Fragment_Main());
				break;
			case 1:
				changeBackGround(1);
				startActivity(new Intent(activity, ShoppingBusActivity.class));
				break;
			case 2:
				changeBackGround(2);
				Intent waiting = new Intent(activity, WaitingHistoryActivity.class);
				// Cases 2 to 5 send r_id 2, 3, 1 and 4 in that order, so r_id does not follow the
				// row position; request code 200 goes through the activity, so its result reaches
				// MainActivity rather than this fragment.
				waiting.putExtra("r_id", 2);
				waiting.putExtra("title", "待发货");
				activity.startActivityForResult(waiting, 200);
				break;
			case 3:
				changeBackGround(3);
				Intent waitingGift = new Intent(activity, WaitingHistoryActivity.class);
				waitingGift.putExtra("r_id", 3);
				waitingGift.putExtra("title", "待收货");
				activity.startActivityForResult(waitingGift, 200);
				break;
			case 4:
				changeBackGround(4);
				Intent waitingPay = new Intent(activity, WaitingHistoryActivity.class);
				waitingPay.putExtra("r_id", 1);
				waitingPay.putExtra("title", "待支付");
				activity.startActivityForResult(waitingPay, 200);
				break;
			case 5:
				changeBackGround(5);
				Intent history = new Intent(activity, WaitingHistoryActivity.class);
				history.putExtra("r_id", 4);
				history.putExtra("title", "历史账单");
				activity.startActivityForResult(history, 200);
				break;
			case 6:
				changeBackGround(6);
				// isLogin opens LoginActivity itself when the user is not logged in, so the
				// address screen opens only for a user who is already logged in.
				if (isLogin()) {
					startActivity(new Intent(activity, AddressManagerActivity.class));
				}

				break;
			case 7:
				changeBackGround(7);

				// Logout removes every key in "userdata" with a synchronous commit, resets the
				// static login flag, opens the login screen and finishes MainActivity; ft.commit
				// and scrollView still run afterwards.
				SharedPreferences sp = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear().commit();
				StaticUtils.IS_LOGIN = false;
				startActivity(new Intent(activity, LoginActivity.class));
				activity.finish();

				break;
			case 8:
				changeBackGround(8);
				ft.replace(R.id.fragment_sliding, new Fragment_Msg());
				break;
			case 9:
				changeBackGround(9);
				ft.replace(R.id.fragment_sliding, new Fragment_Setting());
				break;
			case 10:
				changeBackGround(10);
				startActivity(new Intent(activity, FittingCarActivity.class));
				break;

			default:
				break;
			}
			// Runs for every position, including the default case.
			ft.commit();
			activity.scrollView();
		}
	}

	/**
	 * 将点击的条目背景色 改变
	 * 
	 * @param position
	 */
	public static void changeBackGround(int position) {
		// Exactly one row turns ivory when position is 0 to 10, for example 3 highlights rl_4 and
		// whitens the rest; any other value, such as -1, paints every row white.
		for (int i = 0; i < layouts.size(); i++) {
			if (i == position) {
				layouts.get(i).setBackgroundColor(ivory);
			} else {
				layouts.get(i).setBackgroundColor(white);
			}
		}

	}

	/**
	 * Returns true when StaticUtils.IS_LOGIN is set; otherwise it starts LoginActivity for a
	 * result coming back to this fragment with LOGIN_REQUEST_CODE, and returns false.
	 */
	public boolean isLogin() {
		boolean flag = true;

		if (!StaticUtils.IS_LOGIN) {
			flag = false;
			Intent intent = new Intent(context, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}

		return flag;
	}
}
