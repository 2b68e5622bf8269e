/*
 * Shows a paged list of bookings filtered by a date range held as a "start;end" string, which
 * comes from the fragment arguments or later from setValue. Each load resets paging in getDate and
 * reduces both dates to digits only. searchDataListTask then runs searchDataList on a worker
 * thread and parses the JSON reply on the UI thread through parseSearchDataList. The fields page,
 * total and dataList, together with the flags blLoadMore and blLoading, are shared between the
 * scroll listener, the task callbacks and notifyDataListView. Scrolling to the footer while idle
 * fetches the next page of 20 and appends it.
 */
package com.renmefen.decorview.test;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.main.BaseFragment;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * @ClassName: OrderTimeFragment
 * @Description: 预订---按时间
 */

public class OrderTimeFragment extends BaseFragment {
	private static final String TAG = "OrderTimeFragment";
	/**
	 * Used only when the fragment has no arguments Bundle at all.
	 */
	private String defaultHello = "default value time";// 默认
	/**
	 * Raw range string in the form "start;end", which getDate splits and slices.
	 */
	private String hello;// 传入的时间段
	/**
	 * The what-code that nameHandler treats as "show the new range and reload".
	 */
	private static final int SHOWTIMEPICK = 0;

	/**
	 * One-based page number sent with the next request; notifyDataListView raises it after each
	 * successful load.
	 */
	private int page = 1;// 第几页
	/**
	 * Item count reported by the server; it sets the page count and caps how many rows dataList
	 * may hold.
	 */
	private int total = 0;// 总数

	private ImageView img_load_fail, img_nodata;
	private TextView viewhello, tv_prompt, tv_loadmore, ordettime_info;
	private ProgressBar pb_progress;
	private View loadmoreView;
	private LinearLayout ll_titlecont_time, layout_prompt, layout_progress;
	/**
	 * Backing list for TimeAdapter; a fresh load replaces it and a load-more appends to it.
	 */
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private ListView mListView_time;
	private Button btn_reload;
	private TimeAdapter timeAdapter;
	/**
	 * Set by onScroll when the bottom is reached and cleared by onScrollStateChanged once that
	 * triggers a load.
	 */
	private boolean isLastRow = false;// 判断是否最后一行
	/**
	 * True only while a next-page request is in flight; it chooses between footer-only UI updates
	 * and a full-screen reload, and between appending and replacing rows.
	 */
	private boolean blLoadMore = false;
	/**
	 * Blocks a second load-more while one is running; only the scroll path sets it, and
	 * onPostExecute clears it.
	 */
	private boolean blLoading = false;// 是否正在加载数据
	/**
	 * Copy of total, shown as the booking count text.
	 */
	private int yuTotal = 0;// 预约数量

	/**
	 * Digits-only start and end dates, sent as the startdate and enddate parameters.
	 */
	String mStartTime = "";
	String mEndTime = "";
	private String refreshValue;// 刷新text的值

	/**
	 * Stores s under the "hello" key, which onCreate reads back.
	 */
	static OrderTimeFragment newInstance(String s) {
		Log.d(TAG, "OrderTimeFragment-----newInstance");
		OrderTimeFragment newFragment = new OrderTimeFragment();

		Bundle bundle = new Bundle();
		bundle.putString("hello", s);
		System.out.println("【子newInstance】s--------------" + s);
		newFragment.setArguments(bundle);
		System.out.println("【子newInstance】bundle----------" + bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "OrderTimeFragment-----onCreate");

		Bundle args = getArguments();
		System.out.println("【子args】defaultHello】------------------------"
				+ defaultHello);
		System.out.println("【子args】args----------------------------------"
				+ args);
		// A Bundle that lacks the "hello" key gives null here, not defaultHello, and getDate then
		// skips loading.
		hello = (args != null ? args.getString("hello") : defaultHello);

		System.out.println("【子OrderTimeFragment---defaultHello】----------"
				+ defaultHello);
		System.out.println("【子OrderTimeFragment----------hello】----------"
				+ hello);
		System.out.println("【子OrderTimeFragment----------args 】----------"
				+ (args != null ? args.getString("hello") : null));
	}

