/*
 * TextView that draws underlined text and swaps its color on touch, consuming every touch event
 * itself.
 */
package com.dradebex.hailiaosdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dradebex.hailiaosdk.R;

public class UnderLineTextView extends TextView {

	/**
	 * Each constructor calls setFlags, which replaces the paint's whole flag set with only the
	 * underline flag rather than adding it.
	 */
	public UnderLineTextView(Context context) {
		super(context);
		// 给字体加下划线
		getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	public UnderLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 给字体加下划线
		getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	public UnderLineTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			// 给字体加下划线
			getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	/**
	 *@功能: 重写此方法以变换其字体颜色
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// performClick runs on press, not release, so click listeners fire as soon as the finger
		// goes down; up or cancel restores btn_orange.
		case MotionEvent.ACTION_DOWN:
			this.setTextColor(getResources().getColor(R.color.btn_unenable));
			performClick();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.setTextColor(this.getResources().getColor(	R.color.btn_orange));
			break;
		default:
			break;
		}
		// Returning true for every action without calling super skips TextView's own touch
		// handling.
		return true;
	}
	

}
