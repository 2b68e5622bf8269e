/*
 * Shows the user's browsing records as a paged list fetched from a SOAP web service, 20 rows per
 * page, with a popup that re-sorts by most recent date or by highest click count. onCreate builds
 * the views and starts the first load. searchscanRecordTask runs searchscanRecord on a worker
 * thread, then calls parsescanRecord and notifyDataListView on the UI thread and switches between
 * the progress, prompt and list views. The scroll listener, the click handler and the task share
 * the flags blLoadMore and blLoading, the page counter and dataList. A load-more appends rows and
 * advances page, while a reload or a sort change resets page to 1 and replaces the list.
 */
package com.renmefen.wyd.activity.call;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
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
 * 浏览记录
 * 
 */
public class ScanRecordActivity extends Activity implements View.OnClickListener {

	private LinearLayout 	ll_back;
	private ImageView		imageview_back;
	private TextView 		title_name;
	private TextView 		tvset;

	private ListView	lv_scanrecord;	//浏览记录列表
	private View		loadmoreView;	//列表尾部加载更多视图
	private ProgressBar bottom_progress;//尾部加载更多Progress
	private TextView 	tv_loadmore;	//加载更多Text
	private DataAdapter	dataAdapter;	//数据适配器
	
	private LinearLayout 	layout_progress;	//加载Layout
	private LinearLayout 	layout_prompt;		//提示Layout
	private ImageView		img_lodfail;		//加载失败图标
	private ImageView		img_nodata;			//当前无数据图标
	private TextView 		tv_prompt;			//提示文本
	private Button			btn_reload;			//重新加载按钮
	
	/**
	 * Rows shown by DataAdapter, each map holding title, actcount and addr strings; cleared on a
	 * full reload and appended to on load-more.
	 */
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Page number sent with the next request; reset to 1 before a full reload and advanced by
	 * notifyDataListView while more pages remain.
	 */
	private int page = 1; 					//页面查询数据
	/**
	 * Row count taken from the response's total field, used to work out how many pages exist.
	 */
	private int total = 0; 					//总的数据量
	/**
	 * True while the running request appends a page rather than replacing the list; cleared after
	 * every response.
	 */
	private boolean blLoadMore = false; 	//是否加载更多
	/**
	 * Guards the scroll-triggered load so a second load-more doesn't start while one is running.
	 */
	private boolean blLoading = false; 		//是否正在加载数据
	/**
	 * Set by onScroll when the bottom of the list is reached and consumed by onScrollStateChanged.
	 */
	private boolean isLastRow = false; 		//是否最后一行
	private int sort = 1;                     //1：最近日期排序；2：点击次数最高排序
	
	private PopupWindow popupWindow;
	// 排序
	private LinearLayout 	ll_orderbytime;
	private ImageView 		iv_orderbytime;
	private TextView 		tv_orderbytime;
	private LinearLayout 	ll_orderbyclick;
	private ImageView 		iv_orderbyclick;
	private TextView 		tv_orderbyclick;
		
