/*
 * Inflates the call overlay layout and fills it with caller details. The constructor records the
 * layout's width and height in static fields for MyWindowManager, and stores each child view in a
 * static field so the static update methods can reach them without an instance. updateUILocal
 * fills the views from a Contacts object and two maps, decoding a Base64 avatar. updateUI fills
 * them from a Bundle and loads the avatar through FinalBitmap. The hang-up and answer buttons pass
 * the TelephonyManager given to setMana to PhoneUtils and then remove the window, so setMana and
 * the constructor must run before the user or an update method touches the views.
 */
package com.renmefen.wyd.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.entity.Contacts;
import com.renmefen.wyd.util.PhoneUtils;
import com.renmefen.wyd.util.Util;

import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.kobjects.base64.Base64;

/**
 * 悬浮窗
 */

public class FloatWindowView extends LinearLayout {
	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;

	private static ImageView iv_guaduan;
	private static ImageView iv_jieting;

	private static ImageView iv_userimg;
	private static TextView tv_username;
	private static TextView tv_tel;
	private static TextView tv_lasttime;
	private static TextView tv_lastbox;
	private static TextView tv_hobby;
	private static TextView tv_area;

	private static LinearLayout ll_lasttime;
	private static LinearLayout ll_lastbox;
	private static LinearLayout ll_hobby;

	private WindowManager.LayoutParams mParams;// 定义的布局

	private static TelephonyManager mManager;//用于接听和挂断电话
	
	private static FinalBitmap fb;

	public FloatWindowView(final Context context) {

		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_window, this);
		View view = findViewById(R.id.window_layout);
		// These come from the root element's layout params in the XML;
		// MyWindowManager.createWindow reads them right after building this view to size the
		// window.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		// Each construction overwrites these static references, so the update methods always write
		// into the most recently created view.
		iv_userimg = (ImageView) findViewById(R.id.iv_userimg);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_lasttime = (TextView) findViewById(R.id.tv_lasttime);
		tv_lastbox = (TextView) findViewById(R.id.tv_lastbox);
		tv_hobby = (TextView) findViewById(R.id.tv_hobby);

		ll_lasttime = (LinearLayout) findViewById(R.id.ll_lasttime);
		ll_lastbox = (LinearLayout) findViewById(R.id.ll_lastbox);
		ll_hobby = (LinearLayout) findViewById(R.id.ll_hobby);
		
		// Created with the constructor's context and used only by updateUI to load the avatar from
		// the string in the Bundle.
		fb = FinalBitmap.create(context);
		// 初始化挂断和接听功能
		iv_guaduan = (ImageView) findViewById(R.id.iv_guaduan);

