/*
 * Main screen, built as a two-layer sliding layout. A menu fragment sits on one side and a content
 * fragment chosen by the static ACTION sits on the other. ACTION 0 shows Fragment_Main, 2 shows
 * Fragment_Personal, and any other value adds no content fragment. The MENU key and the options
 * menu toggle the sliding view. BACK must be pressed twice within two seconds to finish and end
 * the process.
 */
package com.dormerex.fittingsquare;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;

import com.dormerex.fittingsquare.fragment.Fragment_Main;
import com.dormerex.fittingsquare.fragment.Fragment_Personal;
import com.dormerex.fittingsquare.fragment.MenuFragment;
import com.dormerex.fittingsquare.model.Constant;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.view.RootView;
import com.dormerex.fittingsquare.view.SlidingView;

public class MainActivity extends FragmentActivity{

	private RootView rootView;
	private SlidingView slidingView;
	/**
	 * Read only in init, so a new value takes effect the next time this activity is created.
	 */
	public static int ACTION = 0;

	private String username;
	private String password;
	private SharedPreferences sp;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 改变所有字体
		ViewGroup root = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(root, this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void init() {
		Constant.init(this);
		
		rootView = new RootView(this);
		// Replaces the activity_main layout. The transactions below add into R.id.fragment_menu
		// and R.id.fragment_sliding, which must exist in the view set here.
		setContentView(rootView);
		// 这个布局分两层，左侧为菜单，右侧为主页面
		slidingView = rootView.getSlidingView();
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MenuFragment mf=new MenuFragment();
		ft.add(R.id.fragment_menu, mf);
		// The menu is committed on its own and kept off the back stack. The content fragment goes
		// in a second transaction recorded under the name "menufragment".
		ft.commit();
		
		switch (ACTION) {
		case 0:
			ft = fm.beginTransaction();
			Fragment_Main sf=new Fragment_Main();
			ft.add(R.id.fragment_sliding, sf);
			ft.addToBackStack("menufragment");
			ft.commit();
			break;
		case 2:
			ft = fm.beginTransaction();
			Fragment_Personal fp=new Fragment_Personal();
			ft.add(R.id.fragment_sliding, fp);
			ft.addToBackStack("menufragment");
			ft.commit();
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		slidingView.scrollView();
		return true;
	}

	// 处理显示左侧或右侧界面
	public void scrollView() {
		slidingView.scrollView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// onCreateOptionsMenu runs on the first MENU press only; the key itself toggles the menu
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingView.scrollView();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// exitTime starts at 0, so the first press always shows the tip. For example, pressing
			// at time t and again at t+1500 exits, while t+2500 shows the tip again and restarts
			// the window.
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				exitTime = System.currentTimeMillis();
				DialogUtils.showTipMessage(MainActivity.this, "再按一次返回键退出程序");
			}
			else
			{
				finish();
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
			return true;
		}
		// Keys other than MENU and BACK get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
