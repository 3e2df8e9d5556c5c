/*
 * Two static wrappers. One is a short toast. The other is a two-button AlertDialog whose positive
 * button uses the caller's text and whose negative button has a fixed cancel label. The dialog
 * needs a Context that can host a window, normally an Activity. AlertDialog buttons close the
 * dialog after their listener runs, so a null listener simply dismisses it.
 */
package com.dormerex.fittingsquare.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogUtils {

	/**
	 * A short tip that does not block the screen (a toast).
	 */
	public static void showTipMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A dialog with the confirm button (confirmText) and 取消; each listener gets the dialog itself.
	 */
	public static void showConfirmDialog(Context context, String confirmText, String title, String message,
			DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(confirmText, confirmListener)
				.setNegativeButton("取消", cancelListener).show();
	}
}