	/**
	 * Set when the popup is opened from the sort button; the popup's own handlers dismiss it only
	 * while this is true.
	 */
	private boolean popflag = false;
	/**
	 * Running sum of actcount across all loaded rows, shown in the title.
	 */
	private int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanrecord);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		imageview_back = (ImageView)findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("浏览记录");
		
		tvset = (TextView) findViewById(R.id.tvset);
		tvset.setVisibility(View.VISIBLE);
		tvset.setText("排序");
		tvset.setOnClickListener(this);
		
		lv_scanrecord = (ListView) findViewById(R.id.lv_scanrecord);
		// 列表加载更多
		loadmoreView = LayoutInflater.from(this).inflate(R.layout.loadmore_item, null);
		bottom_progress = (ProgressBar) loadmoreView.findViewById(R.id.bottom_progress);
		tv_loadmore = (TextView)loadmoreView.findViewById(R.id.loadmore);
		// The footer also acts as a marker: the scroll listener only loads more while it is
		// attached, and notifyDataListView removes it after the last page.
		lv_scanrecord.addFooterView(loadmoreView);

		dataAdapter = new DataAdapter();
		lv_scanrecord.setAdapter(dataAdapter);
		lv_scanrecord.setOnScrollListener(scrollListener);
		
		layout_progress = (LinearLayout)findViewById(R.id.layout_progress);
		layout_prompt = (LinearLayout)findViewById(R.id.layout_prompt);
		img_lodfail = (ImageView)findViewById(R.id.img_lodfail);
		img_nodata = (ImageView)findViewById(R.id.img_nodata);
		tv_prompt = (TextView)findViewById(R.id.tv_prompt);
		
		btn_reload = (Button)findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);

		// The first load runs with blLoadMore false, so it shows the full-screen progress and
		// requests page 1.
		searchscanRecordTask();
		initPopuptWindow();
	}
	
	@Override  
    public void onResume() {  
        // Visit statistics are reported on each resume and pause.
        StatService.onResume(this);  
        super.onResume();  
    }  
	@Override  
    public void onPause() {  
        StatService.onPause(this);  
        super.onPause();  
    }  
	/*
	 *  在获取网络数据时滚动条事件监听器
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		/**
		 * 滑动监听，判断是否到最后一行
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){
			// 当最后一个可见的item是整个数据集的最后一行的时候，说明滑块已经达到最底部了
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
				// Example: with 10 items visible starting at position 10 out of 20 items, footer
				// included, 10 + 10 == 20 meets the test. An empty list is excluded by the
				// totalItemCount check.
				isLastRow = true;
			}
		}
		/**
		 * 滑动监听，当停止滑动时，尾部加载更多
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当有新的滑动时，并且是最后一行，并且停止滚动
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// getCount includes the footer, so the last visible position must be the footer
				// itself. With no footer, because the last page was reached, nothing loads.
				if (lv_scanrecord.getFooterViewsCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1){
					// 置为false
					isLastRow = false;
					if (!blLoading) {
						blLoadMore = true;
						blLoading = true;
						searchscanRecordTask();
					}
				}
			}
		}
	};

	/**
	 * 操作异步任务
	 */
	private void searchscanRecordTask() {
	
		// Each call starts a new task; onPreExecute and onPostExecute run on the UI thread and
		// doInBackground on a worker thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				if (blLoadMore) {
					bottom_progress.setVisibility(View.VISIBLE);
					tv_loadmore.setText("正在加载...");
				} else {
					tv_loadmore.setText("加载更多");
					// An earlier load may have removed the footer on the last page, so a full
					// reload puts it back and paging can resume.
					if (lv_scanrecord.getFooterViewsCount() == 0) {
						lv_scanrecord.addFooterView(loadmoreView);
					}
					layout_progress.setVisibility(View.VISIBLE);
					layout_prompt.setVisibility(View.GONE);
					lv_scanrecord.setVisibility(View.GONE);

					// A full reload, whether first load, reload button or sort change, always
					// restarts at page 1.
					page = 1;
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return searchscanRecord();
			}

			@Override
			protected void onPostExecute(String jsondata) {

				int ret;
				// A null reply from the service is treated as a connection failure.
				if (null == jsondata) {
					ret = Const.NETWORK_CONNECT_FAIL;
					title_name.setText("浏览记录");
				} else {
					Bundle data = parsescanRecord(jsondata);
					String strState = data.getString("state");
					// A missing state, including after a JSON error has cleared the bundle, gives
					// 0 and falls to the default failure branch.
					if (null == strState) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}
				switch (ret) {
				// State 1 means the rows are already in dataList, so the list is refreshed and
				// paging either advances or ends.
				case 1:
					if (blLoadMore) {
						bottom_progress.setVisibility(View.GONE);
						tv_loadmore.setText("加载更多");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.GONE);
						lv_scanrecord.setVisibility(View.VISIBLE);
					}
					notifyDataListView();
					break;
				// State 4 shows the no-data prompt on a full load. On a load-more only the footer
				// spinner is hidden.
				case 4:
					if (blLoadMore) {
						bottom_progress.setVisibility(View.GONE);
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
						img_nodata.setVisibility(View.VISIBLE);
						img_lodfail.setVisibility(View.GONE);
						tv_prompt.setText("当前没有数据");
						btn_reload.setVisibility(View.GONE);
					}
					break;
				case Const.NETWORK_CONNECT_FAIL:
					if (blLoadMore) {
						bottom_progress.setVisibility(View.GONE);
						tv_loadmore.setText("网络连接失败");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
						img_nodata.setVisibility(View.GONE);
						img_lodfail.setVisibility(View.VISIBLE);
						tv_prompt.setText("网络连接失败");
						btn_reload.setVisibility(View.VISIBLE);
					}
					break;
				default:
					if (blLoadMore) {
						bottom_progress.setVisibility(View.GONE);
						tv_loadmore.setText("加载失败");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
						img_nodata.setVisibility(View.GONE);
						img_lodfail.setVisibility(View.VISIBLE);
						tv_prompt.setText("加载数据失败");
						btn_reload.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Both flags are cleared whatever the outcome, so the next scroll or click can
				// start another load.
				blLoading = false;
				blLoadMore = false;
			}
		}.execute();
	}

	/**
	 * 查询浏览记录
	 * 
	 * @return json数据
	 */
	private String searchscanRecord(){
		// Builds the four request parameters: encrypted user id, sort, page and a fixed page size
		// of 20, which has to match the 20 used in notifyDataListView.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			// If encryption throws, the stack trace is printed and the request is still sent with
			// the initial value.
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		proInfo.setValue(userid);
		proInfoList.add(proInfo);

		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("sort");
		proInfo1.setValue(sort);
		proInfoList.add(proInfo1);

		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("page");
		proInfo2.setValue(page);
		proInfoList.add(proInfo2);

		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("count");
		proInfo3.setValue(20);
		proInfoList.add(proInfo3);

		String jsondata;
		// In debug mode the service is not called and a fixed JSON string is returned instead.
		if (Util.debug) {// 调试
			jsondata = "{'data':[{'tel_id':'1','app_id':'','link_id':'1','type':1,"
					+ "'user_name':'张三','tel_from':'13800000001','tel_time':'2分钟前','issend':0,'isclick':0},"
					+ "{'tel_id':'2','app_id':'','link_id':'1','type':2,"
					+ "'user_name':'张三','tel_from':'13800000001','tel_time':'35分钟前','issend':1,'isclick':0},"
					+ "{'tel_id':'3','app_id':'','link_id':'1','type':3,"
					+ "'user_name':'张三','tel_from':'13800000001','tel_time':'12时30分','issend':1,'isclick':1},"
					+ "{'tel_id':'4','app_id':'','link_id':'1','type':1,"
					+ "'user_name':'张三','tel_from':'13800000001','tel_time':'昨天','issend':0,'isclick':0},"
					+ "{'tel_id':'5','app_id':'','link_id':'2','type':1,"
					+ "'user_name':'','tel_from':'13800000002','tel_time':'11月28号','issend':1,'isclick':0}],"
					+ "'state':'1','total':5}";
		} else {
			// Runs on the worker thread; the returned string, or null, is passed to onPostExecute.
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Active, Util.third_level_Active,
					Util.queryActive_url, proInfoList);
		}
		System.out.println("proInfoList=========" + proInfoList + "查询浏览记录jsondata==========" + jsondata);
		return jsondata;
	}
	/**
	 * 解析获取到的JSON数据
	 * 
	 * @param data
	 * @return bundle
	 */
	private Bundle parsescanRecord(String data) {
		// Called from onPostExecute on the UI thread, so it can update the title and dataList
		// directly. Only state goes into the bundle, while total, the rows and count go to fields.
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(data);
			// getString throws if state is absent, which lands in the catch block.
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			if (jsonObject.has("total"))
				total = jsonObject.getInt("total");
			if (jsonObject.has("data")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// A full reload replaces the list and restarts the count; a load-more keeps both
				// and appends.
				if (!blLoadMore) {
					dataList.clear(); // 清空集合
					count = 0;
					title_name.setText("浏览记录");
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsObject = jsonArray.getJSONObject(i);
					String title = jsObject.getString("title");
					String actcount = jsObject.getString("actcount");
					// count adds up actcount over every row loaded so far, and the title shows
					// that sum. A null or non-numeric actcount adds 0.
					count = count + jsObject.optInt("actcount");
					String addr = jsObject.getString("addr");
					
					Map<String, String> map = new HashMap<String, String>();
					// For a JSON null, getString yields the text "null", which is turned into an
					// empty string here.
					if(title == null || title.equals("null")) title = "";
					map.put("title", title);
					if(actcount == null || actcount.equals("null")) actcount = "";
					map.put("actcount", actcount);
					if(addr == null || addr.equals("null")) addr = "";
					map.put("addr", addr);

					dataList.add(map);
				}
				// Example: two pages whose actcount values add up to 7 and 5 leave the title
				// showing 12.
				title_name.setText("浏览记录"+"("+count+")");
			}
		} catch (JSONException e) {
			// Clearing the bundle drops state, so onPostExecute reports a load failure.
			if (bundle.size() > 0)
				bundle.clear();
			e.printStackTrace();
		}
		return bundle;
	}
	/*
	 *  通知数据改变
	 */
	private void notifyDataListView() {
		int totalPage;
		// Ceiling of total / 20: a total of 45 gives 2 + 1 = 3 pages, 40 gives exactly 2 and 0
		// gives 0.
		if (total % 20 == 0) {
			totalPage = total / 20;
		} else {
			totalPage = total / 20 + 1;
		}
		dataAdapter.notifyDataSetChanged();
		// Example with 3 pages: loading page 1 moves page to 2 and loading page 2 moves it to 3.
		// After page 3 the footer is removed, which ends load-more. With a total of 0 the footer
		// is removed at once.
		if (page < totalPage) {
			page++;
		} else {
			lv_scanrecord.removeFooterView(loadmoreView); // 取消加载更多
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.imageview_back:
			onBackPressed();
			break;
		case R.id.tvset:
			// The popup is asked itself: a touch outside it closes it without clearing popflag.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popflag = true;
				popupWindow.showAsDropDown(tvset, 0, 0);
			}
			break;
		// Reload runs as a full load with blLoadMore false, so it restarts at page 1.
		case R.id.btn_reload:
			searchscanRecordTask();
			break;
		// All three views of a sort row share one case. Choosing a row closes the popup and
		// reloads from page 1 with the new sort.
		case R.id.ll_orderbytime:
		case R.id.iv_orderbytime:
		case R.id.tv_orderbytime:
			if(popflag){
				popflag = false;
				popupWindow.dismiss();
			}
			sort = 1;
			searchscanRecordTask();
			break;
		case R.id.ll_orderbyclick:
		case R.id.iv_orderbyclick:
		case R.id.tv_orderbyclick:
			if(popflag){
				popflag = false;
				popupWindow.dismiss();
			}
			sort = 2;
			searchscanRecordTask();
			break;
		default:
			break;
		}
	}
	
	protected void initPopuptWindow() {
		// 获取排序弹窗布局的视图
		View customView = getLayoutInflater().inflate(R.layout.paixupop, null);
		// 创建POP窗口
		popupWindow = new PopupWindow(customView, Util.dip2px(this, 135), Util.dip2px(this, 97));
		// 点击外部区域可关闭
		popupWindow.setOutsideTouchable(true);
		// 设置触摸
		popupWindow.setTouchable(true);
		// 设置是否获得焦点
		popupWindow.setFocusable(true);

		// 使弹窗内容可接收按键事件
		customView.setFocusableInTouchMode(true);

		// 屏幕拦截（后退键）
		customView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bOr = false;
				// Back is consumed here, so it only closes the popup.
				if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
					bOr = true;
					if (popflag) {
						popflag = false;
						popupWindow.dismiss();
					}
				}
				return bOr;
			}
		});
		// 屏幕触摸
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup's content dismisses it while popflag is set. Returning
				// false leaves the event unconsumed.
				if (popflag) {
					popflag = false;
					popupWindow.dismiss();
				}
				return false;
			}
		});

		// The layout, icon and text of each sort row all send their clicks to onClick.
		ll_orderbytime = (LinearLayout)customView.findViewById(R.id.ll_orderbytime);
		ll_orderbytime.setOnClickListener(this);
		iv_orderbytime = (ImageView)customView.findViewById(R.id.iv_orderbytime);
		iv_orderbytime.setOnClickListener(this);
		tv_orderbytime = (TextView)customView.findViewById(R.id.tv_orderbytime);
		tv_orderbytime.setOnClickListener(this);
		
		ll_orderbyclick = (LinearLayout)customView.findViewById(R.id.ll_orderbyclick);
		ll_orderbyclick.setOnClickListener(this);
		iv_orderbyclick = (ImageView)customView.findViewById(R.id.iv_orderbyclick);
		iv_orderbyclick.setOnClickListener(this);
		tv_orderbyclick = (TextView)customView.findViewById(R.id.tv_orderbyclick);
		tv_orderbyclick.setOnClickListener(this);

	}
	
	/**
	 * 数据适配器
	 */
	private class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return null != dataList ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null != dataList ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// A row's id is its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(ScanRecordActivity.this);
			
			ViewHolder viewHolder;
			// Rows are recycled: a new view stores its TextViews in a ViewHolder tag, and a reused
			// view reads them back instead of looking them up again.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.scanrecord_item, null); 
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_num = (TextView) convertView
						.findViewById(R.id.tv_num);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows the title and actcount of the row's map.
			Map<String, String> map = dataList.get(position);
			viewHolder.tv_name.setText(map.get("title"));
			viewHolder.tv_num.setText(map.get("actcount"));
			return convertView;
		}


		class ViewHolder {
			TextView tv_name;
			TextView tv_num;
		}
	}

}
