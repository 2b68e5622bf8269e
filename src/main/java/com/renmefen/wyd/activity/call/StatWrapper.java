package com.renmefen.wyd.activity.call;

import android.app.Activity;

import com.baidu.mobstat.StatService;

/**
 * 百度统计的转发：页面开始/结束
 */
public class StatWrapper {
	public static void onResume(Activity activity) {
		StatService.onResume(activity);
	}

	public static void onPause(Activity activity) {
		StatService.onPause(activity);
	}
}
