/*
 * Hosts a statistics screen with three pages: by time, by name and by ranking. Each page has a
 * start and an end date field that opens a wheel date picker in a bottom popup. Each page's
 * refresh icon checks that its range is in order and pushes a "start;end" string into that page's
 * fragment through setValue. Tab labels and swipes both move the ViewPager, and the page-change
 * listener then slides the underline, recolours the labels and swaps which date bar and share
 * control are visible. onCreate must run InitTextView before InitViewPager, because the fragments
 * are built from the "start;end" strings that InitTextView fills in.
 */
package com.renmefen.decorview.test;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class StatisticalTabActivity extends FragmentActivity {
	//底部小图标图片
	private ImageView ivBottomLine;
	//选项名称
	private TextView tvTabTime, tvTabName, tvTabPaiMing;
	/**
	 * Indicator width read from the layout params in InitWidth; together with the screen width it
	 * yields offset.
	 */
	private int bottomLineWidth;
	private LinearLayout ll_bottom_line;
	private LinearLayout data_layout_time,data_layout_name,data_layout_pm;

	//图标偏移量
	private int currIndex = 0;
	private int position_one;
	private int position_two;
	private int offset = 0;

	private ViewPager mPager;
	private PopupWindow mPopupWindow;
	private ArrayList<Fragment> fragmentsList;
	private LinearLayout ll_back;
	private LinearLayout ll_tjshare;// 分享
	private Button btn_tjshare;// 分享

	private int minYear = 1970;
	private int fontSize = 18;

	private WheelView yearWheel, monthWheel, dayWheel;
	private String strInstance_Time;
	private String strInstance_Name;
	private String strInstance_Pming;
	private Fragment timeFragment;
	private Fragment namefragment;
	private Fragment paimingfragment;

	private Resources resources;
	private String strInitNowSystemTime ;
 
	private TextView time_start_tv,time_end_tv,name_start_tv,name_end_tv,pming_start_tv,pming_end_tv;
	private ImageView time_refresh,name_refresh,paiming_refresh;

	/**
	 * Public static so they are reachable outside this class; each is set true just before its
	 * range check and reset to false after the matching fragment has taken the new value.
	 */
	public static boolean ifrefresh_time = false;
	public static boolean ifrefresh_name = false;
	public static boolean ifrefresh_pming = false;

	private String strOrderStartTime;
	private String strOrderEndTime;
	private String strStart_OrderTime;
	private String strEnd_OrderTime;
 
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yuding_tongjimai);
		resources=getResources();
		// InitWidth only measures; InitTextView then builds the strInstance strings that
		// InitViewPager hands to the fragments, so the order of these calls must stay.
		InitWidth();
		InitTextView();
		initContent();
		InitViewPager();

	}

	/**
	 * Filled by initContent: years "2013" to "2022", months "01" to "12" and days "01" to "31",
	 * all zero-padded to two digits except the years.
	 */
	public static String[] yearContent = null;
	public static String[] monthContent = null;
	public static String[] dayContent = null;
	
	private void initContent() {

		yearContent = new String[10];
		for (int i = 0; i < 10; i++) {
			int n = i + 2013;
			yearContent[i] = String.valueOf(n);
		}
		monthContent = new String[12];
		for (int i = 0; i < 12; i++) {
			int n = i + 1;
			monthContent[i] = String.valueOf(n);
			if (monthContent[i].length() < 2) {
				monthContent[i] = "0" + monthContent[i];
			}
		}
		dayContent = new String[31];
		for (int i = 0; i < 31; i++) {
			int n = i + 1;
			dayContent[i] = String.valueOf(n);
			if (dayContent[i].length() < 2) {
				dayContent[i] = "0" + dayContent[i];
			}
		}
	}
	//验证时间
	private boolean compareToData(String start,String end,boolean fresh) {
		
		// Cuts a "yyyy-MM-dd" text at characters 0-3, 5-6 and 8-9 into "yyyyMMdd", whose integer
		// order matches date order. For example, "2014-03-05" becomes 20140305. Any text shorter
		// than ten characters makes substring throw.
		String sDate = start.substring(0, 4) + start.substring(5, 7)+ start.substring(8, 10);
		String eDate = end.substring(0, 4) + end.substring(5, 7)+ end.substring(8, 10);
		
 
		if (sDate != null && !sDate.equals("") && eDate != null && !eDate.equals("")) {
			int intsDate = Integer.parseInt(sDate);
			int inteDate = Integer.parseInt(eDate);
			
			// Equal dates pass; only an end strictly before the start shows a toast and returns
			// false.
			if(inteDate < intsDate ){
				Util.showToast(StatisticalTabActivity.this, "结束日期不可小于开始日期");
				return false;
			}else{
				return true;
			}
		} else {
			return true;
		}

	}

	private void InitTextView() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Today in "yyyy-MM-dd" becomes the start and end of all three ranges, so each page first
		// covers a single day.
		strInitNowSystemTime = sdf.format(new Date()); // 当前时间
		System.out.println("defaultValue【当前系统默认时间】------->" + strInitNowSystemTime);
		
		data_layout_name = (LinearLayout) findViewById(R.id.data_layout_name);
		data_layout_time= (LinearLayout) findViewById(R.id.data_layout_time);
		data_layout_pm= (LinearLayout) findViewById(R.id.data_layout_pming);
		
		// Only the time page's date bar is visible, matching page 0, which InitViewPager selects.
		data_layout_time.setVisibility(View.VISIBLE);
		data_layout_name.setVisibility(View.GONE);
		data_layout_pm.setVisibility(View.GONE);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		ll_tjshare = (LinearLayout) findViewById(R.id.ll_tjshare);
		btn_tjshare = (Button) findViewById(R.id.btn_tjshare);

		tvTabTime = (TextView) findViewById(R.id.tv_tab_time);
		tvTabName = (TextView) findViewById(R.id.tv_tab_name);
		tvTabPaiMing = (TextView) findViewById(R.id.tv_tab_paiming);
		
		ll_bottom_line = (LinearLayout) findViewById(R.id.ll_bottom_line);

		time_start_tv=(TextView) findViewById(R.id.t_time_start_tv);
		time_end_tv=(TextView) findViewById(R.id.t_time_end_tv);
		time_refresh=(ImageView) findViewById(R.id.t_imv_refresh);
		
		ll_tjshare.setOnClickListener(clickListener);
		btn_tjshare.setOnClickListener(clickListener);
		
		time_start_tv.setOnClickListener(clickListener);
		time_end_tv.setOnClickListener(clickListener);
		time_refresh.setOnClickListener(clickListener);
		
		time_start_tv.setText(strInitNowSystemTime);
		time_end_tv.setText(strInitNowSystemTime);
		
		name_refresh=(ImageView) findViewById(R.id.n_imv_refresh);
		name_start_tv=(TextView) findViewById(R.id.n_time_start_tv);
		name_end_tv=(TextView) findViewById(R.id.n_time_end_tv);
		name_start_tv.setOnClickListener(clickListener);
		name_end_tv.setOnClickListener(clickListener);
		name_refresh.setOnClickListener(clickListener);
		
		name_start_tv.setText(strInitNowSystemTime);
		name_end_tv.setText(strInitNowSystemTime);
		
		pming_start_tv=(TextView) findViewById(R.id.p_time_start_tv);
		pming_end_tv=(TextView) findViewById(R.id.p_time_end_tv);
		paiming_refresh=(ImageView) findViewById(R.id.p_imv_refresh);
		pming_start_tv.setOnClickListener(clickListener);
		pming_end_tv.setOnClickListener(clickListener);
		paiming_refresh.setOnClickListener(clickListener);
		pming_start_tv.setText(strInitNowSystemTime);
		pming_end_tv.setText(strInitNowSystemTime);
 
		ll_tjshare.setOnClickListener(clickListener);
		ll_back.setOnClickListener(clickListener);

		// The "start;end" format is what the fragments receive through newInstance here and
		// setValue later on refresh.
		strInstance_Time=    time_start_tv.getText().toString().trim()+";"+time_end_tv.getText().toString().trim();
		strInstance_Name=    name_start_tv.getText().toString().trim()+";"+name_end_tv.getText().toString().trim(); 
		strInstance_Pming=   pming_start_tv.getText().toString().trim()+";"+pming_end_tv.getText().toString().trim();

		// Each label's index is its page position, so it must match the order in which
		// InitViewPager adds the fragments.
		tvTabTime.setOnClickListener(new MyOnClickListener(0));
		tvTabName.setOnClickListener(new MyOnClickListener(1));
		tvTabPaiMing.setOnClickListener(new MyOnClickListener(2));

	}

	private void InitViewPager() {

		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
 
		timeFragment = OrderTimeFragment.newInstance(strInstance_Time);
		namefragment=OrderNameFragment.newInstance(strInstance_Name);
		paimingfragment=OrderPaimingFragment.newInstance(strInstance_Pming);

		// List order fixes the page numbers 0, 1 and 2 used by MyOnClickListener and by the cases
		// of onPageSelected.
		fragmentsList.add(timeFragment);
		fragmentsList.add(namefragment);
		fragmentsList.add(paimingfragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));

		// The first page is set before the change listener is attached, so no onPageSelected runs
		// for it and currIndex keeps its start value of 0.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (int) ((screenW / 3.0 - bottomLineWidth) / 2);
		position_one = (int) (screenW / 3.0);
		position_two = position_one * 2;
	}

	/**
	 * The tapped date field is passed in as view; its id decides which of the six fields the OK
	 * button writes to.
	 */
	protected void showDatePickerDialog(final View view) {
		// 加载布局
		LinearLayout wheelView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.popwindow_data_picker, null);

		Button ok = (Button) wheelView.findViewById(R.id.ok_btn);
		Button cancel = (Button) wheelView.findViewById(R.id.cancel_btn);

		final WheelView month = (WheelView) wheelView.findViewById(R.id.month);
		final WheelView year = (WheelView) wheelView.findViewById(R.id.year);
		final WheelView day = (WheelView) wheelView.findViewById(R.id.day);

		// A change to either year or month rebuilds the day wheel, so it always matches that
		// month's length.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		Calendar calendar = Calendar.getInstance();
		int curMonth = calendar.get(Calendar.MONTH);
		
		System.out.println("【初始月份】------" + curMonth);

		String months[] = new String[] { "01", "02", "03", "04", "05", "06",
				"07", "08", "09", "10", "11", "12" };

		// Wheel index 0-11 lines up with the zero-based Calendar.MONTH, so the current item can be
		// set straight from it.
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);

		month.addChangingListener(listener);

		month.setCyclic(true);

		int curYear = calendar.get(Calendar.YEAR);
		
		System.out.println("【初始年份】------" + curYear);

		// Covers the current year minus 20 to plus 20, so index 20 is this year and index i means
		// this year plus i minus 20. For example, in 2024, index 23 is 2027.
		year.setViewAdapter(new DateNumericAdapter(StatisticalTabActivity.this,
				curYear - 20, curYear + 20, 20));
		year.setCurrentItem(20);

		year.addChangingListener(listener);

		year.setCyclic(true);

		int intday = calendar.get(Calendar.DAY_OF_MONTH);
		System.out.println("【初始日份intday】------" + intday);
		// day
		updateDays(year, month, day);
		// Day wheel indices run from 0, so the 1st is index 0.
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		day.setCyclic(true);

		mPopupWindow = new PopupWindow(StatisticalTabActivity.this);

		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setContentView(wheelView);
		// Anchored to the bottom edge and centred horizontally, spanning the full width.
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		ok.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				mPopupWindow.dismiss();

				// Builds the date from the 1st of the current month, so that a shorter chosen month
				// does not roll on into the next. Year and month are set first so that DAY_OF_MONTH
				// applies to the chosen month.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
						+ year.getCurrentItem() - 20);
				calendar.set(Calendar.MONTH, month.getCurrentItem());

				// Clamps the chosen day to the month's length. For example, day 31 with February
				// 2023 gives maxDays 28, so the result is the 28th.
				int maxDays = calendar
						.getActualMaximum(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH,
						Math.min(maxDays, (day.getCurrentItem() + 1)));

				String chosenDate = SDF_YMD.format(calendar.getTime());
				System.out.println("【时间chosenDate】==" + chosenDate);

				// Routed by the id of the field that opened the picker; a view with none of these
				// ids receives nothing.
				if (view.getId() == R.id.t_time_start_tv) {
					if (!Util.isEmpty(chosenDate)) {
						time_start_tv.setText(chosenDate);
					}
					System.out.println("【时间---开始日期】："+ "----" + time_start_tv.getText().toString());
				 
				} else if (view.getId() == R.id.t_time_end_tv) {
					time_end_tv.setText(chosenDate);
					System.out.println("【时间---结束日期】："+ "----"+ time_end_tv.getText().toString());

				} else if (view.getId() == R.id.n_time_start_tv) {
						name_start_tv.setText(chosenDate);
					System.out.println("【姓名---开始日期】："+ "----"+ name_start_tv.getText().toString());

				} else if (view.getId() == R.id.n_time_end_tv) {
					name_end_tv.setText(chosenDate);
					System.out.println("【姓名---结束日期】："+ "----"+ name_end_tv.getText().toString());

				} else if (view.getId() == R.id.p_time_start_tv) {
					pming_start_tv.setText(chosenDate);
					System.out.println("【排名---开始日期】："+ "----"+ time_start_tv.getText().toString());
				} else if (view.getId() == R.id.p_time_end_tv) {
					pming_end_tv.setText(chosenDate);
					System.out.println("【排名---结束日期】："+ "----"+ time_end_tv.getText().toString());

				}
				}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

	}
	/**
	 * Rebuilds the target month the same way as the OK handler, then swaps in a 1..maxDays adapter
	 * while keeping the prior day index clamped. For example, index 30 (the 31st) moved to April
	 * gives min(30, 31) = 30, so index 29.
	 */
	protected void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem() - 20);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int curDay = calendar.get(Calendar.DAY_OF_MONTH)-1;
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day wheel is refilled here on every year or month change.
		DateNumericAdapter numericWheelAdapter =new DateNumericAdapter(StatisticalTabActivity.this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH)-1);
		day.setViewAdapter(numericWheelAdapter);
		curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

	}
	/**
	 * Shared by every picker confirmation and yields the same "yyyy-MM-dd" shape that
	 * compareToData slices.
	 */
	private static SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Array wheel for the month strings; it stores the index of the last item view it built in
	 * currentItem and the month it was created with in currentValue.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Numeric wheel over an inclusive range; the current argument is accepted but not kept.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Bound to a fixed page index; a tap only moves the pager, and the visual update follows
	 * through MyOnPageChangeListener.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Slides the indicator from the previous tab's x to the new one. Leaving page 0 starts
		 * from offset, while moving back to page 0 ends at 0. The share control shows only on the
		 * ranking page.
		 */
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					tvTabName.setTextColor(resources.getColor(R.color.yd_subtitle_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					tvTabPaiMing.setTextColor(resources.getColor(R.color.yd_subtitle_normal));
				}
				ll_tjshare.setVisibility(View.GONE);
				data_layout_time.setVisibility(View.VISIBLE);
				data_layout_name.setVisibility(View.GONE);
				data_layout_pm.setVisibility(View.GONE);
				tvTabTime.setTextColor(resources.getColor(R.color.yd_subtitle_select));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0,
							0);
					tvTabTime.setTextColor(resources.getColor(R.color.yd_subtitle_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
					tvTabPaiMing.setTextColor(resources.getColor(R.color.yd_subtitle_normal));
				}
				
				ll_tjshare.setVisibility(View.GONE);
				data_layout_name.setVisibility(View.VISIBLE);
				data_layout_time.setVisibility(View.GONE);
				data_layout_pm.setVisibility(View.GONE);
				tvTabName.setTextColor(resources.getColor(R.color.yd_subtitle_select));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0,
							0);
					tvTabTime.setTextColor(resources.getColor(R.color.yd_subtitle_normal));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
					tvTabName.setTextColor(resources.getColor(R.color.yd_subtitle_normal));
				}
				ll_tjshare.setVisibility(View.VISIBLE);
				data_layout_pm.setVisibility(View.VISIBLE);
				data_layout_name.setVisibility(View.GONE);
				data_layout_time.setVisibility(View.GONE);
				
				tvTabPaiMing.setTextColor(resources.getColor(R.color.yd_subtitle_select));
				break;
			}
			// Updated after the switch because each case above needs the page being left.
			currIndex = arg0;
			// Fill-after keeps the line at its end point once the 300 ms slide finishes, so the
			// next animation starts from the x the line is at.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}

		/**
		 * One listener serves back, share, all six date fields and the three refresh icons,
		 * dispatching on the view id.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();

				switch (v.getId()) {
				case R.id.ll_back:
					onBackPressed();
					break;
				case R.id.ll_tjshare:
				case R.id.btn_tjshare:

					System.out.println("分享按钮的结束时间isVisib=========" + pming_end_tv.getText().toString().trim());
					System.out.println("分享传出的开始时间isVisib=========" + pming_start_tv.getText().toString().trim());
					// Share always sends the ranking page's range, whichever page is showing,
					// under the keys "startTime" and "endTime" with "from".
					intent.putExtra("from", "统计");
					intent.putExtra("startTime",
							pming_start_tv.getText().toString().trim());
					intent.putExtra("endTime", pming_end_tv.getText().toString()
							.trim());
					intent.setClass(StatisticalTabActivity.this,
							ShareToFriend.class);
					startActivity(intent);

					break;
				// All six date fields open the same picker; the view passed in lets the OK handler
				// tell them apart.
				case R.id.t_time_start_tv: 
				case R.id.t_time_end_tv:
				case R.id.n_time_start_tv: 
				case R.id.n_time_end_tv:
				case R.id.p_time_start_tv: 
				case R.id.p_time_end_tv:
					showDatePickerDialog(v);

					break;
				case R.id.t_imv_refresh:
					// The flag is raised, the range string is rebuilt from the fields, and the
					// range is checked. Only a range that passes reaches the fragment and clears
					// the flag; a failing range leaves the fragment's old value in place.
					ifrefresh_time=true;
					
					strInstance_Time=time_start_tv.getText().toString().trim()+";"+time_end_tv.getText().toString().trim();
					String timeStart = time_start_tv.getText().toString().trim();
					String timeEnd= time_end_tv.getText().toString().trim();
					
					boolean value= compareToData(timeStart, timeEnd, ifrefresh_time);
					
					if(value){
						if(ifrefresh_time){
							System.out.println("【时间刷新-----】"+value);
							((OrderTimeFragment) timeFragment).setValue(strInstance_Time);
							ifrefresh_time=false;
						}
						System.out.println("【时间】父传值-----】" + strInstance_Time);
					}
					break;
				// Same sequence as the time page, using the name page's fields, fragment and flag.
				case R.id.n_imv_refresh:	
					ifrefresh_name=true;
					strInstance_Name=name_start_tv.getText().toString().trim()+";"+name_end_tv.getText().toString().trim();
					String nameStart = name_start_tv.getText().toString().trim();
					String nameEnd= name_end_tv.getText().toString().trim();
					boolean valuename= compareToData(nameStart, nameEnd, ifrefresh_name);
					
					if(valuename){
						if(ifrefresh_name){
							((OrderNameFragment) namefragment).setValue(strInstance_Name);
							ifrefresh_name=false;
						
						}
						System.out.println("【姓名】父传值-----】" + strInstance_Name);
					}
					break;
				// Same sequence again for the ranking page; these are also the fields that share
				// sends.
				case R.id.p_imv_refresh:
					ifrefresh_pming=true;
					strInstance_Pming=pming_start_tv.getText().toString().trim()+";"+pming_end_tv.getText().toString().trim();
					String pmingStart = pming_start_tv.getText().toString().trim();
					String pmingEnd= pming_end_tv.getText().toString().trim();
					
					boolean valuepm= compareToData(pmingStart, pmingEnd, ifrefresh_pming);
					
					if(valuepm){
						if(ifrefresh_pming){
							((OrderPaimingFragment) paimingfragment).setValue(strInstance_Pming);
							ifrefresh_pming=false;
						}
						System.out.println("【排名】父传值-----】" + strInstance_Pming);
					}
					break;
				}
			}
		};
	}
