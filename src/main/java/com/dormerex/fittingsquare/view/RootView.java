/*
 * Builds the two-layer main layout in code. The menu container is added first, so it is drawn
 * beneath, and is pinned left at Constant.menuWidth. A full-size SlidingView that is given the
 * menu view goes on top. Callers reach the slide toggle through getSlidingView. With only a
 * Context constructor, this view cannot be inflated from XML.
 */
package com.dormerex.fittingsquare.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.Constant;

/**
 * 主界面的根布局：底层左侧为菜单（R.id.fragment_menu），上层为可滑动的主页面（R.id.fragment_sliding）
 */
public class RootView extends FrameLayout {

	private View menuView;
	private SlidingView slidingView;

	public RootView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 左侧菜单，宽度为 Constant.menuWidth
		menuView = inflater.inflate(R.layout.container_menu, this, false);
		// The menu is inflated without attaching, so these params set its size and not the XML
		// root's.
		addView(menuView, new FrameLayout.LayoutParams(Constant.menuWidth,
				LayoutParams.MATCH_PARENT, Gravity.LEFT));

		// 主页面，盖在菜单之上
		slidingView = new SlidingView(context, menuView);
		addView(slidingView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public SlidingView getSlidingView() {
		return slidingView;
	}
}
