/*
 * Shows an About screen with the title "关于我们" and the app's version name, prefixed with "V", read
 * from PackageManager for this package. The back row calls onBackPressed, and StatService calls
 * mark when the screen is shown and left.
 */
package com.renmefen.wyd.activity.system;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.entity.VersionInfo;

public class AboutActivity extends Activity{
    private TextView title_name;
    private LinearLayout ll_back;
    private ImageView imageview_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView tv_version = (TextView)findViewById(R.id.tv_version);
		VersionInfo localVersion = getVersionInfo();
		// When the package lookup fails, getVersionInfo returns null and tv_version keeps whatever
		// text the layout gives it. For example, versionName "2.1" is shown as "V2.1".
		if (localVersion != null) {
			tv_version.setText("V"+localVersion.getVersionName());}
		// 返回按钮
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		// 标题
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("关于我们");
		ll_back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}
	/**
	 * Reads versionCode and versionName for this package. On NameNotFoundException it returns null
	 * rather than a half-filled object.
	 */
	private VersionInfo getVersionInfo() {
		VersionInfo version = new VersionInfo();
		PackageManager pkgManager = getPackageManager();
		try {
			version.setVersionCode(pkgManager.getPackageInfo(getPackageName(), 0).versionCode);
			version.setVersionName(pkgManager.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version = null;
		}
		return version;
	}
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
