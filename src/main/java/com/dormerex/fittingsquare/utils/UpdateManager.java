/*
 * checkedUpdate resets HttpUtil, then requests BANBEN_UPDATE. The reply arrives in postResult. A
 * non-success code returns silently, and JSON or package lookup errors only print a stack trace. A
 * newer server versionCode leads to showUpdateDialog. The context is kept until the reply arrives,
 * because both the package lookup and the dialog need it.
 */
package com.dormerex.fittingsquare.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.dormerex.fittingsquare.http.HttpCode;
import com.dormerex.fittingsquare.http.HttpUtil;
import com.dormerex.fittingsquare.listener.HttpInterface;

import org.json.JSONObject;

/**
 * 检查更新: asks banben_update for the newest version ({"versionCode":int,"versionName":String})
 * and tells the user when the installed app is older; says nothing when it is up to date or the
 * check fails.
 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkedUpdate() {
		HttpUtil.clear();
		HttpUtil.httpConnect(context, StaticUtils.BANBEN_UPDATE, false, new HttpInterface() {

			@Override
			public void postResult(String result, int resultCode) {
				if (resultCode != HttpCode.SUCCESS) {
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					// Example: server 2 and installed 1 show the dialog with both version names;
					// an equal or lower code shows nothing.
					if (object.getInt("versionCode") > info.versionCode) {
						showUpdateDialog(info.versionName, object.getString("versionName"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showUpdateDialog(String current, String newest) {
		// the start screen may already be gone (auto-login)
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// The only button closes the dialog; nothing is downloaded or opened.
		new AlertDialog.Builder(context).setTitle("版本更新")
				.setMessage("发现新版本 " + newest + "（当前版本 " + current + "），请更新。")
				.setPositiveButton("确定", null).show();
	}
}
