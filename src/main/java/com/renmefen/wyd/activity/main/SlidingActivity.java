/*
 * Hosts the main screen, with a center fragment and a left menu fragment. The menu's visibility is
 * mirrored into the static Util.blShowMenu, which onBackPressed reads to decide whether Back
 * closes the menu or leaves the screen.
 */
package com.renmefen.wyd.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renmefen.wyd.R;
import com.renmefen.wyd.util.Util;

/**
 * 主界面：中间为FragmentMain，左侧为设置菜单FragmentSet
 */
public class SlidingActivity extends FragmentActivity {
	private View set_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidmain);
		set_frame = findViewById(R.id.set_frame);
		// Resets the shared flag on each creation so a stale true from an earlier instance does
		// not capture Back.
		Util.blShowMenu = false;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.set_frame, new FragmentSet())
				.replace(R.id.center_frame, new FragmentMain()).commit();
	}

	// 打开/关闭左侧菜单
	public void showLeft() {
		// The toggle reads the frame's real visibility rather than the flag, then stores the new
		// state in the flag.
		Util.blShowMenu = set_frame.getVisibility() != View.VISIBLE;
		set_frame.setVisibility(Util.blShowMenu ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		// 菜单打开时返回键先关闭菜单
		if (Util.blShowMenu) {
			showLeft();
		} else {
			super.onBackPressed();
		}
	}
}
