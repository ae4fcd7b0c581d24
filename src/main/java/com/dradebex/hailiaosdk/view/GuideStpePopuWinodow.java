/*
 * Full-screen two-step guide overlay shown as a PopupWindow. The first step's two images are
 * visible at start; tapping either hides them and reveals the second step's pair, and tapping
 * either of those stores a finished flag in shared preferences and closes the window. The window
 * takes focus and ignores touches outside it, so only these taps move it forward.
 */
package com.dradebex.hailiaosdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.R;

/**
 * 
 * 新手引导步骤弹窗
 */
public class GuideStpePopuWinodow extends PopupWindow implements
		View.OnClickListener {

	private View mMenuView;

	private ImageView imageViewStep1, imageViewStep2, imageViewIKnow1,
	imageViewIKnow2;

	// 用户第一次进入时开启弹窗提示用户操作。
	private static final String SHAREDPREFERENCES_GUIDESTEP = "guide_step";

	public GuideStpePopuWinodow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.popupwindow_guide_step_panel, null);

		imageViewStep1 = (ImageView) mMenuView
				.findViewById(R.id.guidestep_imageview_step1);
		imageViewIKnow1 = (ImageView) mMenuView
				.findViewById(R.id.guidestep_imageview_iknow1);

		imageViewStep1.setOnClickListener(this);
		imageViewIKnow1.setOnClickListener(this);

		imageViewStep2 = (ImageView) mMenuView
				.findViewById(R.id.guidestep_imageview_step2);
		imageViewIKnow2 = (ImageView) mMenuView
				.findViewById(R.id.guidestep_imageview_iknow2);

		imageViewStep2.setOnClickListener(this);
		imageViewIKnow2.setOnClickListener(this);

		// Step two starts hidden so only step one is on screen when the window opens.
		imageViewStep2.setVisibility(View.GONE);
		imageViewIKnow2.setVisibility(View.GONE);

		// 设置弹窗的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupGuideAnimation);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 在有编辑框的界面时，避免输入法盖住编辑框
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 点击屏幕不消失
		this.setOutsideTouchable(false);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by resource id; a click from any other id does nothing.
		int id = v.getId();
		if (id == R.id.guidestep_imageview_step1
				|| id == R.id.guidestep_imageview_iknow1) {
			imageViewStep1.setVisibility(View.GONE);
			imageViewStep1.setEnabled(false);

			imageViewIKnow1.setVisibility(View.GONE);
			imageViewIKnow1.setEnabled(false);

			imageViewStep2.setVisibility(View.VISIBLE);
			imageViewStep2.setEnabled(true);

			imageViewIKnow2.setVisibility(View.VISIBLE);
			imageViewIKnow2.setEnabled(true);
		} else if (id == R.id.guidestep_imageview_step2
				|| id == R.id.guidestep_imageview_iknow2) {
			setGuidStepFinish();
			dismiss();
		}

	}

	@Override
	public void dismiss() {
		// Only forwards to PopupWindow; nothing extra happens on close.
		super.dismiss();
	}

	/**
	 * 设置引导步骤弹窗提示已经完成
	 */
	private void setGuidStepFinish() {
		// Writes isFirstInStep = false into the private "guide_step" preferences of the
		// application instance; commit() writes synchronously, so the value is stored before
		// dismiss() runs.
		SharedPreferences introduceSharedPreferences = MainApp
				.getInstance().getSharedPreferences(
						SHAREDPREFERENCES_GUIDESTEP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = introduceSharedPreferences.edit();
		editor.putBoolean("isFirstInStep", false);
		editor.commit();
	}

}