	/**
	 * 设置text的值
	 * 
	 * @param text
	 */
	public String setValue(String text) {
		// The reload goes through nameHandler rather than running directly, so the view update and
		// the new task start on the handler's Looper thread.
		System.out.println("【子setValue】OrderTimeFragment----------" + text);
		refreshValue = "";
		hello = text;
		refreshValue = text;

		Message message = new Message();
		message.what = SHOWTIMEPICK;// 刷新数据
		nameHandler.sendMessage(message);

		return refreshValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "TestFragment-----onCreateView");
		View v = inflater.inflate(R.layout.ordertime_fragment, container, false);

		viewhello = (TextView) v.findViewById(R.id.tv_hello);
		viewhello.setText(hello);
		// 加载footview
		loadmoreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loadmore_item, null);

		ll_titlecont_time = (LinearLayout) v
				.findViewById(R.id.ll_titlecont_time);
		mListView_time = (ListView) v.findViewById(R.id.lv_ordtime);
		pb_progress = (ProgressBar) loadmoreView
				.findViewById(R.id.bottom_progress);
		tv_loadmore = (TextView) loadmoreView.findViewById(R.id.loadmore);
		tv_prompt = (TextView) v.findViewById(R.id.tv_prompt);
		ordettime_info = (TextView) v.findViewById(R.id.ordettime_info);
		btn_reload = (Button) v.findViewById(R.id.btn_reload);
		btn_reload.setVisibility(View.GONE);
		img_load_fail = (ImageView) v.findViewById(R.id.img_lodfail);
		img_nodata = (ImageView) v.findViewById(R.id.img_nodata);
		layout_prompt = (LinearLayout) v.findViewById(R.id.layout_prompt);
		layout_progress = (LinearLayout) v.findViewById(R.id.layout_progress);

		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView after an adapter is set.
		mListView_time.addFooterView(loadmoreView);
		// 隐藏footerView
		loadmoreView.setVisibility(View.GONE);
		timeAdapter = new TimeAdapter();
		mListView_time.setAdapter(timeAdapter);

		mListView_time.setOnScrollListener(scrollListener);
		// First load; it does nothing if hello is null.
		getDate(hello);

		setOnClick();
		return v;
	}

	private void setOnClick() {

	}

	/**
	 * 根据时间排序出现内容
	 */
	private void getDate(String text) {
		// 初始化
		page = 1;
		// Clearing here means a stale page from the previous range never shows under the new one.
		total = 0;
		dataList.clear();
		System.out.println("【子接收到的====排名====时间】】-----" + text);
		String time = text;
		if (text != null) {
			// Needs at least two ';'-separated parts and dates of at least 10 characters;
			// otherwise split or substring throws and nothing loads.
			String[] datetime = time.split(";");
			mStartTime = datetime[0];
			mEndTime = datetime[1];

			// Keeps characters 0–3, 5–6 and 8–9, so a value shaped like YYYY-MM-DD becomes
			// YYYYMMDD.
			mStartTime = mStartTime.substring(0, 4)
					+ mStartTime.substring(5, 7) + mStartTime.substring(8, 10);
			System.out.println("【子接收到的====开始时间】】-----" + mStartTime);
			mEndTime = mEndTime.substring(0, 4) + mEndTime.substring(5, 7)
					+ mEndTime.substring(8, 10);
			System.out.println("【子接收到的====结束时间】】-----" + mEndTime);

			// 异步根据时间加载数据
			searchDataListTask();
		}
	}

	// 加载数据方法
	private void searchDataListTask() {
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
		// thread, so only the network call is off the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				if (blLoadMore) {
					pb_progress.setVisibility(View.VISIBLE);
					tv_loadmore.setText("正在加载更多数据");
				} else {
					// A full reload re-adds the footer, because notifyDataListView removes it once
					// the last page has been shown.
					if (mListView_time.getFooterViewsCount() == 0) {
						mListView_time.addFooterView(loadmoreView);
					}
					layout_progress.setVisibility(View.VISIBLE);
					layout_prompt.setVisibility(View.GONE);

					mListView_time.setVisibility(View.GONE);
					page = 1;
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return searchDataList();
			}

			@Override
			protected void onPostExecute(String result) {
				// A null or empty reply maps to NETWORK_CONNECT_FAIL. A reply without a parsable
				// state maps to 0 and so to the default branch, and a non-numeric state makes
				// parseInt throw.
				int ret = 0;
				if (result != null && !result.equals("")) {
					Bundle bundle = parseSearchDataList(result);
					String strState = bundle.getString("state");
					if (strState == null)
						ret = 0;
					else
						ret = Integer.parseInt(strState);
				} else {

					ret = Const.NETWORK_CONNECT_FAIL;
				}

				// State 1 means the data is shown and state 4 means no matching data; any other
				// code shows the generic failure text.
				switch (ret) {
				case 1:

					System.out.println("解析成功RET_SUCCESS");

					if (yuTotal != 0) {
						ordettime_info.setText(yuTotal + "条预订");
					} else {
						ordettime_info.setText("");
					}

					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("查看更多");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.GONE);
						ll_titlecont_time.setVisibility(View.VISIBLE);
						ordettime_info.setVisibility(View.VISIBLE);
						mListView_time.setVisibility(View.VISIBLE);
					}
					// Called after the views are visible so the adapter refresh and the paging
					// decision see the newly parsed rows.
					notifyDataListView();

					if (!blLoadMore) {

						// A fresh load scrolls back to the top; a load-more keeps the current
						// position.
						mListView_time.setSelection(0);
					}

					break;
				case Const.NETWORK_CONNECT_FAIL:
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("网络连接失败,请检查您的网络");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
						mListView_time.setVisibility(View.GONE);
						ll_titlecont_time.setVisibility(View.GONE);
						img_nodata.setVisibility(View.GONE);
						tv_prompt.setText("网络连接失败,请检查您的网络");
					}
					break;
				case 4:
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("没有找到您想要的信息");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
						btn_reload.setVisibility(View.GONE);
						img_load_fail.setVisibility(View.GONE);
						img_nodata.setVisibility(View.VISIBLE);
						mListView_time.setVisibility(View.GONE);
						ll_titlecont_time.setVisibility(View.GONE);
						tv_prompt.setText("没有找到您想要的信息");
					}

					break;
				default:
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("加载数据失败,点击重新加载");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
						mListView_time.setVisibility(View.GONE);
						ll_titlecont_time.setVisibility(View.GONE);
						img_nodata.setVisibility(View.GONE);
						tv_prompt.setText("加载数据失败,点击重新加载");
					}
					break;
				}

				// Both flags are reset whatever the outcome, so a failed load-more can be retried
				// by scrolling again.
				blLoading = false;
				blLoadMore = false;
			}
		}.execute();
	}

	/**
	 * @Description: 调用按时间查询预订的接口
	 * @return String
	 */
	protected String searchDataList() {
		// Runs on the worker thread and reads mStartTime, mEndTime and page as the UI thread last
		// set them.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();

		// 获取一个Property对象，用以存储某一个参数
		PropertyInfo proInfo = new PropertyInfo();
		// 设置参数名
		proInfo.setName("userid");
		String userid = "";
		// If encryption throws, userid stays "" and the request is still sent.
		try {
			// 如果用户账号不为空，则赋值为该账号，否则使用mainApp中的用户id
			if (Util.UserAccount != null && !Util.UserAccount.equals(""))
				userid = DES.encryptDES(Util.UserAccount);
			else
				userid = DES.encryptDES(mainApp.getUserid());
			System.out.println("【时间】USERID_======" + mainApp.getUserid());
			System.out.println("【UTIL】USERID_=========" + Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置参数值
		proInfo.setValue(userid);
		// 将该property对象添加到属性集中
		proInfoList.add(proInfo);

		// 获取一个Property对象，用以存储某一个参数
		PropertyInfo proInfo1 = new PropertyInfo();
		// 设置参数名
		proInfo1.setName("startdate");
		// 设置参数值
		proInfo1.setValue(mStartTime);
		// 将该property对象添加到属性集中
		proInfoList.add(proInfo1);

		// 获取一个Property对象，用以存储某一个参数
		PropertyInfo proInfo2 = new PropertyInfo();
		// 设置参数名
		proInfo2.setName("enddate");
		// 设置参数值
		proInfo2.setValue(mEndTime);
		// 将该property对象添加到属性集中
		proInfoList.add(proInfo2);

		// 获取一个Property对象，用以存储某一个参数
		PropertyInfo proInfo3 = new PropertyInfo();
		// 设置参数名
		proInfo3.setName("page");
		// 设置参数值
		proInfo3.setValue(page);
		// 将该property对象添加到属性集中
		proInfoList.add(proInfo3);

		// 获取一个Property对象，用以存储某一个参数
		PropertyInfo proInfo4 = new PropertyInfo();
		// 设置参数名
		proInfo4.setName("count");
		// 设置参数值
		proInfo4.setValue(20);
		// 将该property对象添加到属性集中
		proInfoList.add(proInfo4);

		// 获取一个Property对象，用以存储某一个参数
		PropertyInfo proInfo5 = new PropertyInfo();
		// 设置参数名
		proInfo5.setName("type");
		// 设置参数值
		proInfo5.setValue("1");
		// 将该property对象添加到属性集中
		proInfoList.add(proInfo5);

		String jsondata;
		// In debug mode the fixed reply has state 1 but no total or data, so total stays 0 and the
		// list stays empty.
		if (Util.debug) {
			// 测试数据
			jsondata = "{'state':1,'Code':'156912'}";
		} else {
			// Sends the six parameters in the order they were added to proInfoList.
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Recerve, Util.third_level_Recerve,
					Util.timeQuery_url, proInfoList);
		}
		System.out.println("【预定统计---按时间---】proInfoList】======" + proInfoList
				+ "【  jsondata 】==========" + jsondata);
		return jsondata;
	}

	/**
	 * code:notifyDataListView 通知显示列表信息
	 */
	protected void notifyDataListView() {
		// 总页数
		int totalPage = 0;
		// 该页显示条数
		if (total % 20 == 0) {
			// Ceiling division: total 45 gives 45/20 = 2, and since 45 % 20 = 5 the result is 3
			// pages. Total 40 gives exactly 2, and total 0 gives 0.
			totalPage = total / 20;
		} else {
			totalPage = (total / 20) + 1;
		}

		// notifyDataSetChanged列表显示数据
		timeAdapter.notifyDataSetChanged();
		// The footer is shown first and removed below if this was the last page.
		loadmoreView.setVisibility(View.VISIBLE);
		System.out.println("时间排序-----notifyDataSetChanged--------");

		// With page 1 of 3, page becomes 2 and the footer stays. When page equals or exceeds
		// totalPage the footer goes away, and since onScrollStateChanged requires a footer, no
		// further load-more fires.
		if (page < totalPage)
			page++;
		else
			mListView_time.removeFooterView(loadmoreView);
	}

	/**
	 * 包装了需要显示的信息
	 */
	private class TimeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count equals dataList size; the footer is not counted here.
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, because convertView is not reused. Empty
			// or literal "null" values show as blank text.
			final Map<String, String> map = dataList.get(position);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.ordertime_item, null);
			TextView tv_timeorder_number = (TextView) view
					.findViewById(R.id.tv_timeorder_number);
			TextView tv_timeorder_time = (TextView) view
					.findViewById(R.id.tv_timeorder_time);
			TextView tv_timeorder_name = (TextView) view
					.findViewById(R.id.tv_timeorder_name);
			String strRownum = map.get("rownums");
			if (strRownum == null || strRownum.equals("")
					|| strRownum.equals("null"))
				tv_timeorder_number.setText("");
			else
				tv_timeorder_number.setText(strRownum);
			String strName = map.get("name");
			if (strName == null || strName.equals("")
					|| strName.equals("null"))
				tv_timeorder_name.setText("");
			else
				tv_timeorder_name.setText(strName);
			String strTime = map.get("time");
			if (strTime == null || strTime.equals("")
					|| strTime.equals("null"))
				tv_timeorder_time.setText("");
			else
				tv_timeorder_time.setText(strTime);
			return view;
		}
	}

	/**
	 * code:parseSearchDataList 获取接口解析，设置total和dataList的值并返回状态
	 * 
	 * @param jsondata
	 * @return Bundle
	 */
	protected Bundle parseSearchDataList(String jsondata) {
		// Runs on the UI thread from onPostExecute and updates total, yuTotal and dataList as side
		// effects besides returning the state.
		Bundle bundle = new Bundle();
		try {

			JSONObject jsObject = new JSONObject(jsondata);
			// A missing state throws JSONException, and the catch then empties the Bundle, which
			// onPostExecute reads as state 0.
			String state = jsObject.getString("state");
			bundle.putString("state", state);

			if (jsObject.has("total")) {
				total = jsObject.getInt("total");
				yuTotal = total;
			}
			if (jsObject.has("data")) {
				JSONArray jsArray = jsObject.getJSONArray("data");
				// Only a fresh load clears the list; a load-more appends to the rows already
				// there.
				if (!blLoadMore)
					dataList.clear();

				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject everyItem = jsArray.getJSONObject(i);

					// A missing field throws and ends the loop, leaving any rows added before it
					// in dataList.
					String name = everyItem.getString("name");
					String time = everyItem.getString("time");
					String rownums = everyItem.getString("rownums");

					Map<String, String> map = new HashMap<String, String>();
					// A JSON null comes back from getString as the text "null", so it is blanked
					// here.
					if (name == null || name.equals("null"))
						name = "";
					map.put("name", name);
					if (time == null || time.equals("null"))
						time = "";
					map.put("time", time);
					if (rownums == null || rownums.equals("null"))
						rownums = "";
					map.put("rownums", rownums);
					// Caps dataList at total: with total 45 and 45 rows already held, further
					// items are dropped.
					if (dataList.size() < total) {
						dataList.add(map);
					}
				}
			}
		} catch (JSONException e) {
			bundle.clear();

			e.printStackTrace();
		}

		return bundle;
	}

	// 监听对象onScrollListener
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 判断是否滚动到底部
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (isLastRow
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mListView_time.getFooterViewsCount() > 0) {
				// Rechecks at rest that the last position, the footer, is really on screen before
				// loading.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					isLastRow = false;
					// Skips the request while an earlier load-more is still running.
					if (blLoading) {

					} else {
						blLoadMore = true;
						blLoading = true;
						searchDataListTask();
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "TestFragment-----onDestroy");
	}

	/**
	 * 各界面通过Handler消息机制进行交互
	 */
	Handler nameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SHOWTIMEPICK:
				// Shows the new range, then getDate resets page, total and dataList and starts a
				// full reload unless blLoadMore is still set.
				viewhello.setText(hello);
				System.out
						.println("【子】handleMessage】：-----------刷新-------" + refreshValue);
				// 同步逻辑
				getDate(hello);
				break;
			default:
				break;
			}
		}
	};
}
