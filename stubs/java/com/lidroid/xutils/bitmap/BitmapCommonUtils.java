// Replacement for xUtils 2 (com.lidroid.xutils): written from the app's calls. The screen size.
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new BitmapSize(metrics.widthPixels, metrics.heightPixels);
	}
}
