/*
 * Confirmation dialog built from a layout looked up by name through MResource, with one message
 * and two buttons whose labels come from the constructor. Callers attach their own listeners to
 * the public button fields, and show() then swaps the inflated view in as the dialog's content.
 */
package com.dradebex.hailiaosdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;

/**
 *
 * 例如：退出登录、锁定账号等确认窗口
 */
public class ConfigDialog extends AlertDialog {

	private Context context;
	private View mView;
	public TextView mTextView;
	public Button button_yes, button_no;

	/**
	 * Leaves context and mView unset because init is not called.
	 */
	protected ConfigDialog(Context context) {
		super(context);
	}

	/**
	 * 带内容和两个按钮文字的确认对话框
	 *
	 * @param context
	 * @param content
	 * @param no
	 * @param yes
	 */
	public ConfigDialog(Context context, String content, String no,
			String yes) {
		super(context);
		this.context = context;
		init(content, no, yes);
	}

	private void init(String content, String no, String yes) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取LayoutInflater实例
		mView = inflater.inflate(MResource.getIdByName(context,
				"layout", "dialog_config"), null);
		mTextView = (TextView) mView.findViewById(MResource.getIdByName(
				context, "id", "config_content"));
		button_yes = (Button) mView.findViewById(
				MResource.getIdByName(context, "id", "config_yes"));
		button_no = (Button) mView.findViewById(
				MResource.getIdByName(context, "id", "config_no"));
		button_no.setText(no);
		button_yes.setText(yes);

		mTextView.setText(content);
	}

	@Override
	public void show() {
		// setContentView runs after super.show() so the inflated view replaces the content
		// AlertDialog installs when it is first shown.
		super.show();
		setContentView(mView);
	}

}
