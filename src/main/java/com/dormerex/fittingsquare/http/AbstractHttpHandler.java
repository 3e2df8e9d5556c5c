/*
 * Turns messages posted by request threads into callbacks on the handler's thread. REQUEST_START
 * shows an optional progress dialog, REQUEST_SUCCESS passes the response string to onSucceed, and
 * REQUEST_ERROR or any unknown code goes to onError. Subclasses override onSucceed and call super
 * first so the dialog is dismissed. onError picks a tip message by exception class, or by that
 * class name appearing in the exception's message.
 */
package com.dormerex.fittingsquare.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.utils.StaticUtils;
import com.google.gson.JsonSyntaxException;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractHttpHandler<T extends Activity> extends Handler {

	protected final T activity;
	public ProgressDialog progressDialog;

	/**
	 * The dialog is created only for a non-blank waitingMsg; otherwise progressDialog stays null
	 * and showing and dismissing are skipped.
	 */
	public AbstractHttpHandler(T activity, String waitingMsg) {
		this.activity = activity;
		if (StringUtils.isNotBlank(waitingMsg)) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(waitingMsg);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case StaticUtils.REQUEST_START:
			onStart();
			break;
		case StaticUtils.REQUEST_SUCCESS:
			// Exceptions thrown from a subclass's onSucceed are caught here and routed to onError,
			// so they produce a tip message.
			try {
				String json = (String) msg.obj;
				Log.i("--json--",json);
				// With a null activity onSucceed is skipped, so the dialog is not dismissed on
				// this path.
				if (activity == null) {
					Log.w(getClass().getName(), "Activity null");

				} else {
					onSucceed(json);
				}

			} catch (Exception e) {
				onError(e);
			}
			break;

		case StaticUtils.REQUEST_ERROR:
			Exception e = (Exception) msg.obj;
			onError(e);
			break;
		default:
			onError(new Exception("Unkown status."));
			break;
		}
	}

	public void onStart() {
		try {
			if (progressDialog != null) {
				progressDialog.show();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}

	public void onSucceed(String json) {
		dismissProgressDialog();
	}

	public void onError(Exception e) {
		Log.e("--error--", e.getMessage(), e);
		dismissProgressDialog();

		// String.valueOf turns a null message into "null", so indexOf cannot throw; matching on
		// the text also catches an exception of another type whose message names one of these
		// classes.
		String message = String.valueOf(e.getMessage());
		if (e instanceof SocketTimeoutException || message.indexOf("SocketTimeoutException") != -1) {
			DialogUtils.showTipMessage(activity, "请求超时,请稍后重试");
		} else if (e instanceof JsonSyntaxException || message.indexOf("JsonSyntaxException") != -1) {
			DialogUtils.showTipMessage(activity, "Unparable strings.");
		} else if (e instanceof XmlPullParserException || message.indexOf("XmlPullParserException") != -1) {
			DialogUtils.showTipMessage(activity, "Data pull error.");
		} else if (e instanceof FileNotFoundException || message.indexOf("FileNotFoundException") != -1) {
			DialogUtils.showTipMessage(activity, "文件不存在");
		} else {
			DialogUtils.showTipMessage(activity, "服务器无法处理请求");
		}

	}

	protected void dismissProgressDialog() {
		// Any failure while dismissing is only logged.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}

}
