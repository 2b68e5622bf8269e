package com.renmefen.wyd.timepicker;

/**
 * 滚轮当前项变化的监听接口
 */

public interface OnWheelChangedListener {
	
	// 回调方法，从oldValue修改到了newValue
	/**
	 * Callback method to be invoked when current item changed 
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
