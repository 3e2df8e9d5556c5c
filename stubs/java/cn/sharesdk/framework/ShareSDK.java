// Stand-in for ShareSDK: lets the app's call run; no network.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
