/*
 * Third guide screen: it shows the img_guide_three layout, and as soon as its image gets a
 * touch-down or move it opens GuidImgFore and finishes itself, so this screen does not stay on the
 * back stack.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renmefen.wyd.R;

/**
 * 欢迎使用引导界面--图片轮播
 */
public class GuidImgThree extends Activity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_guide_three);
	
		ImageView iv_three = (ImageView) findViewById(R.id.iv_three);
		iv_three.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				
					Intent intent = new Intent();
					intent.setClass(GuidImgThree.this, GuidImgFore.class);
					startActivity(intent);
					finish();
					break;
		
				default:
					break;
				}
				// Returning false leaves the touch event unconsumed, so the view's own handling
				// still gets it.
				return false;
			}
		});
	}
	
}
