/*
 * Static helpers: the activity content root, the app font across a view tree, the device id and
 * four format checks. changeFonts loads the typeface lazily on its first call and caches it in a
 * static field shared by every caller, so later calls skip the asset load. The checks use
 * Pattern.matches, which must match the whole string and throws on null.
 */
package com.dormerex.fittingsquare.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Pattern;

public class CommonUtils {
	/** The app's font, in assets. */
	private static final String FONT = "fonts/DejaVuSans.ttf";
	private static Typeface typeface;

	/**
	 * The activity's content root (the parent of what setContentView set).
	 */
	public static ViewGroup getContentView(Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/**
	 * 改变所有字体: sets the app's font on every TextView (buttons and edit texts too) under root.
	 */
	public static void changeFonts(ViewGroup root, Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), FONT);
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			// Button and EditText extend TextView, so they take the font here; other view groups
			// are walked recursively, one call per nesting level.
			if (v instanceof TextView) {
				((TextView) v).setTypeface(typeface);
			} else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v, context);
			}
		}
	}

	/**
	 * The device's id (ANDROID_ID: needs no permission, unlike the IMEI that newer Androids keep from apps).
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A mainland mobile number: 11 digits starting with 13-19. */
	public static boolean isMobileNum(String mobile) {
		// Example: 13800001111 matches; 12800001111 fails on the second digit and 138000011112
		// fails on length.
		return Pattern.matches("1[3-9]\\d{9}", mobile);
	}

	public static boolean isEmail(String email) {
		return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
	}

	/** A resident ID card number: 15 digits, or 17 digits and a digit or X. */
	public static boolean isCardNum(String card) {
		// A lowercase x at the end passes too; no checksum or birth date is tested, so any digits
		// of the right length match.
		return Pattern.matches("\\d{15}|\\d{17}[\\dXx]", card);
	}

	/** A postcode: 6 digits. */
	public static boolean isZip(String zip) {
		// Any six digits pass; no region is checked.
		return Pattern.matches("\\d{6}", zip);
	}
}
