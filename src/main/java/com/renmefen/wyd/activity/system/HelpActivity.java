/*
 * Shows the help screen with its title and a back control that acts like the system Back key. It
 * reports resume and pause to StatService on each lifecycle change.
 */
package com.renmefen.wyd.activity.system;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;

public class HelpActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// 标题
		((TextView) findViewById(R.id.title_name)).setText("帮助中心");
		// 返回按钮
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void onResume() {
		// Each StatService call is paired with the matching lifecycle method so the statistics see
		// every visible period.
		StatService.onResume(this);
		super.onResume();
	}

	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
