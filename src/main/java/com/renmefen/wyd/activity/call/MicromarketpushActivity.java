/*
 * Lets the user compose a marketing text message for one contact, send it over SMS, and report it
 * to a web service. onCreate reads the recipient's tel, link_id and name from the launching
 * intent, then fills the content, signature and address fields from a default template fetched in
 * the background. The template button opens a bottom dialog that loads up to 20 templates into
 * templateList; a row click sets templateSelected, and confirm copies that template into the form.
 * Sending first stores a local record in map, then sends the SMS, setting parts to the number of
 * pieces sent. mServiceReceiver counts down parts; after the last piece is sent it uploads the
 * record through addmsgTask and opens the success screen, and on failure it deletes the record.
 */
package com.renmefen.wyd.activity.call;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.decorview.test.MicromarketSuccessful;
import com.renmefen.wyd.R;
import com.renmefen.wyd.db.MsgOperate;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * <ul>
 * <li>@功能 : 发布微营销</li>
 * </ul>
 */
public class MicromarketpushActivity extends Activity implements OnClickListener{
	private LinearLayout ll_back;
	private ImageView imageview_back;
	private TextView title_name;
	/**
	 * Recipient number from the launching intent; sendMessage sends the SMS to it and stores it in
	 * the local record.
	 */
	private String tel;
	/**
	 * Passed as the link_id parameter to both template queries.
	 */
	private String link_id;
	private String name;
	/**
	 * Address id taken from the default template or a confirmed template, and stored with the
	 * local record; it stays null if neither load supplied one.
	 */
	private String addr_id;
	private EditText edt_content;
	private EditText edt_sign;
	private TextView tv_addr;
	private Button btn_template;
	private Button btn_send;
	private RelativeLayout rl_all; //主布局
	private LinearLayout ll_loadprogress; //进度
	
	private View templatePop;
	private ListView lv_template;
	private MyAdapter adapter;
	/**
	 * Filled by parseTemplateList on the UI thread from onPostExecute, and read by MyAdapter and
	 * the confirm button. It is kept across dialog openings.
	 */
	private List<Map<String,String>> templateList = new ArrayList<Map<String,String>>();
	/**
	 * Starts at 0, so the first row shows as selected before any click. It is not reset when the
	 * list reloads or the dialog reopens.
	 */
	private int templateSelected = 0;  //被选中的模板
	private Button btn_templateconfirm;
	private ImageView iv_close;
	private LinearLayout layout_progress;
	private LinearLayout layout_prompt;
	private ImageView img_lodfail;
	private ImageView img_nodata;
	private TextView tv_prompt;
	private Button btn_reload;

	/**
	 * The same action string is used by the filter registered in onCreate and by every sent-status
	 * intent built in sendMessage.
	 */
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";

	private static final String EXTRA_SEND_TOKEN = "send_token";
	/**
	 * Static, so it is created once per process when the class loads; the receiver ignores
	 * broadcasts that don't carry this exact value.
	 */
	private static final String SEND_TOKEN = UUID.randomUUID().toString();

	private mServiceReceiver mReceiver;

	private TextView tv_name;
	private Dialog dialog;
	private String sendtime;
	private MsgOperate msgOperate;
	private int parts; //发送结果未到的短信段数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micromarketpush);
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		imageview_back = (ImageView)findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(this);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText("微营销");
		//获取参数
		Intent intent = getIntent();
		tel = intent.getStringExtra("tel");
		link_id = intent.getStringExtra("link_id");
		name = intent.getStringExtra("name");
		System.out.println("tel==="+tel+"link_id==="+link_id+"name==="+name);
		msgOperate = new MsgOperate(this);
		// Must run before searchdefaultTemplateTask, because that task's onPreExecute uses rl_all
		// and ll_loadprogress.
		findview();
		
		//获取默认模板
		searchdefaultTemplateTask();

