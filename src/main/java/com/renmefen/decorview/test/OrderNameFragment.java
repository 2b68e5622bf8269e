/*
 * Shows a paged ranking list of bookings grouped by name for a date range that arrives as a
 * "start;end" string, either through the fragment arguments or through setValue. setValue posts a
 * message to nameHandler, which shows the new range and calls getDate. getDate resets paging,
 * turns both dates into compact eight-digit form and starts an AsyncTask. The task calls the web
 * service in the background, then on the UI thread parses the JSON into total, sumcounts and
 * dataList and switches the visible views by the returned state code. Scrolling to the footer
 * while at rest requests the next page with blLoadMore set, and notifyDataListView removes the
 * footer once the last page is reached.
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

public class OrderNameFragment extends BaseFragment{

	private static final String TAG="OrderNameFragment";
	// hello表示接收子刷新传过来的值
	private String hello;
	// 定义默认值字符串对象
	private String defaultHello = "default value name";
	// 显示接收子刷新传过来的值
	private TextView viewhello;
	private ListView mListView_name;
	private NameAdapter nameAdapter;
	/**
	 * One-based page number sent as "page"; getDate and a fresh load reset it to 1, and
	 * notifyDataListView advances it only while more pages remain.
	 */
	private int page = 1;
	/**
	 * Row count from the latest response's "total"; it caps dataList size and sets the page count.
	 * If a response has no "total", the old value stays, which after getDate is 0, so no rows get
	 * added.
	 */
	private int total = 0;
	/**
	 * Set by setValue and only logged by the handler.
	 */
	private String refreshValue;
	private TextView ordetname_info;
    // 总共预定次数
	private String sumcounts="";  
	private LinearLayout ll_titlecont_name;


	/**
	 * Message code that setValue posts and nameHandler handles as "reload for the current hello".
	 */
	private static final int SHOWTIMEPICK = 0;
	// 加载更多
	private View loadmoreView;
	/**
	 * The progress bar and text view live inside the footer and give feedback for load-more
	 * requests only.
	 */
	private ProgressBar pb_progress;
	private TextView tv_loadmore;

	private Button btn_reload;
	private ImageView img_load_fail;
	private TextView tv_prompt;
	private ImageView img_nodata;
	private LinearLayout layout_prompt;
	private LinearLayout layout_progress;

	/**
	 * Rows backing NameAdapter, each a map with keys name, count and rownums; a fresh load clears
	 * it and a load-more appends to it.
	 */
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Set by onScroll when the final adapter item is on screen, and cleared by
	 * onScrollStateChanged when it acts on it.
	 */
	private boolean isLastRow = false;
	/**
	 * True only for a page requested by scrolling; it selects the footer-based UI and appending
	 * instead of clearing, and is reset after every task.
	 */
	private boolean blLoadMore = false;
	/**
	 * Only the scroll path sets this, so a second load-more cannot start while one is still
	 * running.
	 */
	private boolean blLoading = false;

	/**
	 * Compact start and end dates, sent as startdate and enddate.
	 */
	String mStartTime = "";
	String mEndTime = "";
	/**
	 * Stores s under "hello" in the arguments bundle so that onCreate can read it back.
	 */
	static OrderNameFragment newInstance(String s) {
		Log.d(TAG, "OrderNameFragment-----newInstance");
		OrderNameFragment nameFragment = new OrderNameFragment();

		Bundle bundle = new Bundle();
		bundle.putString("hello", s);
		System.out.println("【姓名】子newInstance】s--------------"+s);
		nameFragment.setArguments(bundle);
 
		System.out.println("【姓名】子newInstance】bundle----------"+bundle);
		return nameFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "OrderNameFragment-----onCreate");
		 
		// defaultHello is used only when there is no arguments bundle; a bundle without "hello"
		// leaves hello null, and getDate then loads nothing.
		Bundle args = getArguments();
		System.out.println("【姓名】子args】defaultHello】------------------------" + defaultHello);
		System.out.println("【姓名】子args】args----------------------------------" + args);
		// 有传入参数则取出hello的值，没有则取默认值
		hello = (args != null ? args.getString("hello") : defaultHello);
		System.out.println("【姓名】子OrderTimeFragment---defaultHello】----------" + defaultHello);
		System.out.println("【姓名】子OrderTimeFragment----------hello】----------" + hello);
		System.out.println("【姓名】子OrderTimeFragment----------args 】----------" + (args != null ? args.getString("hello") : null));
	}

	// 子刷新：接收新的时间区间并通知重新加载数据
	public String setValue(String text) {
		System.out.println("【子setValue】OrderNameFragment----------" + text);
		this.refreshValue = "";// 每次刷新之后，先清空返回值
		hello = text;
		this.refreshValue = text;
		// The reload goes through nameHandler, so the view update and the task start run on the
		// thread whose looper the handler was created with, not on the caller's thread; the method
		// returns text unchanged.
		Message msg = new Message();
		msg.what = SHOWTIMEPICK;
		nameHandler.sendMessage(msg);
		return this.refreshValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 
		Log.d(TAG, "OrderNameFragment-----onCreateView");
		View view = inflater.inflate(R.layout.ordername_fragment, container, false);

		// 接收子刷新传过来的值，并用viewhello显示
		viewhello = (TextView) view.findViewById(R.id.tv_hello);
		viewhello.setText(hello);

		// Inflated with no parent and added as a footer before setAdapter, which older platform
		// versions require.
		loadmoreView = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_item, null);
		mListView_name = (ListView) view.findViewById(R.id.lv_ordname);
		pb_progress = (ProgressBar) loadmoreView.findViewById(R.id.bottom_progress);
        tv_loadmore = (TextView) loadmoreView.findViewById(R.id.loadmore);
		tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
		ordetname_info = (TextView)view.findViewById(R.id.ordetname_info);
		btn_reload = (Button) view.findViewById(R.id.btn_reload);
		img_load_fail = (ImageView) view.findViewById(R.id.img_lodfail);
		img_nodata = (ImageView) view.findViewById(R.id.img_nodata);
		layout_prompt = (LinearLayout) view.findViewById(R.id.layout_prompt);
		layout_progress = (LinearLayout) view.findViewById(R.id.layout_progress);
		ll_titlecont_name=(LinearLayout)view.findViewById(R.id.ll_titlecont_name);
		mListView_name.addFooterView(loadmoreView);
		// Hidden until the first response arrives; notifyDataListView makes it visible.
		loadmoreView.setVisibility(View.GONE);

		nameAdapter = new NameAdapter();
		mListView_name.setAdapter(nameAdapter);

		// The scroll listener drives load-more; the reload button stays hidden.
		mListView_name.setOnScrollListener(scrollListener);
		btn_reload.setVisibility(View.GONE);
		// 加载数据
		getDate(hello);

		return view;
	}
	
	/**
	 * Resets paging and clears dataList before the request. The adapter only learns of the cleared
	 * list when a response arrives. A null value leaves the list empty and starts no request.
	 */
	private void getDate(String hello){	
		page = 1;
		total = 0;
		dataList.clear();
		System.out.println("【子接收到的====排名====时间】】-----" + hello);
		if (hello != null) {
			// Needs two ';'-separated parts, each at least ten characters long; each yyyy-MM-dd
			// shaped part becomes yyyyMMdd by keeping characters 0-3, 5-6 and 8-9.
			String[] datetime = hello.split(";");
			mStartTime = datetime[0];
		    mEndTime = datetime[1];
		    mStartTime = mStartTime.substring(0, 4) + mStartTime.substring(5, 7) + mStartTime.substring(8, 10);
		    System.out.println("【子接收到的====开始时间】】-----" + mStartTime);
		    mEndTime = mEndTime.substring(0, 4) + mEndTime.substring(5, 7) + mEndTime.substring(8, 10);
		    System.out.println("【子接收到的====结束时间】】-----" + mEndTime);
		    searchDataListTask();
		}		
	}
	

	/**
	 * Created when the fragment is constructed; it ignores every message code except SHOWTIMEPICK.
	 */
	Handler nameHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOWTIMEPICK:
				viewhello.setText(hello);
				System.out.println("OrderNameFragment【子子刷新时间handleMessage】hello-------------" + hello);
				System.out.println("OrderNameFragment-【子刷新时间】handleMessage】：-----------刷新-------" + refreshValue);
				// 刷新重新请求数据
				getDate(hello);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Each call starts a new AsyncTask, with the network call on a background thread and all view
	 * and field updates in onPreExecute and onPostExecute.
	 */
	private void searchDataListTask() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				if (blLoadMore) {
					pb_progress.setVisibility(View.VISIBLE);
					tv_loadmore.setText("正在加载更多数据");
				} else {
					// A previous last page may have removed the footer, so a fresh load adds it
					// back before showing the spinner.
					if (mListView_name.getFooterViewsCount() == 0)
						mListView_name.addFooterView(loadmoreView);

					layout_progress.setVisibility(View.VISIBLE);
					layout_prompt.setVisibility(View.GONE);
					mListView_name.setVisibility(View.GONE);
					page = 1;
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return searchDataList();
			}

			@Override
			protected void onPostExecute(String result) {
				int ret;
				// A null or empty result counts as a network failure. A JSON parse failure leaves
				// the bundle without "state", which becomes 0 and falls to the default branch.
				// State 1 means success and 4 means no data.
				if(result != null && !result.equals("")) {
					Bundle bundle = parseSearchDataList(result);
					String strState = bundle.getString("state");
					if (strState == null) ret = 0;//解析失败
					else ret = Integer.parseInt(strState);
				} else {
					ret = Const.NETWORK_CONNECT_FAIL;
				}
				switch (ret) {
				case 1:
					System.out.println("解析成功RET_SUCCESS");
					 // Shows the number of people (total) and bookings (sumcounts); sumcounts
					 // keeps its earlier value when a response lacks it.
					 if (sumcounts != null && !sumcounts.equals("")) {
			                ordetname_info.setText(total+"人预订"+sumcounts+"次");
			             } else {
			                ordetname_info.setText("");
			             }
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("查看更多");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.GONE);
						ll_titlecont_name.setVisibility(View.VISIBLE);
						mListView_name.setVisibility(View.VISIBLE);
					}
					// This both refreshes the list and advances page, so it must run exactly once
					// per successful response.
					notifyDataListView();
					// Only a fresh load jumps back to the top; a load-more keeps the scroll
					// position.
					if (!blLoadMore)
						mListView_name.setSelection(0);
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
						ll_titlecont_name.setVisibility(View.GONE);
						mListView_name.setVisibility(View.GONE);
						tv_prompt.setText("没有找到您想要的信息");
					}
					break;
				case Const.NETWORK_CONNECT_FAIL:
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("网络连接失败,请检查您的网络");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
					    ll_titlecont_name.setVisibility(View.GONE);
						mListView_name.setVisibility(View.GONE);
						img_nodata.setVisibility(View.GONE);
						tv_prompt.setText("网络连接失败,请检查您的网络");
					}
					break;
				default:
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("加载数据失败,点击重新加载");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
						mListView_name.setVisibility(View.GONE);
						ll_titlecont_name.setVisibility(View.GONE);
						img_nodata.setVisibility(View.GONE);
						tv_prompt.setText("加载数据失败,点击重新加载");
					}
					break;
				}
				// Both flags are cleared on every outcome, so a later scroll to the footer can
				// retry after a failure.
				blLoading = false;
				blLoadMore = false;
			}
		}.execute();
	}

	/**
	 * Runs on the background thread. Util.UserAccount is preferred over mainApp.getUserid(), and
	 * the chosen value goes through DES.encryptDES. If that throws, userid stays "" and the
	 * request is still sent.
	 */
	protected String searchDataList() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		// webService提交信息
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");// 标签
		String userid="";
		try {
			if((Util.UserAccount != null)&&(!Util.UserAccount.equals(""))){
				userid=DES.encryptDES(Util.UserAccount);
			}else{
				userid=DES.encryptDES(mainApp.getUserid()) ;
			}
			System.out.println("【名字】USERID_======"+mainApp.getUserid());
			System.out.println("【UTIL】USERID_========="+Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("startdate");
		proInfo1.setValue(mStartTime);
		proInfoList.add(proInfo1);
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("enddate");
		proInfo2.setValue(mEndTime);
		proInfoList.add(proInfo2);
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("page");
		proInfo3.setValue(page);
		proInfoList.add(proInfo3);
		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("count");
		// Page size 20 must match the divisor that notifyDataListView uses to count pages.
		proInfo4.setValue(20);
		proInfoList.add(proInfo4);
		PropertyInfo proInfo5 = new PropertyInfo();
		proInfo5.setName("type");
		// 姓名
		proInfo5.setValue("1");
		proInfoList.add(proInfo5);
		String jsondata;
		// 由调试模式来判断
		if (Util.debug) {
			// The debug reply carries state 1 but no total or data, so the success path shows an
			// empty list.
			jsondata = "{'state':1,'Code':'156912'}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Recerve, Util.third_level_Recerve,
					Util.nameQuery_url, proInfoList);
		}
		System.out.println("【预定统计---按姓名---】proInfoList】======" + proInfoList
				+ "【  jsondata 】==========" + jsondata);
		return jsondata;
	}

	/**
	 * Computes totalPage as total divided by 20, rounded up. For total 45: 45 % 20 = 5, so
	 * totalPage = 2 + 1 = 3; page goes 1→2→3, and the response for page 3 removes the footer. For
	 * total 0, totalPage is 0 and the footer goes at once.
	 */
	protected void notifyDataListView() {
		int totalPage;
		if (total % 20 == 0) {
			totalPage = total / 20;
		} else {
			totalPage = (total / 20) + 1;
		}
		nameAdapter.notifyDataSetChanged();
		loadmoreView.setVisibility(View.VISIBLE);
		System.out.println("时间排序-----notifyDataSetChanged--------");
		if (page < totalPage) {
			page++;
		} else {
			mListView_name.removeFooterView(loadmoreView);
		}
	}

	/**
	 * Called from onPostExecute on the UI thread, so it writes total, sumcounts and dataList
	 * directly. A missing "state" throws JSONException, and the cleared bundle then yields code 0.
	 */
	protected Bundle parseSearchDataList(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			if (jsonObject.has("total"))
				total = jsonObject.getInt("total");
			//预约总次数
            if(jsonObject.has("sumcounts")) {
                sumcounts = jsonObject.getString("sumcounts");
                bundle.putString("sumcounts", sumcounts);
            }			
			if (jsonObject.has("data")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				 
				// A fresh load replaces the rows and a load-more appends them.
				if (!blLoadMore)
					dataList.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					// getString throws on a missing key, which stops the loop while keeping rows
					// already added. A JSON null comes back as the text "null", and the lines
					// below turn it into "".
					String name = item.getString("name");
					String count =item.getString("count");
					// 排名
					String rownums = item.getString("rownums");
					Map<String, String> map = new HashMap<String, String>();
					
					
					if (name == null || name.equals("null"))
					    name = "";
					map.put("name", name);
					if (count == null || count.equals("null"))
					    count = "";
					map.put("count", count);
					if (rownums == null || rownums.equals("null"))
					    rownums = "";
					map.put("rownums", rownums);
					// Never keeps more rows than total. With total 45, two full pages give 40
					// rows, so only 5 of a third page's 20 are added.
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

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// totalItemCount includes the footer, so this holds when the footer or the last row
			// reaches the bottom.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Requires rest state, an attached footer (so more pages remain) and the final item
			// still being visible.
			if (isLastRow
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mListView_name.getFooterViewsCount() > 0
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				isLastRow = false;
				// The check is dropped while a load is running; isLastRow was already cleared, so
				// the user must scroll again.
				if (!blLoading) {
					blLoadMore = true;
					blLoading = true;
					searchDataListTask();
				}
			}
		}
	};

	 /**
	  * Reads dataList directly, and its count excludes the footer, which ListView adds on its own.
	  */
	 private class NameAdapter extends BaseAdapter {

         @Override
         public int getCount() {

             return (dataList != null) ? dataList.size() : 0;
         }

         @Override
         public Object getItem(int position) {

             return (dataList != null) ? dataList.get(position) : null;
         }

         @Override
         public long getItemId(int position) {

             return position;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {

             Map<String, String> map = dataList.get(position);         
             //新建一个预约次数布局
             View view = LayoutInflater.from(getActivity()).inflate(R.layout.ordername_item, null);
             
             TextView number = (TextView) view.findViewById(R.id.tv_ordername_number);             
             TextView person = (TextView) view.findViewById(R.id.tv_ordername_person);
             TextView count = (TextView) view.findViewById(R.id.tv_ordername_count);           
             // 排名
             String strRownum = map.get("rownums");
             // Empty, null or "null" values show as blank text.
             if(strRownum == null || strRownum.equals("") || strRownum.equals("null")) {
            	 number.setText("");
             } else {
            	 number.setText(strRownum);
             }
             // 姓名
             String strName=map.get("name");
             if(strName == null || strName.equals("") || strName.equals("null")) {
            	 person.setText("");
             } else {
            	 person.setText(strName); 
             }
             // 预定次数
             String strCount=map.get("count");
             if(strCount == null || strCount.equals("") || strCount.equals("null")) {
            	 count.setText("");
             } else {
            	 // The count is shown with the suffix 次.
            	 count.setText(strCount+"次");
             }                      
             return view;
         }
     }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "OrderNameFragment-----onDestroy");

	}
	
}
