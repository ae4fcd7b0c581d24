/*
 * Shows a confirm/cancel alert and reports the user's choice as a boolean through DialogCallBack.
 */
package com.dradebex.hailiaosdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class DialogUtil {

	public interface DialogCallBack {
		void isConfirm(boolean flag);
	}

	/**
	 * 带确定和取消的提示框，确定回调true，取消回调false
	 */
	public static void showOneChooseDialog(Context context, String msg,
										   final DialogCallBack dialogCallBack) {
		// Pressing back or touching outside dismisses the dialog without either button, so the
		// callback is not called in that case.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogCallBack.isConfirm(true);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogCallBack.isConfirm(false);
					}
				})
				.create();
		// 广播里的context不是Activity，只能以悬浮窗弹出
		if (!(context instanceof Activity)) {
			// This window type needs the draw-over-other-apps permission and API 26 or later to be
			// shown.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		dialog.show();
	}
}
