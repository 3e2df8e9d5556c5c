/*
 * Holds app-wide constants and the screen-derived layout sizes that init fills from the display
 * metrics.
 */
package com.dormerex.fittingsquare.model;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 系统静态变量类
 *
 */
public class Constant {
	public static final String BACK_TAG_FRAGMENT1 = "menufragment";
	public static int ID_MENU_CONTAINER = 1;
	public static int ID_SLIDING_CONTAINER = 2;
	public static int displayWidth = 0;
	public static int displayHeight = 0;
	public static int menuWidth = 0;
	public static int reservedWidth = 0;
	public static final int SCROLL_DURATION = 600;
	public static int PLAY_LAYOUT_HEIGHT;
	public static int menu_slide_width = 0;
	public static final String BASEURL="https://shop.example:777/app/";
	/**
	 * 获取屏幕的宽高
	 *
	 * @param context
	 */
	public static void init(Activity context) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		displayWidth = outMetrics.widthPixels;
		displayHeight = outMetrics.heightPixels;
		// Integer division: a 1080-pixel width gives menuWidth 925, reservedWidth 155 and
		// menu_slide_width 462, and a 1920-pixel height gives PLAY_LAYOUT_HEIGHT 192; these fields
		// read 0 until init runs.
		menuWidth = displayWidth * 6 / 7;
		reservedWidth = displayWidth - menuWidth;
		menu_slide_width = menuWidth / 2;
		PLAY_LAYOUT_HEIGHT = displayHeight / 10;
	}
}
