package com.renmefen.wyd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 来电监听服务（登录页启动，退出时停止）
 */
public class TelListenService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
