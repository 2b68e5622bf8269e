/*
 * Shows a ranked activity list that is fetched from a web service, ordered by either booking count
 * or browse count. searchDataTask hides the list, shows a progress layout and starts a worker
 * thread; queryActivityDataList builds the request, picks the endpoint from the two ranking flags,
 * fills mList through parseSearchDataList and posts the result state to the handler hd. hd
 * switches between list, progress and prompt layouts, and the adapter draws mList. A popup under
 * the ranking header lets the user switch the ranking, which sets the flags and starts a new
 * fetch.
 */
package com.renmefen.wyd.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class ActiveFragment extends Fragment implements View.OnClickListener {
	
	private View view;
	private ListView mListView;
	private DataAdapter dataAdapter;
	/**
	 * Rows as maps with the keys "title", "actcount" and "actsort". The parser rewrites this list
	 * on the worker thread, and DataAdapter reads it when the list is drawn.
	 */
	private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * These two flags choose the endpoint in queryActivityDataList. initdata and onClick always
	 * set exactly one of them to true.
	 */
	private boolean blBOOKING_Count = false;//预定量
	private boolean blBROWSE_Count = false;//阅读量
	/**
	 * Tracks whether popupWindow is showing, so that every toggle and dismiss path checks it
	 * before calling dismiss.
	 */
	private boolean popflag = false;
	private LinearLayout layout_progress;
	private LinearLayout layout_prompt;
	private ImageView img_lodfail;
	private ImageView img_nodata;
	private TextView tv_prompt;
	private Button btn_reload;
	private LinearLayout ll_book_browse;
	private TextView tv_book_browse;
	private ImageView iv_book_browse;
	private TextView tv_orderbyscan,tv_orderbyrecerve;
	private PopupWindow popupWindow;
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier onCreateView is detached from its old parent. A new view is
		// then inflated either way.
		if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
                view = null;
             }
         }
		// Any exception during setup makes this method return null instead of a view.
		try {
			view = inflater.inflate(R.layout.activefragment, container,false);
			
			mListView = (ListView) view.findViewById(R.id.lv_activit_list);
			layout_progress = (LinearLayout) view.findViewById(R.id.layout_progress);
			layout_prompt = (LinearLayout) view.findViewById(R.id.layout_prompt);
			img_lodfail = (ImageView) view.findViewById(R.id.img_lodfail);
			img_nodata = (ImageView) view.findViewById(R.id.img_nodata);
			tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
			btn_reload = (Button) view.findViewById(R.id.btn_reload);
			btn_reload.setOnClickListener(this);
			ll_book_browse = (LinearLayout) view.findViewById(R.id.ll_book_browse);
			tv_book_browse = (TextView) view.findViewById(R.id.tv_book_browse);
			iv_book_browse = (ImageView) view.findViewById(R.id.iv_book_browse);
			ll_book_browse.setOnClickListener(this);
			tv_book_browse.setOnClickListener(this);
			iv_book_browse.setOnClickListener(this);
			// Runs before the adapter and the first fetch, because it uses getActivity() and
			// registers the popup rows with onClick.
			initPopuptWindow();
			dataAdapter = new DataAdapter();
			mListView.setAdapter(dataAdapter);
			initdata();
			
			
			
		} catch (Exception e) {
			return null;
		}
		return view;
	}
	/**
	 * The first load ranks by booking count.
	 */
	private void initdata(){
		blBOOKING_Count = true;//预定量
		blBROWSE_Count = false;
		searchDataTask();
	}
	/**
	 * Shows only the progress layout until hd receives a result, then makes the network call off
	 * the UI thread.
	 */
	private void searchDataTask() {
		mListView.setVisibility(View.GONE);
		layout_prompt.setVisibility(View.GONE);
		layout_progress.setVisibility(View.VISIBLE);
		//开启线程后台执行网络访问
		new Thread(){
			@Override
			public void run() {
				super.run();
				queryActivityDataList();
			}
		}
		.start();		
	}
	/**
	 * The result goes out through sendMsg, not the return value, which is always null.
	 */
	protected String queryActivityDataList(){
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String userId = "";
		try {
			// If encryption throws, the request is sent with an empty userid.
			userId = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(userId);
		proInfoList.add(proInfo);
		
		PropertyInfo numInfo = new PropertyInfo();
		numInfo.setName("num");
		numInfo.setValue(Const.GET_NUM);
		
		proInfoList.add(numInfo);
		String jsondata = null;
		if(Util.debug){
			jsondata ="{'state':1,'data':[{'title':'zh','actcount':'0','actsort':'1'},{'title':'prototypeMK1','actcount':'0','actsort':'2'},{'title':'prototypeMK1','actcount':'0','actsort':'3'},{'title':null,'actcount':'0','actsort':'4'}]}";
		}else{
			// If both flags are false, jsondata stays null and the network-failure screen is
			// shown.
			if(blBOOKING_Count){
				System.out.println("1=====================");
				jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_Active,Util.third_level_Active, Util.activeCount_url, proInfoList);
			}else{
				if(blBROWSE_Count){
					System.out.println("2=====================");
					jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_Active,Util.third_level_Active, Util.readCount_url, proInfoList);
				}
			}
		}
		System.out.println("预订量统计请求参数---->："+proInfoList+"*******预订量统计json---->："+jsondata);

        if(jsondata == null) {
            sendMsg(Const.NETWORK_CONNECT_FAIL);
        } else {
			Bundle bundle = parseSearchDataList(jsondata);
			String strState = bundle.getString("state");
			bundle.getString("data");
			// A state of "1" shows the list and "4" shows the empty-data prompt. A state of "0",
			// or a missing state after a parse failure, sends 0 and shows the load-failed prompt.
			// Any other number goes to the default branch.
			if (strState != null && strState != "0" && !strState.equals("0")){
				int ret = Integer.parseInt(strState);
				sendMsg(ret);
			}else{
				sendMsg(0);
			}
        }
		return null;
	}
	/**
	 * Hands the result code to hd as msg.what, so only hd touches the views.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		hd.sendMessage(msg);
	}
	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
	 * and handleMessage runs there.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.what;
			switch (flag) {
			// Success: reveals the list and tells the adapter that mList has changed.
			case 1:
				layout_progress.setVisibility(View.GONE);
				layout_prompt.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				dataAdapter.notifyDataSetChanged();
				break;
			case 0:
				layout_progress.setVisibility(View.GONE);
				layout_prompt.setVisibility(View.VISIBLE);
				img_nodata.setVisibility(View.GONE);
				img_lodfail.setVisibility(View.VISIBLE);
				tv_prompt.setText("加载数据失败");
				btn_reload.setVisibility(View.VISIBLE);
				break;
			case Const.NETWORK_CONNECT_FAIL:
				layout_progress.setVisibility(View.GONE);
				layout_prompt.setVisibility(View.VISIBLE);
				img_nodata.setVisibility(View.GONE);
				img_lodfail.setVisibility(View.VISIBLE);
				tv_prompt.setText("网络连接失败");
				btn_reload.setVisibility(View.VISIBLE);
				break;
			// An empty result shows the no-data image and hides the reload button, because
			// retrying is not offered here.
			case 4:
				layout_progress.setVisibility(View.GONE);
				layout_prompt.setVisibility(View.VISIBLE);
				img_nodata.setVisibility(View.VISIBLE);
				img_lodfail.setVisibility(View.GONE);
				tv_prompt.setText("当前没有数据");
				btn_reload.setVisibility(View.GONE);
				break;
			default:
				layout_progress.setVisibility(View.GONE);
				layout_prompt.setVisibility(View.VISIBLE);
				img_nodata.setVisibility(View.GONE);
				img_lodfail.setVisibility(View.VISIBLE);
				tv_prompt.setText("加载数据失败");
				btn_reload.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Returns a Bundle holding only "state". The rows are written into mList as a side effect.
	 */
	private Bundle parseSearchDataList(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			// org.json getString turns a numeric state such as 1 into the string "1".
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			// mList is cleared only when "data" is present, so a reply without it leaves the
			// previous rows in place.
			if (jsonObject.has("data")) {
				mList.clear();
			    JSONArray jsonArray = jsonObject.getJSONArray("data");
			    for(int i=0; i < jsonArray.length(); i++){
			    	JSONObject item = jsonArray.getJSONObject(i);
			    	String strTitle = item.getString("title");
			    	String strActCount = item.getString("actcount");
			    	String strSort = item.getString("actsort");
			    	
			    	Map<String, String> map = new HashMap<String, String>();
			    	// A JSON null read with getString comes back as the text "null", so it is
			    	// stored as an empty string.
			    	if (strTitle == null || strTitle.equals("null")) {
						strTitle = "";
					}
					map.put("title", strTitle);
					if (strActCount == null || strActCount.equals("null")) {
						strActCount = "";
					}
					map.put("actcount", strActCount);
					if (strSort == null || strSort.equals("null")) {
						strSort = "";
					}
					map.put("actsort", strSort);
			    	
					mList.add(map);
					
			    }
			}
		} catch (JSONException e) {
			// Clearing removes any state already stored, so the caller treats a malformed reply as
			// state 0.
			bundle.clear();
			e.printStackTrace();
		}

		return bundle;
	}
	/**
	 * Builds the same request and endpoint choice as queryActivityDataList, but returns the raw
	 * JSON without parsing it or posting a message.
	 */
	private String searchDataList(){
		
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String userId = "";
		try {
			userId = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(userId);
		proInfoList.add(proInfo);
		
		PropertyInfo numInfo = new PropertyInfo();
		numInfo.setName("num");
		numInfo.setValue(Const.GET_NUM);
		
		proInfoList.add(numInfo);
		String jsondata = null;
		if(Util.debug){
			jsondata ="{'state':1,'data':[{'title':'zh','actcount':'0','actsort':'1'},{'title':'prototypeMK1','actcount':'0','actsort':'2'},{'title':'prototypeMK1','actcount':'0','actsort':'3'},{'title':null,'actcount':'0','actsort':'4'}]}";
		}else{
			if(blBOOKING_Count){
				System.out.println("1=====================");
				jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_Active,Util.third_level_Active, Util.activeCount_url, proInfoList);
			}else{
				if(blBROWSE_Count){
					System.out.println("2=====================");
					jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_Active,Util.third_level_Active, Util.readCount_url, proInfoList);
				}
			}
		}
		System.out.println("预订量统计请求参数---->："+proInfoList+"*******预订量统计json---->："+jsondata);
		
		return jsondata;
	}
	/**
	 * Binds each mList map to a row from store_list.
	 */
	private class DataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			ViewHolder viewHolder;
			// Row views are reused; the ViewHolder kept in the tag saves the three lookups for
			// each recycled row.
			if (convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.store_list,null); 
				viewHolder.ordercount = (TextView) convertView.findViewById(R.id.tv_ordercount);
				viewHolder.sort = (TextView) convertView.findViewById(R.id.tv_sort);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mList.get(position);
			String strRank = map.get("actsort");
			// Empty strings and the text "null" are both shown as blank text, so a recycled row
			// never keeps an older value.
			if (strRank!=null&&!strRank.equals("")&&!strRank.equals("null")) {
				viewHolder.sort.setText(strRank);
			}else{
				viewHolder.sort.setText("");
			}
			String strCount = map.get("actcount");
			if(strCount != null&&!strCount.equals("")&&!strCount.equals("null")){
				viewHolder.ordercount.setText(strCount);
			}else{
				viewHolder.ordercount.setText("");
			}
			String strName = map.get("title");
			if(strName != null&&!strName.equals("")&&!strName.equals("null")){
				viewHolder.name.setText(strName);
			}else{
				viewHolder.name.setText("");
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView sort,name,ordercount;
		}
	}
	
	/**
	 * Builds the ranking popup once, from onCreateView, and routes its two options to onClick.
	 */
	protected void initPopuptWindow() {
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.active_paixupop, null);
		// Width and height come from 110 and 97 passed through Util.dip2px with the activity.
		popupWindow = new PopupWindow(contentView, Util.dip2px(getActivity(), 110.0F), Util.dip2px(getActivity(), 97.0F));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Being focusable lets the content view receive the back key handled below.
		popupWindow.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
				
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back always closes the popup and consumes the key, even if popflag is already
				// false.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popflag) {
						popflag = false;
						popupWindow.dismiss();
					}
					return true;
				}
				return false;
			}
		});
		// Any touch on the popup content dismisses it. Returning false lets the touch still reach
		// the option views.
		contentView.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popflag) {
					popflag = false;
					popupWindow.dismiss();
				}
				return false;
			}
		});
		tv_orderbyscan = (TextView) contentView.findViewById(R.id.tv_orderbyscan);
		tv_orderbyscan.setOnClickListener(this);
		
		// 显示相应的排序方式
		tv_orderbyrecerve = (TextView) contentView.findViewById(R.id.tv_orderbyrecerve);
		tv_orderbyrecerve.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			searchDataTask();
			break;
		case R.id.ll_book_browse:
		case R.id.tv_book_browse:
		case R.id.iv_book_browse:
			// The header, its label and its icon all toggle the popup under ll_book_browse.
			if (popflag) {
				popflag = false;
				popupWindow.dismiss();
			} else {
				popflag = true;
				popupWindow.showAsDropDown(ll_book_browse, 0, 0);
			}
			break;
		case R.id.tv_orderbyscan:
		case R.id.tv_orderbyrecerve:
			if (popflag) {
				popflag = false;
				popupWindow.dismiss();
			}
			// tv_orderbyrecerve selects booking ranking and tv_orderbyscan selects browse ranking.
			// The header label is updated before the refetch starts.
			blBOOKING_Count = v.getId() == R.id.tv_orderbyrecerve;
			blBROWSE_Count = !blBOOKING_Count;
			tv_book_browse.setText(blBOOKING_Count ? "预订量排行" : "浏览量排行");
			searchDataTask();
			break;
		}
	}
	@Override
	public void onResume() {
		// Reports page resume and pause to StatService alongside the normal fragment lifecycle.
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
