/*
 * Creates a dialog with the MyDialog style and the register_icon_dialog layout, then pins its
 * window to the bottom at full width and content height. Callers find the three buttons with
 * findViewById on the dialog.
 */
package com.dormerex.fittingsquare.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.dormerex.fittingsquare.R;

/**
 * 选择头像对话框：拍照（dialog_take_photo）、从相册选择（dialog_select_phtot）、取消（dialog_cancel），
 * 按钮的点击由调用者设置
 */
public class SelectIconDialog extends Dialog {

	public SelectIconDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.register_icon_dialog);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
