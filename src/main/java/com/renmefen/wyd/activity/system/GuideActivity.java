/*
 * Shows the guide screen. A tap on the start image checks the "isFirstIn" flag in the
 * "wyd_firstin" preferences, and only while that flag is still unset or true does it clear the
 * flag and open the login screen. The guide closes in either case.
 */
package com.renmefen.wyd.activity.system;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.login.LoginActivity;

/**
 * 用户指南：首次启动时显示，点"开始体验"后进入登录页；从菜单打开时直接关闭
 */
public class GuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.img_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences("wyd_firstin", MODE_PRIVATE);
				// A missing key counts as a first run, so a fresh install goes on to login.
				if (preferences.getBoolean("isFirstIn", true)) {
					// The flag is written before login starts, so later opens of the guide only
					// close it.
					preferences.edit().putBoolean("isFirstIn", false).commit();
					startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				}
				finish();
			}
		});
	}
}
