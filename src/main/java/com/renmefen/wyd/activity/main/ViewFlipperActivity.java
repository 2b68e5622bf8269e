/*
 * Plays a timed slideshow of six drawable images in a ViewFlipper; horizontal flings move back or
 * forward, and when a 60-second countdown ends it opens SlidingActivity and closes itself.
 * onCreate builds one ImageView per entry of imgs, using its index as id and the matching imgsName
 * as tag, then startSlideShow turns on auto-start and starts TimeCount, whose ticks update tvShow
 * each second. Any touch stops automatic flipping and hands the event to gestureDetector, which
 * calls back onFling. Each fling records the tag of the newly shown image in itemlist once.
 */
package com.renmefen.wyd.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renmefen.wyd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewFlipperActivity extends Activity implements
		android.view.GestureDetector.OnGestureListener {

	private Bitmap image = null;
	private TimeCount time;
	// 图片数组，用到了android的资源文件中的定义图片
	private int[] imgs = { R.drawable.img1,
			R.drawable.img2,
			R.drawable.img4,
			R.drawable.img5,
			R.drawable.img6,
			R.drawable.img3

	};
	
	private TextView tvShow;
	/**
	 * Paired with imgs by index, so both arrays need the same length and order.
	 */
	private String[] imgsName = { "启用","通话记录","预定记录","模板管理","预订","微营销"};
	/**
	 * Holds the tags of images reached by a fling, each kept once in the order first seen.
	 */
	List itemlist=new ArrayList();	
	// 定义手势接听器
	private GestureDetector gestureDetector = null;
	private ViewFlipper viewFlipper = null;

	private Activity mActivity = null;
	private ArrayList<HashMap<String, Bitmap>> listimg = new ArrayList<HashMap<String, Bitmap>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewflipper);
		mActivity = this;
		// 找到android定义的viewFlipper
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		// 为手势接听器设置接听内容为该Activity
		gestureDetector = new GestureDetector(this);
		tvShow = (TextView) findViewById(R.id.tv_show);
		
		// 循环图片数组，依次在ImageView上显示
		for (int i = 0; i < imgs.length; i++) {
			ImageView iv = new ImageView(this);
			// The id is the index 0–5, so getId in onFling gives the image's position in imgs.
			iv.setId(i);
			System.out.println("【ViewFlipperActivity--------】"+imgs.length);
			iv.setImageResource(imgs[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			for(int j =0;j<imgsName.length;j++){
				
				iv.setTag(imgsName[i]);
				System.out.println("【ViewFlipperActivity--------【ivName】---】"+iv.getTag());
			}
			
		
			// Children are added in array order, which is the order showNext steps through;
			// FILL_PARENT stretches each image over the flipper.
			viewFlipper.addView(iv, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					
		}
		startSlideShow();

	}

	/**
	 * 根据ID获取资源中的图片
	 */
	public Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	// 实现手指滑动事件（得到手指滑动动作，调用手势监听处理事件）
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Any touch, not only a fling, turns automatic flipping off for the rest of this screen;
		// the countdown keeps running.
		viewFlipper.stopFlipping();
		viewFlipper.setAutoStart(false);
		return gestureDetector.onTouchEvent(event);
	}

	// 手指开始落下的触发事件
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 手指开始滑动执行的算法
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		
		// 向右滑动（手指在屏幕上滑动的x距离大于120）
		if (e2.getX() - e1.getX() > 120) {
			// 动画效果的设置
			Animation rInAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_right_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_right_out);
			// 动画开始
			viewFlipper.setInAnimation(rInAnim);
			viewFlipper.setOutAnimation(rOutAnim);
			// showPrevious wraps from the first child to the last, and showNext wraps the other
			// way.
			viewFlipper.showPrevious();
			viewFlipper.getCurrentView().getId();
			viewFlipper.getCurrentView().getTag();
			System.out.println("标识ID---vfId--==================="+viewFlipper.getCurrentView().getId());
			System.out.println("标识Tag--==================="+viewFlipper.getId());
			Object objtag =viewFlipper.getCurrentView().getTag();
			 if(itemlist!=null){ 
		        	// The contains check keeps each tag once, so flinging back to an image already
		        	// seen adds nothing.
		        	if(!itemlist.contains(viewFlipper.getCurrentView().getTag())){
		        		itemlist.add(viewFlipper.getCurrentView().getTag());
		        	}
		    	}
			System.out
					.println("【onFling】滑动中--viewFlipper.getCurrentView();----------------"
							+ viewFlipper.getCurrentView().getId());
			
			System.out
					.println("【onFling】滑动中---objtag;----------------"
							+objtag);
			
			// 向左滑动（手指在屏幕上滑动的x距离小于-120）
		} else if (e2.getX() - e1.getX() < -120) {
			// 动画效果的设置
			Animation lInAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_left_out);
			// 动画的开始
			viewFlipper.setInAnimation(lInAnim);
			viewFlipper.setOutAnimation(lOutAnim);
			viewFlipper.showNext();
			viewFlipper.getCurrentView().getId();
			viewFlipper.getCurrentView().getTag();
			if(itemlist!=null){ 
		        	if(!itemlist.contains(viewFlipper.getCurrentView().getTag())){
		        		itemlist.add(viewFlipper.getCurrentView().getTag());
		        	}
		    	}
			System.out.println("已经看过的界面【itemlist】------"+itemlist);
				
			System.out
					.println("标识Tag--【左】---==================="
							+ viewFlipper.getCurrentView().getTag());
			System.out
					.println("【onFling】【左】--viewFlipper.getCurrentView();----------------"
							+ viewFlipper.getCurrentView().getId());
		}
		// Returns true for every fling, including those under the threshold.
		return true;
	}

	// 手指长按事件
	@Override
	public void onLongPress(MotionEvent e) {
	}

	// 手指滑动执行的算法（除onFling以外的事件）
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	// 手指碰撞屏幕没有弹起的动作
	@Override
	public void onShowPress(MotionEvent e) {

	}

	// 手指在屏幕上没有滑动的触摸事件
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	

	/**
	 * 开始自动翻页并启动倒计时
	 */
	protected void startSlideShow() {
		// Auto-start takes effect when the flipper is attached to the window, so flipping begins
		// once the screen is shown.
		viewFlipper.setAutoStart(true);
		// 60000 ms in total with a 1000 ms interval gives about sixty onTick calls before
		// onFinish.
		time = new TimeCount(60000, 1000);// 构造TimeCount对象
		time.start();// 调用TimeCount对象的start方法开始计时
	}

	@Override
	protected void onDestroy() {
		// The countdown ends with the screen, so leaving it early opens no main screen later.
		time.cancel();
		super.onDestroy();
	}

	// 定义TimeCount内部类
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 构造函数
		}

		/**
		 * 定时结束执行
		 */
		@Override
		public void onFinish() {
			// Stops flipping, makes tvShow clickable again, opens SlidingActivity and finishes
			// this activity, so Back does not return to the slideshow.
			viewFlipper.stopFlipping();
			viewFlipper.setAutoStart(false);
			tvShow.setText("倒计时");
			tvShow.setBackgroundResource(R.drawable.get_code_clickbg);
			tvShow.setClickable(true);
			time.cancel();
			Intent intent = new Intent();
			intent.setClass(ViewFlipperActivity.this,SlidingActivity.class);
			startActivity(intent);
			finish();
		}

		/**
		 * 每次计时间隔执行
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			tvShow.setClickable(false);
			// Integer division drops the fraction, so 59400 ms remaining shows "(59)计时".
			tvShow.setText("(" + millisUntilFinished / 1000 + ")计时");
			tvShow.setBackgroundResource(R.drawable.get_code_unclick);
		}
	}
	
	
	

}
