/*
 * Shows at most one FloatWindowView as a system overlay through static state. createWindow builds
 * the view first, because its constructor sets the size the window params copy, then adds it.
 * removeWindow and isWindowShowing rely on windowview being non-null exactly while a view is
 * added. The WindowManager is looked up once and reused.
 */
package com.renmefen.wyd.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 悬浮窗管理对象
 */

public class MyWindowManager {
	/**
	 * 悬浮窗View的实例
	 */
	public static FloatWindowView windowview;

	/**
	 * 小悬浮窗的参数
	 */
	private static WindowManager.LayoutParams windowParams;

	/**
	 * 用于控制悬浮窗的显示与移除
	 */
	private static WindowManager mWindowManager;

	/**
	 * 创建悬浮窗
	 */
	public static void createWindow(final Context context) {
		WindowManager windowManager = getWindowManager(context);
		// This guard keeps a second call from adding another overlay while one is already showing.
		if (windowview == null) {
			windowview = new FloatWindowView(context);
			// Params are built once and reused by later windows, so their width and height come
			// from the first view ever created.
			if (windowParams == null) {
				windowParams = new WindowManager.LayoutParams();
				windowParams.type = LayoutParams.TYPE_PHONE;
				windowParams.format = PixelFormat.RGBA_8888;
				// The window does not take key focus, and touches outside it go on to the windows
				// behind.
				windowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				windowParams.gravity = Gravity.TOP;
				windowParams.width = FloatWindowView.viewWidth;
				windowParams.height = FloatWindowView.viewHeight;
				windowParams.x = 0;
				windowParams.y = 0;
			}
			windowview.setParams(windowParams);
			System.out.println("------------------------");
			windowManager.addView(windowview, windowParams);
		}
	}

	/**
	 * 移除小悬浮窗
	 */
	public static void removeWindow(final Context context) {
		if (windowview != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(windowview);
			// Clearing the reference lets the next createWindow build a new view and lets
			// isWindowShowing report false.
			windowview = null;
		}
	}

	/**
	 * 是否有悬浮窗显示在屏幕上。
	 * 
	 * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
	 */
	public static boolean isWindowShowing() {
		return windowview != null;
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 */
	private static WindowManager getWindowManager(final Context context) {
		// Cached from the first context passed in; contexts given to later calls are not used for
		// this lookup.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

}
