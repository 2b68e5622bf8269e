/*
 * Shows a paged ranking list of people and their counts for a date range fetched from a web
 * service. onCreateView builds the views and calls getDate with the "hello" argument. getDate
 * resets the paging state and starts SearchPmTask, whose AsyncTask runs getPmDate off the UI
 * thread and then, back on the UI thread, parses the JSON through prasePaData and picks the
 * visible panel from the returned state. notifyDataListView then either advances page or removes
 * the footer, and the scroll listener asks for the next page when the list is idle at its bottom.
 * setValue posts a message so that nameHandler reruns the search for a new range.
 */
package com.renmefen.decorview.test;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class OrderPaimingFragment extends BaseFragment implements OnClickListener{
	private static final String TAG ="OrderPaimingFragment";
	private String defaultHello = "default value paiming";
	private String hello;
	private String refreshValue;

	private ListView mListView_pm;
	private TextView viewhello;
	private LinearLayout layout_progress;
	private LinearLayout layout_prompt;
	private LinearLayout ll_titlecont_pm;
	private ProgressBar pb_progress;
	private TextView tv_prompt;
	private ImageView img_lodfail;
	private ImageView img_nodata;
	private Button btn_reload;
	private DataAdapter dataAdapter;
	private View loadmoreView;
	private TextView tv_loadmore;
	private TextView orderpm_info;
	
	/**
	 * Rows for the adapter, each a map with "rownums", "name" and "count"; prasePaData fills it,
	 * getDate empties it, and DataAdapter reads it.
	 */
	private ArrayList<Map<String,String>> mList = new ArrayList<Map<String,String>>();
	private static final int SHOWTIMEPICK = 0;
	/**
	 * 1-based page number sent as the "page" request property; only notifyDataListView advances
	 * it, and a fresh search resets it to 1.
	 */
	private int page =1;
	/**
	 * Row count reported by the server; it drives the page count in notifyDataListView and the
	 * summary text.
	 */
	private int total =0;
	private String sumcounts="";//预订单次数
	/**
	 * Set by onScroll when the last item is visible and consumed by onScrollStateChanged;
	 * blLoading keeps a second load-more from starting while one runs, and both flags are cleared
	 * in onPostExecute.
	 */
	private boolean isLastRow = false;//是否最后一行
	private boolean blLoadMore = false;//是否加载更多
	private boolean blLoading = false;//是否正在加载
	/**
	 * Both dates are kept in compact yyyyMMdd form so load-more requests can reuse them.
	 */
	private String startDate = "";//开始日期
	private String endDate = "";//结束日期
	
	/**
	 * Stores the range text under "hello", the key onCreate reads; defaultHello is used only when
	 * the fragment has no arguments bundle at all.
	 */
	static OrderPaimingFragment newInstance(String hello) {
		
		OrderPaimingFragment newFragment = new OrderPaimingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hello", hello);
        newFragment.setArguments(bundle);
        return newFragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,TAG+"-----onCreate");
        Bundle bundle = this.getArguments();
        hello = bundle != null ? bundle.getString("hello") : defaultHello;
    }
	 /**
	  * Replaces hello and posts SHOWTIMEPICK, so nameHandler does the label update and reload
	  * rather than the caller; viewhello must already exist, which means onCreateView has run. It
	  * returns the same string it was given.
	  */
	 public String setValue(String str){
		 refreshValue="";
		 System.out.println("【子setValue】"+TAG+"----------"+str);
		    hello = str;
	    	refreshValue = str;
	    	
		    Message msg= new Message();
			msg.what = SHOWTIMEPICK; 
			nameHandler.sendMessage(msg);
	    	
	        return refreshValue;	    }


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,TAG+"-----onCreateView");      
		View layout = inflater.inflate(R.layout.orderpm_fragment, container, false);
        viewhello = (TextView) layout.findViewById(R.id.tv_hello);
        viewhello.setText(hello);
     
        ll_titlecont_pm=(LinearLayout)layout.findViewById(R.id.ll_titlecont_pm);
        
        System.out.println("【onCreateView】"+"hello-----------"+hello);
	    layout_progress = (LinearLayout) layout.findViewById(R.id.layout_progress);
	    layout_prompt = (LinearLayout) layout.findViewById(R.id.layout_prompt);
	    img_lodfail = (ImageView) layout.findViewById(R.id.img_lodfail);
		img_nodata = (ImageView) layout.findViewById(R.id.img_nodata);
		tv_prompt = (TextView) layout.findViewById(R.id.tv_prompt);
	    btn_reload = (Button) layout.findViewById(R.id.btn_reload);
	    mListView_pm = (ListView) layout.findViewById(R.id.lv_ordpaimin);
	    orderpm_info=(TextView)layout.findViewById(R.id.orderpm_info);
	    
	    // The footer is added before setAdapter, as older Android versions require; it stays
	    // hidden until notifyDataListView shows it after a successful load.
	    loadmoreView = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_item, null);
	    pb_progress = (ProgressBar)loadmoreView.findViewById(R.id.bottom_progress);
	    tv_loadmore = (TextView)loadmoreView.findViewById(R.id.loadmore);
	    mListView_pm.addFooterView(loadmoreView);
	    loadmoreView.setVisibility(View.GONE);
	    btn_reload.setVisibility(View.GONE);
	    dataAdapter = new DataAdapter();
	    mListView_pm.setAdapter(dataAdapter);
	    mListView_pm.setOnScrollListener(scrollListener);
	    
	    // First load, using the range passed in at creation.
	    getDate(hello);
        return layout;
	}



	/**
	 * Expects text in the form "yyyy-MM-dd;yyyy-MM-dd": each half is compressed to yyyyMMdd from
	 * characters 0–4, 5–7 and 8–10. The text must contain ';' and each half must have at least 10
	 * characters. Null text clears the paging state and list but sends no request.
	 */
	private void getDate(String text) {  	
   	 page=1;
   	 total=0;
   	 mList.clear();

   	 System.out.println("【子接收到的====排名====时间】】-----"+text);
   	 if(text !=null){
   	
    String[] datetime=text.split(";");//yyyy-MM-dd;yyyy-MM-dd
    startDate = datetime[0];
    startDate=startDate.substring(0, 4) + startDate.substring(5, 7) + startDate.substring(8, 10);
    System.out.println("【子接收到的====开始时间】】-----"+startDate);
    
    endDate = datetime[1];
	endDate=endDate.substring(0, 4) + endDate.substring(5, 7) + endDate.substring(8, 10);
	System.out.println("【子接收到的====结束时间】】-----"+endDate);
    

   	 SearchPmTask(startDate,endDate);
   	 }

   }


   /**
    * blLoadMore chooses between two styles of feedback: the footer's small progress bar for a next
    * page, or the full-page spinner for a fresh search.
    */
   protected void SearchPmTask(final String mStartTime, final String mEndTime) {
		new AsyncTask<String, Void, String>() {

			
			protected void onPreExecute() {
				
				if (blLoadMore) {
					pb_progress.setVisibility(View.VISIBLE);
					tv_loadmore.setText("正在加载更多数据");
				} else {					
					// A fresh search adds the footer back, because notifyDataListView removes it
					// once the last page is reached.
					if (mListView_pm.getFooterViewsCount() == 0) {
						mListView_pm.addFooterView(loadmoreView);
					}
					layout_progress.setVisibility(View.VISIBLE);
					layout_prompt.setVisibility(View.GONE);
					mListView_pm.setVisibility(View.GONE);
					page = 1;
				}
			}

		
			// The execute() arguments are ignored; the captured mStartTime and mEndTime are used
			// instead.
			protected String doInBackground(String... params) {
				return getPmDate(mStartTime,mEndTime);
			}

			
			// A null response is treated as a network failure. Otherwise the "state" from the JSON
			// selects the branch, and a missing state becomes 0, as when parsing fails and the
			// bundle is cleared, which falls into the default failure branch.
			protected void onPostExecute(String jsondata) {
				int ret;
				if (jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					Bundle bundle = prasePaData(jsondata);
					// This overwrites the field with the bundle value, which is null when the
					// response had no "sumcounts".
					sumcounts=bundle.getString("sumcounts");
					String strState = bundle.getString("state");
					System.out.println("strState====="+strState);
					if(strState == null ) {
						ret = 0;
				} else {
						ret = Integer.parseInt(strState);
					}
				}

				switch (ret) {
				// Success. For example, a total of 35 with sumcounts "120" shows "35人接订120次", and
				// an empty or missing sumcounts clears the text.
				case 1:
					System.out.println("解析成功RET_SUCCESS");
					//更新次数
				   if(sumcounts != null && !sumcounts.equals("")){
				   orderpm_info.setText(total+"人"+"接订"+sumcounts+"次");}
				   else{
					   
				    orderpm_info.setText("");
				   }
					
					
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("查看更多");
					} else {					
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.GONE);					
						ll_titlecont_pm.setVisibility(View.VISIBLE);
						mListView_pm.setVisibility(View.VISIBLE);
					}
					notifyDataListView();
					if (!blLoadMore) { // 不是加载更多，默认显示第一项
						mListView_pm.setSelection(0);
					}
					break;
				

				// State 4 means no matching data: an empty-result prompt, with the reload button
				// hidden.
				case 4:
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("没有找到您想要的信息");
					} else {					
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
						btn_reload.setVisibility(View.GONE);
						img_lodfail.setVisibility(View.GONE);
						img_nodata.setVisibility(View.VISIBLE);
						mListView_pm.setVisibility(View.GONE);
						ll_titlecont_pm.setVisibility(View.GONE);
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
						mListView_pm.setVisibility(View.GONE);
						ll_titlecont_pm.setVisibility(View.GONE);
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
						mListView_pm.setVisibility(View.GONE);
						ll_titlecont_pm.setVisibility(View.GONE);
						img_nodata.setVisibility(View.GONE);
						tv_prompt.setText("加载数据失败,点击重新加载");
					}				
					break;
				}
				// Both flags are cleared after every outcome, so the scroll listener can trigger
				// the next load.
				blLoading = false;
				blLoadMore = false;
			}

		}.execute(mStartTime,mEndTime);
	}
   
   /**
    * Pages hold 20 rows, matching the "count" property in getPmDate. For example, a total of 45
    * gives 45 % 20 = 5, so 3 pages, and page 1 becomes 2. When page reaches totalPage, or total is
    * 0, the footer is removed, and the footer check in onScrollStateChanged then stops further
    * loads.
    */
   protected void notifyDataListView() {
		int totalPage = 0;
		if (total % 20 == 0) {
			totalPage = total / 20;
		} else {
			totalPage = total / 20 + 1;
		}
		dataAdapter.notifyDataSetChanged();
		loadmoreView.setVisibility(View.VISIBLE);
		System.out.println("时间排序totalPage-----notifyDataSetChanged--------"+totalPage);
		if (page < totalPage) {
			page = page + 1;
			System.out.println("时间排序page-----notifyDataSetChanged--------"+page);
		} else {
			mListView_pm.removeFooterView(loadmoreView);
		}		
	}
   /**
    * Returns a bundle with "state", plus "total" and "sumcounts" when they are present, and as
    * side effects updates those fields and mList. A fresh search replaces the rows; a load-more
    * appends them.
    */
   private Bundle prasePaData(String jsondata)
	{
		JSONObject jsonObject;
		Bundle bundle = new Bundle();
		try 
		{
			jsonObject = new JSONObject(jsondata);
			// "state" is required: without it a JSONException is thrown and the bundle is cleared.
			String state=jsonObject.getString("state");
			bundle.putString("state", state);
			if(jsonObject.has("total"))
			{
				total=jsonObject.getInt("total");
				bundle.putInt("total", total);//获取接订总数
			}
			if(jsonObject.has("sumcounts"))
			{
				
				sumcounts=jsonObject.getString("sumcounts");
				bundle.putString("sumcounts", sumcounts);//获取接订总次数
			}			
			if(jsonObject.has("data"))
			{
				if (!blLoadMore)
					mList.clear();
				// zdcount sums the numeric counts of this page but is only logged.
				int zdcount=0;
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				System.out.println("jsonArray的值-------"+jsonArray);
		        for (int i = 0; i < jsonArray.length(); i++) {
		        	JSONObject item = jsonArray.getJSONObject(i);
		        	String strNumber = item.getString("rownums");
		        	String strName= item.getString("name");
		        	String strCount = item.getString("count");
		        	System.out.println("strCount与定数---"+strCount);
		        	Map<String, String> map = new HashMap<String,String>();
	        		// A JSON null comes back from getString as the text "null", so it is stored as
	        		// an empty string.
	        		if(strNumber == null || (strNumber.equals("null")) ){
		        		strNumber = "" ;
				    }
	        		map.put("rownums",strNumber);
	        		if(strName == null || (strName.equals("null")) ){
		        		strName = "" ;
				    }
	        		map.put("name",strName);
	        		
	        		if(strCount == null || (strCount.equals("null")) ){
		        		strCount = "" ;
				    }
	        		map.put("count",strCount);
	        		if(!strCount.equals("")){
	        			zdcount=zdcount+Integer.parseInt(map.get("count"));
	        		}
	        		mList.add(map);
	        		System.out.println("总预定数zdcount========---"+zdcount);
	        		System.out.println("排名list========---"+mList);
		        }				
				
		}
		} catch (JSONException e) {
			// Rows added before the exception stay in mList; only the bundle is emptied, so the
			// caller sees no state.
			bundle.clear();
			
			e.printStackTrace();
		}
		return bundle;
	}
   //查询接订排名
	protected  String getPmDate(String star, String end) {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String userid="";
		try {
			// Util.UserAccount takes precedence over mainApp.getUserid(); if encryption throws,
			// userid stays empty and the request is still sent.
			if (Util.UserAccount!=null && !Util.UserAccount.equals("")) {
					userid=DES.encryptDES(Util.UserAccount);
				}
				else 
				{
					userid=DES.encryptDES(mainApp.getUserid());
				}
			System.out.println("【排名】USERID_======"+mainApp.getUserid());
			System.out.println("【UTIL】USERID_========="+Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("startdate");
		proInfo1.setValue(star);
		proInfoList.add(proInfo1);	
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("enddate");
		proInfo2.setValue(end);
		proInfoList.add(proInfo2);	
	    PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("page");
		proInfo3.setValue(page);
		proInfoList.add(proInfo3);
		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("count");
		proInfo4.setValue(20);
		proInfoList.add(proInfo4);
		String jsondata;
		if (Util.debug) {
			// Debug mode returns a canned response with state 0, which onPostExecute handles in
			// the default failure branch.
			jsondata = "{'state':0,'total':0,'data':''}";
		} else {								
			// A null result is shown as a network failure by onPostExecute.
			jsondata=ConnectWebservice2.getInStance().connectWYD(Util.second_level_Recerve,Util.third_level_Recerve,Util.topQuery_url,proInfoList);
		}
		System.out.println("【预定统计---排名proInfoList】======"+proInfoList+"【  jsondata 】=========="+jsondata);
		return jsondata;

	}   

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The count includes the footer, so this holds when the footer row is visible.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load-more needs all four conditions: the last row was reached, scrolling has
			// stopped, the footer is still attached (so more pages remain), and the last position
			// is on screen.
			if (isLastRow
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mListView_pm.getFooterViewsCount() > 0
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				isLastRow = false;
				if (!blLoading) {
					blLoadMore = true;
					blLoading = true;
					SearchPmTask(startDate, endDate);
				}
			}
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG,TAG+"-----onDestroy");
	}
	
	/**
	 * On SHOWTIMEPICK it shows the new range and reruns getDate, which resets paging and searches
	 * again.
	 */
	Handler nameHandler = new Handler() {
		public void handleMessage(Message msg) {     
		     switch (msg.what) {    
		    case SHOWTIMEPICK: 
		         viewhello.setText(hello);
		         System.out.println(TAG+"【子子刷新时间handleMessage】hello-------------"+hello);
		         System.out.println(TAG+"-【子刷新时间】handleMessage】：-----------刷新-------"+refreshValue);
		         getDate(hello);
		         break; 
		 }       
		 }
		};
	/**
	 * Adapter over mList; rows are built from orderpm_item and reuse their TextViews through a
	 * ViewHolder kept in the view's tag.
	 */
	private class DataAdapter extends BaseAdapter {
		public int getCount() {
			return mList != null ? mList.size() : 0;
		};

		@Override
		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView number;
			TextView person;
			TextView count;

		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=LayoutInflater.from(getActivity());
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();				
				convertView = inflater.inflate(R.layout.orderpm_item, null);
				holder.number= (TextView) convertView.findViewById(R.id.tv_orderpm_number);
				holder.person = (TextView) convertView.findViewById(R.id.tv_orderpm_person);
				holder.count= (TextView) convertView.findViewById(R.id.tv_orderpm_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Blank, "null" or missing values show as empty text; a count gets the "次" suffix.
			Map<String, String> map = mList.get(position);
			String strRownum = map.get("rownums");
			if (strRownum == null || strRownum.equals("") || strRownum.equals("null") ) {
				holder.number.setText("");
		    } else {
		    	holder.number.setText(strRownum);
			}
		   
			String strName = map.get("name");
			if (strName == null || strName.equals("") || strName.equals("null")) {
				holder.person.setText("");
			} else {
				holder.person.setText(strName);
			}
			
			String strCount = map.get("count");
			if (strCount == null || strCount.equals("") || strCount.equals("null")) {
				holder.count.setText("");
			} else {
				holder.count.setText(strCount+"次");
			}
			
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
