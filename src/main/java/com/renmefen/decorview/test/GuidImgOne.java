/*
 * First page of an image guide. Touching the image starts GuidImgTwo and finishes this page, so
 * back does not come back here.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renmefen.wyd.R;

public class GuidImgOne extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_guide_one);
		ImageView iv_one=(ImageView) findViewById(R.id.iv_one);
		iv_one.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// A press or a move both advance the guide, so a tap is enough, and returning
				// false leaves the event unconsumed.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:	
					Intent intent=new Intent();
					intent.setClass(GuidImgOne.this, GuidImgTwo.class);
					startActivity(intent);
					GuidImgOne.this.finish();
					break;

				default:
					break;
				}
				return false;
			}
		});
		
	}
}
