/*
 * Shows the stored call history between the current account and one other number as a list of
 * direction, duration and time, read from the local database. The number and the other party's id
 * arrive as intent extras: the number selects local rows and the id is sent with the server
 * request. Clearing first asks for confirmation, then deletes the local rows, switches the screen
 * to its empty state, and posts a deletion request to the web service on a background task whose
 * reply does not change the screen. DataAdapter reads the shared tellist field directly, so the
 * list and the adapter must stay in step.
 */
package com.renmefen.wyd.activity.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.db.TelRecordOperator;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class TelRecordActivity extends Activity implements View.OnClickListener{
	private TextView title_name;
	private ImageView imageview_back;
	private LinearLayout ll_back;
	private LinearLayout layout_progress;
	private LinearLayout layout_prompt;
	private TextView tvset;
	private ImageView img_nodata;
	private ImageView img_lodfail;
	private TextView tv_prompt;
	private Button btn_reload;
	private String tel;// other party's number
	private String link_id;// other party's id
	/**
	 * Rows loaded by initData; null means the query gave nothing and the empty prompt is shown,
	 * and clearTelRecord empties this same list in place.
	 */
	private List<Map<String,String>> tellist;
	private ListView lv_telrecord;
	private DataAdapter dataAdapter;
	/**
	 * Created in initData and reused by clearTelRecord, so initData must run before any clear is
	 * possible.
	 */
	private TelRecordOperator telRecordOperator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telrecord);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("\u901a\u8bdd\u8bb0\u5f55");
		tvset = (TextView) findViewById(R.id.tvset);
		// The right-hand title text acts as the clear button handled in onClick.
		tvset.setVisibility(View.VISIBLE);   
		tvset.setOnClickListener(this);
		
		Intent intent =getIntent();
		tel = intent.getStringExtra("tel");
		link_id = intent.getStringExtra("link_id");
		
		lv_telrecord = (ListView) findViewById(R.id.lv_telrecord);
		// The list stays hidden and the progress panel visible until initData decides whether the
		// list or the prompt panel is shown.
		lv_telrecord.setVisibility(View.GONE);
		layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		layout_progress.setVisibility(View.VISIBLE);
		layout_prompt = (LinearLayout) findViewById(R.id.layout_prompt);
		img_lodfail = (ImageView) findViewById(R.id.img_lodfail);
		img_nodata = (ImageView) findViewById(R.id.img_nodata);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		initData();
	}
	@Override
	public void onResume(){
		StatService.onResume(this);//baidu
		super.onResume();
	}
	@Override
	public void onPause(){
		StatService.onPause(this);
		super.onPause();
	}
	/**
	 * Loads synchronously on the UI thread, so the progress panel is hidden as soon as the query
	 * returns. A null result shows the no-data prompt with the reload button hidden; any non-null
	 * list, even an empty one, shows the list with its size appended to the title, e.g. 3 rows
	 * give the title followed by "(3)".
	 */
	private void initData() {
		telRecordOperator = new TelRecordOperator(TelRecordActivity.this);
		tellist = telRecordOperator.selectTelRecord(Util.UserAccount, tel);
		layout_progress.setVisibility(View.GONE);
		if(tellist==null){
			layout_prompt.setVisibility(View.VISIBLE);
			img_lodfail.setVisibility(View.GONE);
			img_nodata.setVisibility(View.VISIBLE);
			tv_prompt.setText("\u5f53\u524d\u6ca1\u6709\u901a\u8bdd\u8bb0\u5f55");
			btn_reload.setVisibility(View.GONE);
		} else {
			title_name.setText("\u901a\u8bdd\u8bb0\u5f55("+tellist.size()+")");
			layout_prompt.setVisibility(View.GONE);
			lv_telrecord.setVisibility(View.VISIBLE);
			dataAdapter = new DataAdapter();
			lv_telrecord.setAdapter(dataAdapter);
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
		case R.id.tvset:// clear call records
			// The dialog is offered only when there is at least one row; with a null or empty list
			// the tap does nothing.
			if(tellist!=null&&tellist.size()!=0){
				new AlertDialog.Builder(TelRecordActivity.this)
				.setTitle("\u63d0\u793a")
				.setMessage("\u60a8\u786e\u5b9a\u6e05\u9664\u901a\u8bdd\u8bb0\u5f55\u5417\uff1f")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearTelRecord();
					}
				})
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Local deletion decides the outcome: only when it succeeds is the list emptied, the title
	 * reset without a count, the empty prompt shown and the server request started; on failure a
	 * toast is shown and nothing else changes.
	 */
	private void clearTelRecord() {
		boolean clearflag = telRecordOperator.deleteTelRecord(Util.UserAccount,tel); 
		if(clearflag){
			title_name.setText("\u901a\u8bdd\u8bb0\u5f55");
			// Clearing the shared list in place keeps the adapter's count at zero.
			tellist.clear();
			lv_telrecord.setVisibility(View.GONE);
			layout_prompt.setVisibility(View.VISIBLE);
			img_lodfail.setVisibility(View.GONE);
			img_nodata.setVisibility(View.VISIBLE);
			tv_prompt.setText("\u5f53\u524d\u6ca1\u6709\u901a\u8bdd\u8bb0\u5f55");
			btn_reload.setVisibility(View.GONE);
			clearTelTask();
		} else {
			Util.showToast(TelRecordActivity.this, "\u6e05\u7a7a\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
		}
	}
	private void clearTelTask() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
			}
	
			@Override
			protected String doInBackground(Void... params) {
				return clearTel();
			}
	
			@Override
			protected void onPostExecute(String jsondata) {
				// ret becomes Const.NETWORK_CONNECT_FAIL for a null or empty reply, 0 when the
				// reply has no readable state, otherwise the parsed state value; no branch updates
				// the UI.
				int ret = 0;
				if (jsondata == null || jsondata.equals("")) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else { 
					Bundle bundle = parseclearTel(jsondata);
					String strState = bundle.getString("state");
					if(strState == null){
						ret = 0;
					}else{
						ret = Integer.parseInt(strState);
					}
				}
				switch(ret) {
				case 1:
					break;
				}
			}
		}.execute();
	}
	/**
	 * Runs on the background thread and builds four SOAP parameters in this order: the
	 * DES-encrypted account as userid (left at its initial value if encryption throws), link_id,
	 * type 2 and an empty tel_id. With Util.debug set it skips the network and returns a fixed
	 * reply whose state is 1.
	 */
	private String clearTel() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PropertyInfo proInfo = new PropertyInfo();// definition one soap parameter
		proInfo.setName("userid");
		proInfo.setValue(userid);// set the value
		proInfoList.add(proInfo);// put parameter to array
		proInfo = new PropertyInfo(); 
		proInfo.setName("link_id");
		proInfo.setValue(link_id);
		proInfoList.add(proInfo);
		
 
		proInfo = new PropertyInfo(); 
		proInfo.setName("type");
		proInfo.setValue(2);
		proInfoList.add(proInfo);
		proInfo = new PropertyInfo(); 
		proInfo.setName("tel_id");
		proInfo.setValue("");
		proInfoList.add(proInfo);
		String jsondata;
		if(Util.debug){
			jsondata = "{'state':1}";
		}else{
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_TelList, Util.third_level_TelList, Util.delTelRecord_url, proInfoList);
		}
		System.out.println("proInfoList========="+proInfoList+"\u5220\u9664\u901a\u8bdd\u8bb0\u5f55jsondata========"+jsondata);
		return jsondata;
	}
	/**
	 * Any JSON error or missing "state" key is caught and leaves the bundle empty, so the caller
	 * reads null and treats it as state 0.
	 */
	private Bundle parseclearTel(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jo = new JSONObject(jsondata);
			String state = jo.getString("state");
			bundle.putString("state", state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * getCount and getItem tolerate a null list, while getView assumes it is set, which holds
	 * because the adapter is attached only in initData's non-null branch.
	 */
	private class DataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tellist != null ? tellist.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return tellist != null ? tellist.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(TelRecordActivity.this);
			ViewHolder viewHolder;
			// View holder reuse: a recycled row keeps its child lookups in its tag, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.telrecord_item, null);
				viewHolder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
				viewHolder.tv_calltime = (TextView) convertView.findViewById(R.id.tv_calltime);
				viewHolder.tv_calllong = (TextView) convertView.findViewById(R.id.tv_calllong);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String,String> map = tellist.get(position);	
			String tel_long = map.get("Tel_long");
			// Tel_long is a count of seconds. Worked: 3725 gives hour 1, minute (3725-3600)/60 =
			// 2, second 125 % 60 = 5; 45 gives only the seconds part. Zero hours or minutes are
			// left out, but seconds always appear, even when 0.
			long hour = Long.parseLong(tel_long) / 3600;// hours
			long minute = (Long.parseLong(tel_long) - 3600 * hour) / 60;// minutes
			long second = (Long.parseLong(tel_long) - 3600 * hour) % 60;// seconds
			String time = ((hour != 0) ? (hour + "\u5c0f\u65f6") : "") + ((minute != 0) ? (minute + "\u5206") : "") + (second) + "\u79d2";
			// Any other Type value sets neither the icon nor the text, so a reused row keeps what
			// it showed before.
			if(map.get("Type").equals("1")){// incoming, answered
				viewHolder.iv_call.setImageResource(R.drawable.img_callin2);
				viewHolder.tv_calllong.setText("\u547c\u5165"+time);
			} else if(map.get("Type").equals("2")){// outgoing
				viewHolder.iv_call.setImageResource(R.drawable.img_callout);
				viewHolder.tv_calllong.setText("\u547c\u51fa"+time);
			} else if(map.get("Type").equals("3")){// incoming, missed
				viewHolder.iv_call.setImageResource(R.drawable.img_callin1);
				viewHolder.tv_calllong.setText("\u672a\u63a5");
			}
			String tel_time = map.get("Tel_Time");// call time, yyyyMMddHHmm...
			// Today and the call day are both parsed from yyyyMMdd strings, so each is midnight
			// and their difference divided by one day's milliseconds counts calendar days.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); 
			Date curDate;
			try {
				curDate = sdf.parse(sdf.format(new Date()));
				Date taleDate = sdf.parse(tel_time.substring(0,8)); 
				long dif = (curDate.getTime() - taleDate.getTime()) / (1000 * 3600 * 24); // difference in days
				// Two or more days back shows month, day and HH:mm taken from fixed character
				// positions 4 to 12; exactly one day back shows a prefix with HH:mm; the same day
				// or a future day shows only HH:mm. Tel_Time therefore needs at least 12
				// characters.
				if(dif>=2){
					viewHolder.tv_calltime.setText(tel_time.substring(4,6)+"\u6708"+tel_time.substring(6,8)+"\u65e5 "+tel_time.substring(8,10)+":"+tel_time.substring(10,12));
				} else if(dif>=1){
					viewHolder.tv_calltime.setText("\u6628\u5929 "+tel_time.substring(8,10)+":"+tel_time.substring(10,12));
				} else {
					viewHolder.tv_calltime.setText(tel_time.substring(8,10)+":"+tel_time.substring(10,12));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		class ViewHolder {
			ImageView iv_call;
			TextView tv_calltime;
			TextView tv_calllong;
		}
	}

}
