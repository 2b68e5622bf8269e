/*
 * Shows a QR code image built from a download address passed in the starting intent, and lets the
 * user pass the same data on to ShareToFriend. onCreate finds the views and sets listeners first.
 * It then reads the appurl, from and imgurl extras into fields, and the share button later
 * forwards those fields unchanged.
 */
package com.renmefen.wyd.activity.system;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.renmefen.decorview.test.ShareToFriend;
import com.renmefen.wyd.R;
import com.renmefen.wyd.util.Util;

public class TweCodeActivity extends Activity{
	
	private LinearLayout ll_back;
	private LinearLayout ll_share;
	private ImageView imageview_back;
	private TextView title_name;
	private ImageView image_cqr;
	/**
	 * Overwritten by the appurl extra in onCreate, so it becomes null if that extra is absent.
	 */
	private String StrAppDownUrl = "http:www.baidu.com";
	private String imgurl;
	private String strfrom;
	
	ErWeiMa erWeiMa = new ErWeiMa();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twecode);
		//找控件
		findView();
		//设置监听事件
		setOnclick();
		
		//显示二维码
		Intent intent = getIntent();
		if(intent != null){
			StrAppDownUrl = intent.getStringExtra("appurl");
			strfrom = intent.getStringExtra("from");
			imgurl = intent.getStringExtra("imgurl");
			
			System.out.println("-----接收请求返回的二维码下载地址appurl------" + StrAppDownUrl);
			// The QR image is drawn only for an address that is non-null, non-empty and not the
			// text "null"; otherwise image_cqr keeps its layout content.
			if(StrAppDownUrl != null && !StrAppDownUrl.equals("") && !StrAppDownUrl.equals("null")){
				Bitmap bitmap = null;
				try {
					// If createQRImage throws WriterException, bitmap stays null and
					// setImageBitmap(null) clears the image.
					bitmap = erWeiMa.createQRImage(StrAppDownUrl);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				image_cqr.setImageBitmap(bitmap);
			}
		}else{
			// Shown only when the activity has no intent at all.
			Util.showToast(TweCodeActivity.this, "下载地址待定");
		}
	}
	
	/**
	 * 找控件
	 */
	private void findView() {
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("二维码");
		
		image_cqr = (ImageView) findViewById(R.id.image_view);
	}
	
	private void setOnclick() {
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ll_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the three values read in onCreate, including any that were null.
				Intent intent = new Intent();
				intent.putExtra("appurl", StrAppDownUrl);
				intent.putExtra("from", strfrom);
				intent.putExtra("imgurl", imgurl);
				intent.setClass(TweCodeActivity.this, ShareToFriend.class);
				TweCodeActivity.this.startActivity(intent);
			}
		});
	}

}
