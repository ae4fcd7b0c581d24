/*
 * Progress dialog whose content is the view_progressbar layout, with its message set through
 * setTextView or the public mTextView.
 */
package com.dradebex.hailiaosdk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;

public class TextProgressDialog extends ProgressDialog {

	private Context context;
	private View mView;
	public TextView mTextView;

	public TextProgressDialog(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取LayoutInflater实例
		mView = inflater.inflate(MResource.getIdByName(getContext(), "layout", "view_progressbar"), null);
		mTextView = (TextView) mView.findViewById(MResource.getIdByName(getContext(), "id", "text_progressbar"));
		//默认点击非进度条区域进度条不消失
		this.setCanceledOnTouchOutside(false);
	}
	

	@Override
	public void show() {
		// The custom view is installed after super.show() so it replaces the content
		// ProgressDialog builds when it is first shown.
		super.show();
		setContentView(mView);
	}

	public void setTextView(String string) {
		// Works before or after show(), since mTextView is created in the constructor.
		mTextView.setText(string);
	}
}
