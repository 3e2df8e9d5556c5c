// Stand-in for the Umeng update SDK: lets the app's calls run; checks nothing (the app's own UpdateManager does the check).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	/**
	 * The flag is ignored, where in the Umeng SDK it limits update checks to Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}
}
