/*
 * Installs one shared handler as the process default for uncaught exceptions. init records
 * whatever default was there before. Each crash is logged with the thread name and then passed on
 * to that earlier handler.
 */
package com.renmefen.wyd.activity.main;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录异常日志后交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不把自己当成原处理器
		if (handler != this) {
			mDefaultHandler = handler;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "未捕获的异常，线程：" + thread.getName(), ex);
		// When no default handler existed before init, the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
