/*
 * Callback that receives an int when the displayed view changes.
 */
package com.dradebex.hailiaosdk.view;

public interface OnViewChangeListerner {
	
	// 界面改变时回调
		public void OnViewChange(int view);
	
}
