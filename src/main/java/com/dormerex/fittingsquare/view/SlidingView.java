/*
 * Holds the inflated container_slidingview and moves its own content sideways with scrollTo.
 * menuShowing is the only state, and each scrollView() call flips it. scrollStep drives the
 * Scroller, reposting itself every animation frame until the slide ends, then hides the menu if it
 * is closed. The menu view is the one RootView draws beneath.
 */
package com.dormerex.fittingsquare.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.Constant;

/**
 * 主页面容器：scrollView() 把主页面向右滑开 Constant.menuWidth 露出左侧菜单，再次调用则滑回
 */
public class SlidingView extends FrameLayout {

	private Scroller scroller;
	private View menuView;
	private boolean menuShowing = false;

	// 每一帧移动一次，直到滑动结束
	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			} else if (!menuShowing) {
				menuView.setVisibility(View.INVISIBLE);
			}
		}
	};

	public SlidingView(Context context, View menuView) {
		super(context);
		this.menuView = menuView;
		scroller = new Scroller(context);
		// Starts hidden, matching menuShowing false and scroll 0.
		menuView.setVisibility(View.INVISIBLE);
		addView(LayoutInflater.from(context).inflate(R.layout.container_slidingview, this, false));
	}

	/**
	 * 显示左侧菜单或右侧主页面
	 */
	public void scrollView() {
		menuShowing = !menuShowing;
		if (menuShowing) {
			menuView.setVisibility(View.VISIBLE);
		}
		// A negative scrollX moves the content right. With a menuWidth of 600, opening goes from 0
		// to -600.
		int targetX = menuShowing ? -Constant.menuWidth : 0;
		// Aborting and starting from the current getScrollX lets a toggle mid-slide turn back from
		// where it is. Example: a toggle at -300 starts a slide of +300 back to 0. removeCallbacks
		// keeps two step loops from running at once.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		removeCallbacks(scrollStep);
		scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, Constant.SCROLL_DURATION);
		post(scrollStep);
	}
}