		//注册广播监听：发送短信是否成功
		IntentFilter mFilter01 = new IntentFilter(SMS_SEND_ACTIOIN);
		mReceiver = new mServiceReceiver();
		// Registered for the activity's whole life and removed in onDestroy, so send results that
		// arrive after onDestroy are not delivered here.
		registerReceiver(mReceiver, mFilter01);
	}
	
	/**
	 * 初始化基础控件
	 */
	private void findview(){
		rl_all = (RelativeLayout)findViewById(R.id.rl_all);
		edt_content = (EditText)findViewById(R.id.edt_content);
		edt_sign = (EditText)findViewById(R.id.edt_sign);
		tv_addr = (TextView)findViewById(R.id.tv_addr);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_name.setText(name);
		
		btn_template = (Button)findViewById(R.id.btn_template);
		btn_template.setOnClickListener(this);
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		ll_loadprogress = (LinearLayout)findViewById(R.id.ll_loadprogress);
	}
	
	/**
	 * 页面点击事件
	 */
	@Override
	public void onClick(View v) {
		// iv_close, btn_reload and btn_templateconfirm get this listener only in showTemplatePop,
		// so dialog and the dialog views exist whenever those cases run.
		switch (v.getId()) {
		case R.id.iv_close:
			dialog.dismiss();
			break;
		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.imageview_back:
			onBackPressed();
			break;
		case R.id.btn_reload:
			searchTemplateListTask();
			break;
		case R.id.btn_template: //更多模板
			showTemplatePop();
			break;
		case R.id.btn_send: //发布
			// The form stays hidden and the progress view shown until mServiceReceiver gets a send
			// result and restores them.
			rl_all.setVisibility(View.GONE);
			ll_loadprogress.setVisibility(View.VISIBLE);
			sendMessage();
			break;
		case R.id.btn_templateconfirm:
			// templateSelected indexes templateList. The confirm button becomes visible only after
			// a load that returned state 1, and that load may have brought fewer templates than the
			// one the row was chosen in, so an index past the list fills nothing.
			if(templateSelected < templateList.size()){
				edt_content.setText(templateList.get(templateSelected).get("content"));
				edt_sign.setText(templateList.get(templateSelected).get("signature"));
				tv_addr.setText(templateList.get(templateSelected).get("contentaddr"));
				addr_id = templateList.get(templateSelected).get("addr_id");
			}
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取默认模板的异步请求
	 */
	private void searchdefaultTemplateTask(){
		// Hides the form while the request runs. doInBackground does only the network call;
		// parsing and every view change happen in onPostExecute on the UI thread.
		new AsyncTask<Void, Void, String>(){
			Bundle bundle;
			@Override
			protected void onPreExecute() {
				rl_all.setVisibility(View.GONE);
				ll_loadprogress.setVisibility(View.VISIBLE);
			}
			@Override
			protected String doInBackground(Void... params) {
				return searchdefaultTemplate();
			}
			@Override
			protected void onPostExecute(String jsondata) {
				// ret is derived this way: a null or empty reply gives Const.NETWORK_CONNECT_FAIL,
				// a missing state gives 0, and otherwise the state is parsed as an integer. For
				// example, {"state":"4"} gives 4 and the no-default-template toast.
				int ret = 0;
				if(jsondata==null||jsondata.equals("")){ret = Const.NETWORK_CONNECT_FAIL;}else {
					bundle = parsedefaultTemplate(jsondata);
					String strState = bundle.getString("state");
					ret = (strState==null) ? 0 : Integer.parseInt(strState);
				}
				// This switch has no separate case for NETWORK_CONNECT_FAIL, so it falls to
				// default and shows the same failure toast as state 0. Every branch restores the
				// form.
				switch (ret) {
				case 0:
					rl_all.setVisibility(View.VISIBLE);
					ll_loadprogress.setVisibility(View.GONE);
					Util.showToast(MicromarketpushActivity.this, "获取默认模板失败");
					break;
				case 1:
					rl_all.setVisibility(View.VISIBLE);
					ll_loadprogress.setVisibility(View.GONE);
					edt_content.setText(bundle.getString("content"));
					edt_sign.setText(bundle.getString("signature"));
					tv_addr.setText(bundle.getString("contentaddr"));
					addr_id = bundle.getString("addr_id");
					break;
				case 4:
					rl_all.setVisibility(View.VISIBLE);
					ll_loadprogress.setVisibility(View.GONE);
					Util.showToast(MicromarketpushActivity.this, "当前没有默认模板");
					break;
				default:
					rl_all.setVisibility(View.VISIBLE);
					ll_loadprogress.setVisibility(View.GONE);
					Util.showToast(MicromarketpushActivity.this, "获取默认模板失败");
					break;
				}
			}
		}.execute();
	}
	
	/**
	 * Runs on the background thread. It sends userid (the DES-encrypted account, or an empty
	 * string if encryption throws) and link_id. When Util.debug is set, a fixed reply is returned
	 * and no network call is made.
	 */
	private String searchdefaultTemplate(){
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();	
		}
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("link_id");
		proInfo1.setValue(link_id);
		proInfoList.add(proInfo1);
		
		String jsondata = "";
		//如果是测试数据，直接返回测试数据
		if(Util.debug){
			jsondata = "{'state':1,'data':{'tel':'13000000000','user_name':'李四','user_img':'','hobby':'肉','last_time':'2014-11-20','last_box':'宝箱'}}";
		}else{
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_Msg, Util.third_level_Template, Util.queryOneTemplate_url, proInfoList);
		}
		System.out.println("proInfoList========"+proInfoList+"查询默认模板信息jsondata======"+jsondata);
		return jsondata;
	}
	
	/**
	 * 解析默认模板信息的json对象jsondata
	 * @param jsondata
	 * @return
	 */
	private Bundle parsedefaultTemplate(String jsondata){
		// Returns a Bundle with the state string plus the first template's content, contentaddr,
		// signature and addr_id when "data" is present.
		Bundle bundle = new Bundle();
		try{
		JSONObject jsonObject = new JSONObject(jsondata);
		String state = jsonObject.getString("state");
		bundle.putString("state", state);
		if(jsonObject.has("data")){
			// "data" is read as an array and only its first element is used. If parsing stops
			// partway, the state is dropped below, so the reply counts as a failed load.
			JSONArray job = jsonObject.getJSONArray("data");
			JSONObject job1 = job.getJSONObject(0);
			bundle.putString("content", job1.getString("content"));
			bundle.putString("contentaddr", job1.getString("contentaddr"));
			bundle.putString("signature", job1.getString("signature"));
			bundle.putString("addr_id", job1.getString("addr_id"));
		}		
		}catch (Exception e) {
			bundle.remove("state");
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * 显示选择微营销模板的pop
	 */
	private void showTemplatePop(){
		// Inflates a new view and Dialog on each call and reassigns the view fields that
		// searchTemplateListTask's callbacks use, so a running task updates the dialog shown last.
		// templateList itself is kept.
		templatePop = LayoutInflater.from(this).inflate(R.layout.templatepop, null);
		lv_template = (ListView)templatePop.findViewById(R.id.lv_template);
		adapter = new MyAdapter();
		lv_template.setAdapter(adapter);
		
		btn_templateconfirm = (Button)templatePop.findViewById(R.id.btn_templateconfirm);
		btn_templateconfirm.setOnClickListener(this);
		
		iv_close = (ImageView)templatePop.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		
		layout_progress = (LinearLayout)templatePop.findViewById(R.id.layout_progress);
		layout_prompt = (LinearLayout)templatePop.findViewById(R.id.layout_prompt);
		img_lodfail = (ImageView)templatePop.findViewById(R.id.img_lodfail);
		img_nodata = (ImageView)templatePop.findViewById(R.id.img_nodata);
		tv_prompt = (TextView)templatePop.findViewById(R.id.tv_prompt);
		btn_reload = (Button)templatePop.findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(templatePop);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Sets the window width to the display width, so the bottom-anchored dialog spans the full
		// screen width.
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);
		dialog.show();
		// Starts loading after show(), so the dialog appears at once with its progress view.
		searchTemplateListTask();
	}
	
	private void searchTemplateListTask(){
		new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				// The list and the confirm button stay hidden until a reply with state 1 arrives,
				// so confirm can't be pressed during a load.
				layout_progress.setVisibility(View.VISIBLE);
				layout_prompt.setVisibility(View.GONE);
				lv_template.setVisibility(View.GONE);
				btn_templateconfirm.setVisibility(View.GONE);
			}
			@Override
			protected String doInBackground(Void... arg0) {
				return searchTemplateList();
			}
			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				if(jsondata==null||jsondata.equals("")){ret = Const.NETWORK_CONNECT_FAIL;}else {
					// parseTemplateList also refills templateList as a side effect, which is what
					// the notifyDataSetChanged call under case 1 relies on.
					String strState = parseTemplateList(jsondata).getString("state");
					ret = (strState==null) ? 0 : Integer.parseInt(strState);
				}
				// The reload button appears for every failure but is hidden for state 4, where the
				// server reported no templates.
				switch (ret) {
				case 0:
					layout_progress.setVisibility(View.GONE);
					layout_prompt.setVisibility(View.VISIBLE);
					img_nodata.setVisibility(View.GONE);
					img_lodfail.setVisibility(View.VISIBLE);
					tv_prompt.setText("加载数据失败");
					btn_reload.setVisibility(View.VISIBLE);
					break;
				case 1:
					layout_progress.setVisibility(View.GONE);
					layout_prompt.setVisibility(View.GONE);
					lv_template.setVisibility(View.VISIBLE);
					btn_templateconfirm.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					break;
				case 4:
					layout_progress.setVisibility(View.GONE);
					layout_prompt.setVisibility(View.VISIBLE);
					img_nodata.setVisibility(View.VISIBLE);
					img_lodfail.setVisibility(View.GONE);
					tv_prompt.setText("当前没有数据");
					btn_reload.setVisibility(View.GONE);
					break;
				case Const.NETWORK_CONNECT_FAIL:
					layout_progress.setVisibility(View.GONE);
					layout_prompt.setVisibility(View.VISIBLE);
					img_nodata.setVisibility(View.GONE);
					img_lodfail.setVisibility(View.VISIBLE);
					tv_prompt.setText("网络连接失败");
					btn_reload.setVisibility(View.VISIBLE);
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
			}
			
		}.execute();
	}
	
	/**
	 * Asks for page 1 with count 20, so at most the first 20 templates are listed, with usetype 1
	 * and an empty type. Debug mode returns a fixed reply instead of calling the service.
	 */
	private String searchTemplateList(){
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("usetype");
		proInfo1.setValue(1);
		proInfoList.add(proInfo1);
		
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("link_id");
		proInfo2.setValue(link_id);
		proInfoList.add(proInfo2);

		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("type");
		proInfo3.setValue("");
		proInfoList.add(proInfo3);
		
		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("page");
		proInfo4.setValue(1);
		proInfoList.add(proInfo4);
		
		PropertyInfo proInfo5 = new PropertyInfo();
		proInfo5.setName("count");
		proInfo5.setValue(20);
		proInfoList.add(proInfo5);
		
		String jsondata = "";
		//如果是测试数据，直接返回测试数据
		if(Util.debug){
			jsondata = "{'state':1,'data':{'tel':'13000000000','user_name':'李四','user_img':'','hobby':'肉','last_time':'2014-11-20','last_box':'宝箱'}}";
		}else{
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_Msg, Util.third_level_Template, Util.queryTemplate_url, proInfoList);
		}
		System.out.println("proInfoList========"+proInfoList+"查询所有模板信息jsondata======"+jsondata);
		return jsondata;
	}
	
	/**
	 * 解析所有模板信息的json对象jsondata
	 * @param jsondata
	 * @return
	 */
	private Bundle parseTemplateList(String jsondata){
		// The list is cleared only when the reply has "data", so a reply without it keeps the
		// earlier templates. An exception keeps the state already stored, so templateList holds
		// whatever entries were parsed before the error.
		Bundle bundle = new Bundle();
		try{
		JSONObject jsonObject = new JSONObject(jsondata);
		String state = jsonObject.getString("state");
		bundle.putString("state", state);
		if(jsonObject.has("data")){
			templateList.clear();
			JSONArray job = jsonObject.getJSONArray("data");
			for(int i=0; i<job.length(); i++){
				Map<String,String> map = new HashMap<String, String>();
				JSONObject job1 = job.getJSONObject(i);
				map.put("content", job1.getString("content"));//模板内容
				map.put("contentaddr", job1.getString("contentaddr"));//店地址
				map.put("signature", job1.getString("signature"));//微信号
				map.put("addr_id", job1.getString("addr_id"));
				templateList.add(map);
			}
		}		
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * 发送微营销信息
	 */
	Map<String, Object> map = null;
	/**
	 * The layout yyyy-MM-dd HH:mm:ss fixes the character positions that addmsg cuts Send_Time at.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	/**
	 * Builds the text as content, then address, a newline, then signature, each trimmed. The
	 * address is joined to the content with no separator.
	 */
	private void sendMessage(){
		// 发送短信代码
		String strMessage = edt_content.getText().toString().trim()
				+ tv_addr.getText().toString().trim()
				+ "\n"
				+ edt_sign.getText().toString().trim(); // 得到短信内容
		
		SmsManager smsManager = SmsManager.getDefault();
		 sendtime = sdf.format(new Date());
		System.out.println("MicromarketpushActivity======================1========"+sendtime);
		    // 插入本地数据库,并且同步到服务器
		    map  = msgOperate.insertMsgRecord(Util.uid, strMessage, addr_id, tel, sendtime, Util.UserAccount, "2");
		
			// 拆分短信内容（手机短信长度限制）
			Intent itSend = new Intent(SMS_SEND_ACTIOIN);
			// setPackage limits the broadcast to this app, and the token extra lets the receiver
			// skip intents that lack it.
			itSend.setPackage(getPackageName());
			itSend.putExtra(EXTRA_SEND_TOKEN, SEND_TOKEN);
			// 发送短信
			if (strMessage.length() > 70) {
				ArrayList<String> msgs = smsManager.divideMessage(strMessage);
				ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
				// Every part uses request code 0 with FLAG_UPDATE_CURRENT on an equal intent, so
				// all entries resolve to one PendingIntent, and its "msg" extra ends up holding
				// the last part. The receiver still fires once per part.
				parts = msgs.size();
				for (int i = 0; i < msgs.size(); i++) {
					itSend.putExtra("msg", msgs.get(i));
					PendingIntent mSendPI = PendingIntent.getBroadcast(
							getApplicationContext(), 0, itSend, PendingIntent.FLAG_UPDATE_CURRENT);
					sentIntents.add(mSendPI);
				}
				smsManager.sendMultipartTextMessage(tel, null, msgs,
						sentIntents, null);
			} else {
				itSend.putExtra("msg", strMessage);
				// A single message needs one RESULT_OK before the upload starts.
				parts = 1;
				PendingIntent mSendPI = PendingIntent.getBroadcast(
						getApplicationContext(), 0, itSend, PendingIntent.FLAG_UPDATE_CURRENT);
				smsManager.sendTextMessage(tel, null, strMessage, mSendPI, null);
			}
	}
	
	
	/**
	 * 增加短信到服务端的异步请求
	 */
	private void addmsgTask(final Map<String, Object> map){
		new AsyncTask<Void, Void, String>(){
			
			Bundle  bundle;
			@Override
			protected void onPreExecute() {
			
			}
			@Override
			protected String doInBackground(Void... arg0) {
				return addmsg(map);
			}
			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				if(jsondata==null||jsondata.equals("")){ret = Const.NETWORK_CONNECT_FAIL;}else {
					bundle = parseaddmsg(jsondata);
					System.out.println("提交微营销bundle------"+bundle);
					String strState = bundle.getString("state");
					ret = (strState==null) ? 0 : Integer.parseInt(strState);
				}
				switch (ret) {
				case 1:
					// Marks the local record as synced using the Msg_ID that insertMsgRecord
					// returned, then opens the success screen with the server's four statistics
					// and closes this screen.
					msgOperate.updateStatus(map.get("Msg_ID").toString());
					System.out.println("服务器短信记录增加成功，修改本地");
					Intent kIntent=new Intent();
					System.out.println("累计提交微营销信息条数------"+bundle.getString("Count"));
					 System.out.println("今日本店排行----------------"+bundle.getString("Todaycount"));
					kIntent.putExtra("Count", bundle.getString("Count"));
					kIntent.putExtra("Todaycount",bundle.getString("Todaycount"));
					kIntent.putExtra("All", bundle.getString("All"));
					kIntent.putExtra("Percent",bundle.getString("Percent"));
					kIntent.setClass(MicromarketpushActivity.this,MicromarketSuccessful.class);
					
					startActivity(kIntent);
					finish();
					break;
				default:
					break;
				}
			}
		}.execute();
	}
	
	/**
	 * Turns the map's keys into service parameters. app_id is Uid joined directly to Msg_ID; for
	 * example, Uid "7" and Msg_ID "12" give "712". The content is URL-encoded as UTF-8, so a space
	 * becomes "+" and the newline becomes "%0A".
	 */
	private String addmsg(Map<String, Object> map){
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("sendtype");
		proInfo1.setValue(map.get("SendType"));
		proInfoList.add(proInfo1);
		
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("type");
		proInfo2.setValue(0);
		proInfoList.add(proInfo2);
		
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("app_id");
		proInfo3.setValue(new StringBuilder(map.get("Uid").toString()).append(map.get("Msg_ID").toString()).toString());
		proInfoList.add(proInfo3);
		
		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("content");
		 String content = "";
		 try {
		 content = URLEncoder.encode(map.get("Content").toString(), "UTF-8");
		 } catch (UnsupportedEncodingException e) {
		 e.printStackTrace();
		 }
		proInfo4.setValue(content);
		proInfoList.add(proInfo4);
		
		PropertyInfo proInfo5 = new PropertyInfo();
		proInfo5.setName("addr_id");
		proInfo5.setValue(map.get("Addr_ID"));
		proInfoList.add(proInfo5);
		
		PropertyInfo proInfo6 = new PropertyInfo();
		proInfo6.setName("tel_to");
		proInfo6.setValue(map.get("Tel_To"));
		proInfoList.add(proInfo6);
		
		PropertyInfo proInfo7 = new PropertyInfo();
		proInfo7.setName("send_people");
		proInfo7.setValue(map.get("Send_People"));
		proInfoList.add(proInfo7);
		
		String sendtime = "";
				// Keeps characters 0-3, 5-6, 8-9, 11-12, 14-15 and 17-18, dropping every separator
				// and leaving 14 digits, yyyyMMddHHmmss. Send_Time must be at least 19 characters
				// long in the sdf layout, or substring throws.
				if(map.get("Send_Time")!=null){
				sendtime = map.get("Send_Time").toString();
				sendtime = new StringBuilder(sendtime.substring(0, 4))
						.append(sendtime.substring(5, 7))
						.append(sendtime.substring(8, 10))
						.append(sendtime.substring(11, 13))
						.append(sendtime.substring(14, 16))
						.append(sendtime.substring(17, 19)).toString();
				}
		PropertyInfo proInfo8 = new PropertyInfo();
		proInfo8.setName("sendtime");
		proInfo8.setValue(sendtime);
		proInfoList.add(proInfo8);
		
		PropertyInfo proInfo9 = new PropertyInfo();
		proInfo9.setName("isrealtime");
		proInfo9.setValue(1);
		proInfoList.add(proInfo9);
		
		String jsondata = "";
		//如果是测试数据，直接返回测试数据
		if(Util.debug){
			jsondata = "{'state':1}";
		}else{
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_Msg, Util.third_level_Msg, Util.addMsg_url, proInfoList);
		}

		System.out.println("增加短信至服务端jsondata======="+jsondata +"参数======"+proInfoList);
		return jsondata;
	}
	
	/**
	 * 解析增加短信的json对象jsondata
	 */
	private Bundle parseaddmsg(String jsondata){
		System.out.println("微营销成功发送后的服务端返回信息：------>"+jsondata);
		Bundle bundle = new Bundle();
		try{
		JSONObject jsonObject = new JSONObject(jsondata);
		String state = jsonObject.getString("state");
		bundle.putString("state", state);
		if(jsonObject.has("data")){
			JSONObject job = jsonObject.getJSONObject("data");
					if(job.has("Count")){
			     		String Count = job.getString("Count");//累计提交微营销信息条数
				    	bundle.putString("Count", Count);
					}
					if(job.has("Todaycount")){
				        String Todaycount=job.getString("Todaycount");//今日本店排行
				    	bundle.putString("Todaycount",Todaycount);
					}
					if(job.has("All")){
				    	String All=job.getString("All");//超出百分比
				    	bundle.putString("All",All);
					}
					if(job.has("Percent")){
				    	String Percent=job.getString("Percent");
				    	bundle.putString("Percent",Percent);
					}
		}		
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * Reads templateList directly, so the list must only change on the UI thread before
	 * notifyDataSetChanged is called.
	 */
	public class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return templateList!=null ? templateList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return templateList!=null ? templateList.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(MicromarketpushActivity.this);
			ViewHolder localViewHolder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if(convertView == null){
				localViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.templatelist_item, null);
				localViewHolder.iv_radio = (ImageView)convertView.findViewById(R.id.iv_radio);
				localViewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				convertView.setTag(localViewHolder);
			}else{
				localViewHolder = (ViewHolder)convertView.getTag();
			}
			Map<String,String> map = templateList.get(position);
			if(position == templateSelected){
				localViewHolder.iv_radio.setImageResource(R.drawable.select);
			}else{
				localViewHolder.iv_radio.setImageResource(R.drawable.no_select);
			}
			localViewHolder.tv_content.setText(map.get("content")+"\n"+map.get("contentaddr")+"\n"+map.get("signature"));
			// The listener is set on every bind, so the position it captures always matches the
			// row's current item.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					templateSelected = position;
					// adapter is the field set by the latest showTemplatePop, which is the adapter
					// of the dialog on screen.
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		class ViewHolder {
			ImageView iv_radio;
			TextView tv_content;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * 用于接收发送短信日志
	 */
	public class mServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SMS_SEND_ACTIOIN.equals(intent.getAction())
					&& SEND_TOKEN.equals(intent.getStringExtra(EXTRA_SEND_TOKEN))) {
				// The form comes back for any send result.
				rl_all.setVisibility(View.VISIBLE);
				ll_loadprogress.setVisibility(View.GONE);
				try {
					// RESULT_OK is a sent part; every other result code is a failed send.
					switch (getResultCode()) {
					// 显示短信发送成功与否
					case Activity.RESULT_OK:
						// The record is uploaded once the last part of a multipart message is
						// sent. map is already null when an earlier part failed.
						if(--parts > 0){
							break;
						}
						if(map != null){
						
						addmsgTask(map);
						}
						// map is cleared after the upload or the first failure, so a multipart send
						// uploads or deletes the record at most once, even though one broadcast
						// arrives per part.
						map = null;
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					default:
						Util.showToast(MicromarketpushActivity.this, "发送微营销失败，请稍后再试");
						if(map != null){
							msgOperate.deleteMsg(map.get("Msg_ID").toString());
						}
						map = null;	
						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		// Paired with StatService.onPause so the statistics SDK records time spent on this page.
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
