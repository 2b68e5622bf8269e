/*
 * Shows a result screen with an animated GIF and four statistics taken from the launching Intent's
 * string extras, and lets the user go back or open ShareToFriend. onCreate looks up every view and
 * attaches the shared share listener before initData fills the four text views and setOnclick
 * wires the back row.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.ant.liao.GifView.GifImageType;
import com.renmefen.wyd.R;

public class MicromarketSuccessful extends Activity{
	private GifView gf2;
	private LinearLayout ll_back,ll_wyx_share;
	private Button btn_wyx_share;
	private TextView tv_one,tv_two,tv_three,tv_fore;
	private String strCount,strTodaycount,strAll,strPercent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_successful);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		btn_wyx_share=(Button) findViewById(R.id.btn_wyx_share);
		ll_wyx_share=(LinearLayout) findViewById(R.id.ll_wyx_share);
		ll_wyx_share.setOnClickListener(clickListener);
		btn_wyx_share.setOnClickListener(clickListener);
		gf2 = (GifView) this.findViewById(R.id.gif2);
		gf2.setGifImageType(GifImageType.COVER);
		gf2.setGifImage(R.drawable.gif_img);
		tv_one=(TextView) findViewById(R.id.tv_fxcg_ovalue);
		tv_two=(TextView) findViewById(R.id.tv_fxcg_tovalue);
		tv_three=(TextView) findViewById(R.id.tv_fxcg_throvalue);
		tv_fore=(TextView) findViewById(R.id.tv_fxcg_threoyinfo);
		// initData writes into tv_one to tv_fore, so it must run after they are looked up here, or
		// setText would throw a NullPointerException.
		initData();
		setOnclick();
	}
	
	private void initData(){
		Intent intent=getIntent();
		if(intent!=null){
			strCount=intent.getStringExtra("Count");
			strTodaycount=intent.getStringExtra("Todaycount");
			strAll=intent.getStringExtra("All");
			strPercent=intent.getStringExtra("Percent");
			// A missing extra and the literal text "null" are treated alike and shown as empty
			// text, which also replaces whatever text the layout gave the view.
			if(strCount!=null&&!strCount.equals("null"))tv_one.setText(strCount);
				else tv_one.setText("");
			if(strTodaycount!=null&&!strTodaycount.equals("null"))tv_two.setText(strTodaycount);
				else tv_two.setText("");
			if(strAll!=null&&!strAll.equals("null"))tv_three.setText(strAll);
				else tv_three.setText("");
			if(strPercent!=null&&!strPercent.equals("null"))tv_fore.setText(strPercent);
				else tv_fore.setText("");
		}
	}
	
	private void setOnclick(){
		ll_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the back row acts like the system back key.
				onBackPressed();
			}
		});
	}
	
	/**
	 * Both share ids fall through to one branch, so the row and the button each start
	 * ShareToFriend with the same fixed "from" extra; any other view id does nothing.
	 */
	OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			switch (v.getId()) {
			case R.id.ll_wyx_share:
			case R.id.btn_wyx_share:
				intent.putExtra("from", "微营销");
				intent.setClass(MicromarketSuccessful.this, ShareToFriend.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
}
