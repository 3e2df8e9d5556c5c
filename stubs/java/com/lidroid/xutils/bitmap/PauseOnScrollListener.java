// Replacement for xUtils 2 (com.lidroid.xutils): written from the app's calls. Loads are not paused here; the listener only lets the call run.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	/**
	 * All three arguments are ignored, where xUtils uses them to pause BitmapUtils loads while a
	 * list scrolls or flings and to resume them when it stops.
	 */
	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
