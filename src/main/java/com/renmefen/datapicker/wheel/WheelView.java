/*
 * Both constructors only forward to the kankan superclass, so code and layout inflation get its
 * behavior unchanged under this package's name.
 */
package com.renmefen.datapicker.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 本包的滚轮控件：就是 kankan.wheel.widget.WheelView
 */
public class WheelView extends kankan.wheel.widget.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
