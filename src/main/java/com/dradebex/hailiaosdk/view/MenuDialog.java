/*
 * Option menu dialog with two to four buttons, choosing one of three layouts by which trailing
 * labels are non-null. The buttons are public fields for callers to wire up, and show() puts the
 * inflated view in as the dialog's content after the dialog is displayed.
 */
package com.dradebex.hailiaosdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dradebex.hailiaosdk.MResource;

/**
 *
 * 选择菜单对话框
 */
public class MenuDialog extends AlertDialog {

	private Context context;
	private View mView;
	public Button button01, button02, button03, button04;

	/**
	 * The two protected constructors skip init, so mView and the button fields stay null.
	 */
	protected MenuDialog(Context context) {
		super(context);
	}

	/**
	 * @param context
	 * @param cancelable
	 * @param cancelListener
	 */
	protected MenuDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * 二到四个选项的菜单对话框，后面的选项文字为null时不显示
	 *
	 * @param context
	 * @param text1
	 * @param text2
	 * @param text3
	 * @param text4
	 */
	public MenuDialog(Context context, String text1, String text2,
			String text3, String text4) {
		super(context);
		this.context = context;
		init(text1, text2, text3, text4);
	}

	private void init(String text1, String text2, String text3,
			String text4) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取LayoutInflater实例
		// text4 is checked first: any non-null text4 selects the four-button layout and sets
		// button03 from text3 whether or not text3 is null. With ("A", "B", null, null) the
		// two-button layout is used and button03 and button04 stay null.
		if (text4 != null) {
			mView = inflater.inflate(MResource.getIdByName(context,
					"layout", "dialog_menu_fourchosen"), null);
			button04 = (Button) mView.findViewById(MResource.getIdByName(
					context, "id", "menu_button4"));
			button04.setText(text4);

			button03 = (Button) mView.findViewById(MResource.getIdByName(
					context, "id", "menu_button3"));
			button03.setText(text3);
		} else if (text3 != null) {
			mView = inflater.inflate(MResource.getIdByName(context,
					"layout", "dialog_menu_threechosen"), null);

			button03 = (Button) mView.findViewById(MResource.getIdByName(
					context, "id", "menu_button3"));
			button03.setText(text3);
		} else {
			mView = inflater.inflate(MResource.getIdByName(context,
					"layout", "dialog_menu_twochosen"), null);
		}

		// Buttons one and two exist in all three layouts, so they are looked up after the branch.
		button01 = (Button) mView.findViewById(
				MResource.getIdByName(context, "id", "menu_button1"));
		button02 = (Button) mView.findViewById(
				MResource.getIdByName(context, "id", "menu_button2"));

		button01.setText(text1);
		button02.setText(text2);
	}

	@Override
	public void show() {
		super.show();
		setContentView(mView);
	}

}