		iv_guaduan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("挂断------------------");
				// Passes whatever setMana last stored (null if it was never called); both buttons
				// then take the overlay off the screen.
				PhoneUtils.endPhone(context, mManager);
				MyWindowManager.removeWindow(context);
			}

		});

		iv_jieting = (ImageView) findViewById(R.id.iv_jieting);

		iv_jieting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("接听------------------");
				PhoneUtils.autoAnswerPhone(context, mManager);
				MyWindowManager.removeWindow(context);
			}

		});
	}

	/**
	 * 记录当前布局
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * Static, so one manager serves every instance and must be set before either button is
	 * pressed.
	 */
	public static void setMana(TelephonyManager mana) {
		mManager = mana;
	}

	/**
	 * 更新UI内容
	 */
	@SuppressWarnings("static-access")
	public static void updateUILocal(final String num,
			final Map<String, Object> areamap, final Contacts contents,
			final Map<String, Object> recervemap) {
		// The text views are null until a FloatWindowView has been constructed, so this must run
		// after createWindow.
		System.out.println("显示--------------------" + num);
		tv_tel.setText(num);

		// Prints PROVINCE_FLAG followed directly by OwnerShip_Name with no separator; when the map
		// is non-null both keys must be present, since toString on a missing value throws.
		if (areamap != null) {
			tv_area.setText(areamap.get("PROVINCE_FLAG").toString()
					+ areamap.get("OwnerShip_Name").toString());
		}

		if (contents != null) {
			byte[] userimg = null;
			if (contents.getUser_img() != null
					&& !contents.getUser_img().equals("")) {
				// The contact's image is Base64 text, decoded here to raw bytes that
				// Util.getPicFromBytes turns into a bitmap.
				userimg = Base64.decode(contents.getUser_img());
			}

			if (userimg != null && !userimg.equals("null")
					&& !userimg.equals("")) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				Bitmap picBitmap = Util.getPicFromBytes(userimg, opts);
				iv_userimg
						.setImageBitmap(picBitmap);
			} else {
				iv_userimg.setImageResource(R.drawable.default_avatar);
			}

			if (contents.getUser_name() != null
					&& !contents.getUser_name().equals("")) {
				tv_username.setText(contents.getUser_name());
			} else {
				tv_username.setText("未知");
			}
			// Rows are only ever made visible here and in updateUI, never hidden, so a row shown
			// once stays shown on this view for later calls.
			if (contents.getHobby() != null
					&& !contents.getHobby().equals("")) {
				tv_hobby.setText(contents.getHobby());
				ll_hobby.setVisibility(View.VISIBLE);
			}
		}
		if (recervemap != null) {
			if (recervemap.get("Recerve_Time") != null
					&& !recervemap.get("Recerve_Time").equals("")) {
				// Needs at least 12 characters in yyyyMMddHHmm order and shows them as yyyy-MM-dd
				// HH:mm, e.g. "YYYYMMDDhhmm" becomes "YYYY-MM-DD hh:mm"; a shorter value makes
				// substring throw.
				String time = recervemap.get("Recerve_Time").toString();
				tv_lasttime.setText(time.substring(0, 4) + "-"
						+ time.substring(4, 6) + "-" + time.substring(6, 8)
						+ " " + time.substring(8, 10) + ":"
						+ time.substring(10, 12));
				ll_lasttime.setVisibility(View.VISIBLE);
			}
			if (recervemap.get("Box_Name") != null
					&& !recervemap.get("Box_Name").equals("")) {
				tv_lastbox.setText(recervemap.get("Box_Name").toString());
				ll_lastbox.setVisibility(View.VISIBLE);
				
			}
		}
	}

	/**
	 * 更新UI内容
	 */
	@SuppressWarnings("static-access")
	public static void updateUI(final Bundle bundle) {
		// Unlike updateUILocal, the image string goes straight to FinalBitmap.display as a source,
		// not decoded Base64; for the text fields below the literal text "null" also counts as
		// missing.
		if (bundle.getString("user_img") != null
				&& !bundle.getString("user_img").equals("")) {
			fb.display(iv_userimg, bundle.getString("user_img"));
			fb.configLoadfailImage(R.drawable.default_avatar);
		} else {
			iv_userimg.setImageResource(R.drawable.default_avatar);
		}

		if (bundle.getString("user_name") != null
				&& !bundle.getString("user_name").equals("")
				&& !bundle.getString("user_name").equals("null")) {
			tv_username.setText(bundle.getString("user_name"));
		} else {
			tv_username.setText("未知");
		}

		if (bundle.get("last_time") != null
				&& !bundle.get("last_time").equals("")
				&& !bundle.get("last_time").equals("null")) {
			// Same 12-character yyyyMMddHHmm rule and output format as in updateUILocal.
			String time = bundle.get("last_time").toString();

			tv_lasttime.setText(time.substring(0, 4) + "-"
					+ time.substring(4, 6) + "-" + time.substring(6, 8) + " "
					+ time.substring(8, 10) + ":" + time.substring(10, 12));
			ll_lasttime.setVisibility(View.VISIBLE);
		}
		if (bundle.get("last_box") != null
				&& !bundle.get("last_box").equals("")
				&& !bundle.get("last_box").equals("null")) {
			tv_lastbox.setText(bundle.get("last_box").toString());
			ll_lastbox.setVisibility(View.VISIBLE);
		}
		if (bundle.get("hobby") != null
				&& !bundle.get("hobby").equals("")
				&& !bundle.get("hobby").equals("null")) {
			tv_hobby.setText(bundle.get("hobby").toString());
			ll_hobby.setVisibility(View.VISIBLE);
		}
	}
}
