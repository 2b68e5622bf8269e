/*
 * Last page of the image guide. Touching the image opens SlidingActivity and finishes this page,
 * so back from there does not return into the guide.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.main.SlidingActivity;

public class GuidImgSixe extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_guide_six);
		
		ImageView iv_six=(ImageView) findViewById(R.id.iv_six);
		iv_six.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// A press or a move both leave the guide, so a tap is enough, and returning false
				// leaves the event unconsumed.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:	
					Intent intent=new Intent();
					intent.setClass(GuidImgSixe.this, SlidingActivity.class);
					startActivity(intent);
					GuidImgSixe.this.finish();
					break;

				default:
					break;
				}
				return false;
			}
		});
		
	}
}
