/*
 * Lets a user fill in a name and phone number, request an SMS verification code, and submit all
 * three to the web service. Requesting a code starts a 60-second countdown on the button and runs
 * a background request. An observer on the SMS provider reads the newest message from the last
 * minute and copies the code from it into the code field. Submitting sends the fields; on state 1
 * the activity goes to GuidImgOne or SlidingActivity, depending on the intent extra, and finishes.
 * strTel, strName and strYZCode are set on the UI thread before each task starts and are read by
 * the background parameter builders.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class Improve_Registration extends Activity {
	private static final String TAG="完善注册信息Improve_Registration";
	private LinearLayout ll_back;
	private ProgressBar pb_loading;
	private TextView title_name;
	private Button getyzcode, sure;
	private EditText complet_name, complet_tel;
	private EditText complet_yzcode;
	private String strTel, strName, strYZCode;
	private TimeCount time;
	SharedPreferences sp;
	/**
	 * Read from the launching intent in findView; after a successful submit, true sends the user
	 * to the guide screens instead of SlidingActivity.
	 */
	private boolean ifScan;//Intent传入的值，是否需要播放引导界面
	private boolean isFirstScan;//SharedPreferences拿到的值
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.improve_registrat);
		// Uses the same preferences file name and mode constant that InitParams declares.
		sp = this.getSharedPreferences(InitParams.sp_Name, InitParams.MODE_PRIVATE);
		isFirstScan	= sp.getBoolean("isFirstScan", false);
		System.out.println("sp中取得的值【isFirstScan】是否播放过操作================="+isFirstScan);
		findView();
		smsObserver = new SmsObserver(this, smsHandler);
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// time stays null until the first code request calls changeBtnCode.
		if (time != null) time.cancel();
		// getSmsFromPhone unregisters the observer and nulls it after it extracts a code, so this
		// check skips a second unregister.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	private void findView() {
		Intent intent = getIntent();
		if(intent != null)
		{
			// If the extra is absent, the value defaults to false and the success path goes to
			// SlidingActivity.
			ifScan = intent.getBooleanExtra("isFirstScan", false);
			System.out.println("信息完善界面接收的值【ifScan】是否播放过操作================="+ifScan);
		}
		title_name = (TextView) findViewById(R.id.title_name);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		complet_name = (EditText) findViewById(R.id.complet_name);
		complet_tel = (EditText) findViewById(R.id.complet_tel);
		complet_yzcode = (EditText) findViewById(R.id.complet_yzcode);
		getyzcode = (Button) findViewById(R.id.complet_getyzcode);
		sure = (Button) findViewById(R.id.complet_sure);
		pb_loading	= (ProgressBar) findViewById(R.id.pb_loading);
		
		// Each view gets its own listener instance; the listener picks the action by view id.
		getyzcode.setOnClickListener(new OnClickListenerlmpl());
		sure.setOnClickListener(new OnClickListenerlmpl());
		ll_back.setOnClickListener(new OnClickListenerlmpl());
		
		title_name.setText("完善注册信息");
	}
	
	private class OnClickListenerlmpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {	
			case R.id.ll_back:
				onBackPressed();
				break;
				
			case R.id.complet_getyzcode:    //调起短信发送验证码
				// strTel is stored in a field because getYZCodeParameter reads it later on the
				// background thread.
				strTel = complet_tel.getText().toString().trim();
				if(strTel == null || strTel.equals(""))
				{
					Util.showToast(Improve_Registration.this,"请输入手机号");
					break;
				}
				// This is reached only with a non-empty phone number. The format is not checked
				// here; the server reports problems through its state codes.
				getYZMTask();
				
				break;

			case R.id.complet_sure:
				strTel = complet_tel.getText().toString().trim();
				strName = complet_name.getText().toString().trim();
				strYZCode = complet_yzcode.getText().toString().trim();
				System.out.println("请输您的姓名==="+strName);
				System.out.println("请输手机号码==="+strTel);
				System.out.println("请输入验证码==="+strYZCode);
				// Fields are checked in the order name, phone, code. The first empty one shows a
				// toast, and nothing is sent.
				if(strName == null || strName.equals(""))
				{
					System.out.println("111=======================");
					Util.showToast(Improve_Registration.this,"请输您的姓名");
					break;
				}
				if(strTel == null || strTel.equals(""))
				{
					System.out.println("222=======================");
					Util.showToast(Improve_Registration.this,"请输入----您的手机号码");
					break;
				}
				if(strYZCode == null || strYZCode.equals(""))
				{
					System.out.println("333=======================");
					Util.showToast(Improve_Registration.this,"请输入验证码");
					break;
				}
				ImproveRegisterInfo();
				break;

			default:
				break;
			}
		}

	}
	
	// 获取验证码
	private void getYZMTask() {
		new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				// The countdown starts before the request, so the button is locked for 60 seconds
				// whatever the outcome.
				changeBtnCode();
				pb_loading.setVisibility(View.VISIBLE);
			}
			@Override
			protected String doInBackground(Void... params) {
				Log.d(TAG, "【Improve_Registration】-----PackageParameter");
				return getYZCodeParameter();
			}
			@Override
			protected void onPostExecute(String jsondata) {
				int ret;
				// An empty or null reply counts as a network failure. If the reply has no state,
				// ret is 0, which this switch sends to the default "failed" toast. Example:
				// {"state":"11"} parses to 11 and shows the daily-limit message.
				if (jsondata != null && !jsondata.equals("")) {
					String strState = parseYZMData(jsondata).getString("state");
					if (strState == null)
						ret = 0;
					else {
						ret = Integer.parseInt(strState);
					}
				} else {
					ret = Const.NETWORK_CONNECT_FAIL;
				}
				switch (ret) {
				case 1: // OK
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"验证码已发送");	
					System.out.println("smsObserver============"+smsObserver);
					break;
				case 9: // 该验证码不存在
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"该验证码不存在");
					break;
				case 10: // 该验证码已经过期
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"该验证码已经过期");
					break;
				case 11: // 获取验证码已达到今日上限
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"获取验证码已达到今日上限");
					break;
				case 12: // 该手机号码已有用户验证使用
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"该手机号码已有用户验证使用");
					break;

				case Const.NETWORK_CONNECT_FAIL:
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"网络连接失败，请稍后重试");
					break;
				default:
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"获取验证码失败，请稍后重试");
					break;
				}
			}
		}.execute();
	}

	/**
	 * Builds three properties: userid (the DES-encrypted Util.UserAccount, or an empty string if
	 * encryption throws), tel from strTel, and type "2". The reply JSON is returned as a string.
	 */
	private String getYZCodeParameter() {
		Log.d(TAG, "【Improve_Registration】-----PackageParameter");
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		// 1、用户账号
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid"); //用户id， 加密处理过
		String str="";
		try {
			str=DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);

		// 2、手机号码
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("tel");
		proInfo1.setValue(strTel);
		proInfoList.add(proInfo1);	
	
		//3、验证码状态
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("type");
		proInfo2.setValue("2");
		proInfoList.add(proInfo2);
		String jsondata;
		if(Util.debug)
		{
			// org.json accepts single-quoted strings, so this debug reply parses to state 1 and
			// takes the success branch without any network call.
			jsondata = "{'state':1,'Code':'156912'}";
		}else
		{
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_sys,Util.third_level_Sys, Util.getSmsCode_url, proInfoList);
		}
		System.out.println("【完善注册信息proInfoList】======"+proInfoList+"【  jsondata 】=========="+jsondata);
		return jsondata;

	}

	/**
	 * state is put before Code, so a reply without Code still keeps its state. If parsing fails at
	 * the start, the Bundle is empty and getString("state") returns null.
	 */
	private Bundle parseYZMData(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			String Code = jsonObject.getString("Code");
			bundle.putString("Code", Code);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	
	
	// 完善注册信息请求
	public void ImproveRegisterInfo() {		
		// The same flow as the code request: show the progress bar, build and send the parameters
		// in the background, then switch on the numeric state.
		new AsyncTask<Void, Void, String>(){
			protected void onPreExecute() {
				pb_loading.setVisibility(View.VISIBLE);
			}
			@Override
			protected String doInBackground(Void... params) {
				return inproveRegParameter();
			}
			
			protected void onPostExecute(String jsondata) {
				int ret;
				if (jsondata != null && !jsondata.equals("")) {
					String strState = improveRegisterData(jsondata).getString("state");
					if (strState == null)
						ret = 0;
					else {
						ret = Integer.parseInt(strState);
					}
				} else {
					ret = Const.NETWORK_CONNECT_FAIL;
				}
				switch (ret) {				//状态 0提交失败 1信息完善成功 2参数为空
				case 0:
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"提交失败");
					break;
				case 1:
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"信息完善成功");
					Intent intent = new Intent();
					System.out.println("【###引导操作播放000000】---------------"+isFirstScan);
					// When the caller asked for the guide, the isFirstScan preference is set to
					// false before GuidImgOne opens. Both branches finish this activity.
					if(ifScan)
					{
						System.out.println("【###引导操作播放AAA】ifScan---------------"+ifScan);
						// commit writes synchronously, so the flag is stored before the next
						// activity starts.
						sp.edit().putBoolean("isFirstScan", false).commit();				

						intent.setClass(Improve_Registration.this, GuidImgOne.class);
						startActivity(intent);
						finish();
						
						break;
					}
					System.out.println("【###引导操作播放BBB】ifScan---------------"+ifScan);
					intent.setClass(Improve_Registration.this, SlidingActivity.class);
					startActivity(intent);
					
					finish();
					break;
				case 2:
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"参数不能为空");
					break;
					
				case Const.NETWORK_CONNECT_FAIL:  //网络连接失败
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"网络连接失败，请稍后重试");
					break;
					
				default:
					pb_loading.setVisibility(View.GONE);
					Util.showToast(Improve_Registration.this,"试用注册失败，请稍后重试");
					break;
				}
			}
		}.execute();
	}

	/**
	 * Only state is read here. A missing or unparsable state leaves the Bundle empty, which leads
	 * to ret 0, "提交失败".
	 */
	protected Bundle improveRegisterData(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");  //状态 0提交失败 1信息完善成功 2参数为空
			bundle.putString("state", state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Sends four properties: the encrypted userid, true_name, phone and code, taken from the
	 * fields the sure-button handler filled just before.
	 */
	protected String inproveRegParameter() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		// 用户账号
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid"); //用户id，加密处理过
		String str="";
		try {
			str=DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);		
	
		//真实姓名
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("true_name");
		proInfo1.setValue(strName);
		proInfoList.add(proInfo1);
		
		//手机号
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("phone");
		proInfo2.setValue(strTel);
		proInfoList.add(proInfo2);
	
		//验证码
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("code");
		proInfo3.setValue(strYZCode);
		proInfoList.add(proInfo3);
		
		String jsondata;
		if(Util.debug)
		{
			jsondata = "{'state':1,'Code':'156912'}";
		}else
		{
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_sys,Util.third_level_Sys, Util.UserInfoUpdate_url, proInfoList);
		}
		System.out.println("【完善注册proInfoList】======"+proInfoList+"【  jsondata 】=========="+jsondata);
		return jsondata;
	}
	
	//定时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original label and background and makes the button clickable again.
			getyzcode.setText("获取验证码");
			getyzcode.setBackgroundResource(R.drawable.get_code_clickbg);
			getyzcode.setClickable(true);
			time.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getyzcode.setClickable(false);
			// The remaining milliseconds are truncated to whole seconds, e.g. 45300 shows
			// "(45)重新获取".
			getyzcode.setText("(" + millisUntilFinished / 1000 + ")"+ "重新获取");
			getyzcode.setBackgroundResource(R.drawable.get_code_unclick);
		}
	}
	
	protected void changeBtnCode() {
		// 60,000 ms in total with a tick every 1,000 ms. This replaces any earlier timer held in
		// time.
		time = new TimeCount(60000, 1000);
		time.start();
	}

	private Uri SMS_INBOX = Uri.parse("content://sms/");
	private SmsObserver smsObserver=null;
	
	/**
	 * The Handler is created with the activity on the main thread, so onChange, and the setText in
	 * getSmsFromPhone, run there.
	 */
	public Handler smsHandler = new Handler() {
	};
	
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone(); 
		}
	}
	
	public void getSmsFromPhone() {
		System.out.println("【获取手机中短信信息】=============getSmsFromPhone()");
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		// Only messages newer than one minute match, e.g. with now = 1,000,000 ms the filter is
		// date > 940,000. The rows are sorted newest first, and only the first row is read.
		String where = "date >  " + (System.currentTimeMillis() - 1 * 60 * 1000);//1分钟内
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur)
			return;
		System.out.println("【获取手机中短信信息】=============getSmsFromPhone()"+cur.getCount()+"###"+cur);
		if (cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndex("body"));// 正文
			Util.showToast(Improve_Registration.this, body);
			
			// 取“】”与“（”之间的验证码
			if (body.indexOf("】") < 0 || body.indexOf("（") < body.indexOf("】")) return;
			body = body.substring(body.indexOf("】")+1, body.indexOf("（"));
			System.out.println("【【【短信内容】body=========="+body);
			
			//set String to complet_yzcode View 
			complet_yzcode.setText(body);
			System.out.println("【【输出短信内容】"+complet_yzcode.getText().toString().trim());
			// 注销短信变化监听
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver=null;
		}
	}
	
	
}
