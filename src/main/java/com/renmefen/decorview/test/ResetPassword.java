/*
 * Runs the first step of a password reset: the user enters a phone number, requests a verification
 * code, then submits the number with that code. Both requests build a list of SOAP PropertyInfo
 * parameters on a background AsyncTask and hand the JSON reply to a parser whose "state" value
 * selects the toast or the next step. While the screen lives, a ContentObserver on the SMS
 * provider reads the newest message of the last minute and fills the code field from it. A
 * 60-second TimeCount, started when a code is requested, locks the request button; it is cancelled
 * on destroy or once an SMS code is filled in. On success the phone number goes to
 * ResetPasswordSet in the "Tel" extra.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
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
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * @Description: 密码重置 页面
 * */
public class ResetPassword extends Activity{
	private static final  String  TAG="重置密码ResetPassword";	
	/**
	 * Both values are read from the input fields on the UI thread before a task starts. The
	 * background parameter builders then read them, and strNewTel is also passed on to the next
	 * screen.
	 */
	private String strYZMCode,strNewTel;
	private TextView title_name;
	private LinearLayout  ll_back;
	private EditText input_newtel;
	private EditText input_yzcode;
	private Button  getyz_code;
	private Button  btn_next;
	private ProgressBar pb_loading;
	
	/**
	 * 监听手机短信
	 * */
	private SmsObserver smsObserver = null;
	/**
	 * This is the query target in getSmsFromPhone. It is also observed with notifyForDescendants
	 * true, so a change under any SMS sub-URI triggers a read.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	
	/*获取YZM的时间*/
	private TimeCount  time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword);
		findView();
		// The observer is unregistered either in onDestroy or right after the first code is
		// extracted. The second path sets the field to null, so onDestroy skips unregistering it
		// again.
		smsObserver = new SmsObserver(this, smsHandler);
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls, so the countdown no longer touches
		// the button after the activity is destroyed.
		if (time != null) time.cancel();
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	private void findView() {
		title_name=(TextView) findViewById(R.id.title_name);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);	
		
		input_newtel=(EditText) findViewById(R.id.et_reset_newtel);
		input_yzcode=(EditText) findViewById(R.id.et_reset_getyzcode);
		getyz_code=(Button) findViewById(R.id.btn_reset_yzcode);
		btn_next=(Button) findViewById(R.id.btn_reset_next);
		
		title_name.setText("重置密码");
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		
		ll_back.setOnClickListener(new OnClickListenerlmpl());
		btn_next.setOnClickListener(new OnClickListenerlmpl());
		getyz_code.setOnClickListener(new OnClickListenerlmpl());
	}

	/**
	 * A separate instance is attached to each of the three views; it dispatches on the clicked
	 * view's id.
	 */
	class OnClickListenerlmpl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.ll_back:
				onBackPressed();//调用系统回退按钮
				break;
			case R.id.btn_reset_yzcode:
				// The number is captured here on the UI thread because PackageParameter reads
				// strNewTel from the background thread.
				strNewTel=input_newtel.getText().toString().trim();
				if(strNewTel==null||strNewTel.equals(""))
					Util.showToast(ResetPassword.this, "请输入手机号");
				else
					getYZMTask();
			break;
			case R.id.btn_reset_next:
				// The code is checked before the phone number, so with both fields empty only the
				// code prompt is shown.
				strYZMCode=input_yzcode.getText().toString().trim();
				strNewTel=input_newtel.getText().toString().trim();
				if(strYZMCode==null||strYZMCode.equals(""))
					Util.showToast(ResetPassword.this, "请输入验证码");
				else{
					if(strNewTel==null||strNewTel.equals(""))
						Util.showToast(ResetPassword.this, "请输入手机号码");
					else
						ReSetNextask();
				}
			
				break;
			default:
				break;
			}
		}
	}
	
	/*------------------------------------------密码重置下一步任务---------------------------------------------*/
	
	public void  ReSetNextask()
	{
		// onPreExecute does nothing, so unlike the code request no progress bar is shown while the
		// check runs.
		new AsyncTask<Void, Void, String>(){
			
			protected void onPreExecute() {
				
			};
			protected String doInBackground(java.lang.Void... params) {
				return ResetParameter();
			};
			protected void onPostExecute(String jsondata) {
				// A null or empty reply maps to NETWORK_CONNECT_FAIL. A reply that fails to parse
				// or lacks state leaves state null and ret 0, which falls to the default failure
				// toast.
				int ret=0;
				if(jsondata==null || jsondata.equals(""))
				{
					ret = Const.NETWORK_CONNECT_FAIL;
				}else
				{
					Bundle params=parseReset(	jsondata);
					String strState=params.getString("state");
					
					if(strState==null)
						ret=0;
					else
						ret=Integer.parseInt(strState);
				}
				switch (ret) {
				case 1://数据请求成功
					Util.showToast(ResetPassword.this, "提交成功");	
					// Only the phone number is forwarded; the checked code is not passed to
					// ResetPasswordSet.
					Intent intent=new Intent();
					intent.putExtra("Tel", strNewTel);
					intent.setClass(ResetPassword.this, ResetPasswordSet.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so pressing back on the
					// next screen does not return here.
					finish();
					break;
				case Const.NETWORK_CONNECT_FAIL:
					Util.showToast(ResetPassword.this, "网络连接失败，请稍后重试");
					break;
				default:
					Util.showToast(ResetPassword.this, "提交失败，请稍后重试");
					break;
				}
			};
		}.execute();	
	}
	
	/*------------------------------------------验证码获取任务---------------------------------------------*/
	
	/**
	 * 
	 * 获取验证码
	 * */
	private void getYZMTask() {
		new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {					
					// The countdown starts before the request is sent, so the button stays locked
					// for 60 seconds whatever the reply turns out to be.
					changeBtnCode();
					pb_loading.setVisibility(View.VISIBLE);
			};
			
			protected String doInBackground(Void... params) {
					Log.d(TAG, "【ResetPassword】-----PackageParameter");
                    return PackageParameter();
			}
			
			protected void onPostExecute(String jsondata) {
				int ret=0;
				if(jsondata==null || jsondata.equals(""))
				{
					ret = Const.NETWORK_CONNECT_FAIL;
				}else
				{
					Bundle params=parseYZMData(jsondata);
					String strState=params.getString("state");
					
					if(strState==null)
						ret=0;
					else
						ret=Integer.parseInt(strState);
				}
				// Every branch hides the progress bar before its toast, so no outcome leaves it
				// visible; the countdown keeps running in all cases.
				switch (ret) {
				case 1://数据请求成功
					pb_loading.setVisibility(View.GONE);
					Util.showToast(ResetPassword.this, "验证码已发送");
					break;
					case 6://账号不存在
						pb_loading.setVisibility(View.GONE);
					Util.showToast(ResetPassword.this, "账号不存在");
					break;
					case 9://验证码不存在
						pb_loading.setVisibility(View.GONE);
					Util.showToast(ResetPassword.this, "该验证码不存在");
					break;
					case 10://验证码过期
						pb_loading.setVisibility(View.GONE);
					Util.showToast(ResetPassword.this, "该验证码已经过期");
					break;
					case 11://已达到上限
						pb_loading.setVisibility(View.GONE);
					Util.showToast(ResetPassword.this, "获取验证码已达到今日上限");
					break;
					case 12://该手机号已有用户
						pb_loading.setVisibility(View.GONE);
					Util.showToast(ResetPassword.this, "该手机号码已有用户验证使用");
					break;
				case Const.NETWORK_CONNECT_FAIL:
					pb_loading.setVisibility(View.GONE);
					Util.showToast(ResetPassword.this, "网络连接失败，请稍后重试");
					break;
				default:
					pb_loading.setVisibility(View.GONE);
					Util.showToast(ResetPassword.this, "获取验证码失败，请稍后重试");
					break;
				}
			};
		}.execute();
	}
	
	
	/**
	 * 获取验证码请求包
	 * @return
	 */
	private String PackageParameter() {	
		Log.d(TAG, "【FreeUserApply】-----PackageParameter");
		//组装短信验证接口的参数
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		// The user id is Util.UserAccount passed through DES.encryptDES. If that throws, the empty
		// string set here is sent instead.
		String strUserid = "";
		try {
			strUserid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(strUserid);
		proInfoList.add(proInfo);
		
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("tel");
		proInfo2.setValue(strNewTel);
		proInfoList.add(proInfo2);
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("type");
		proInfo3.setValue("1");
		proInfoList.add(proInfo3);
		
		String jsondata="";
		// When Util.debug is set, no network call is made and a fixed reply with state 1 is
		// returned, so the UI reports the code as sent.
		if(Util.debug)
			jsondata= "{'state':1,'Code':'156912'}";
		else
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_sys,Util.third_level_Sys, Util.getSmsCode_url, proInfoList);
		System.out.println("【获取验证---密码重置界面】proInfoList】======"+proInfoList+
				"【  jsondata 】=========="+jsondata);
		return jsondata;
	}
	
	/**
	 * 
	 *解析返回验证码请求包
	 * */
	private Bundle parseYZMData(String jsondata) {
		Bundle bundle=new Bundle();
		try {
			JSONObject jsonObject=new JSONObject(jsondata);
			// state is stored before Code is read. If the reply lacks Code, getString throws, but
			// the catch still returns the bundle with state already in it.
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			String Code= jsonObject.getString("Code");
			bundle.putString("Code", Code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	
	/*解析返回的数据*/
	protected Bundle  parseReset(String jsondata)
	{
		// Only state is read. Malformed JSON leaves the bundle empty, so the caller sees state
		// null and treats the result as ret 0.
		Bundle  bundle=new Bundle();
		JSONObject  jsonObject;
		try{
			jsonObject=new JSONObject(jsondata);
			String strState=jsonObject.getString("state");
			bundle.putString("state", strState);
		}catch(Exception e){
			e.printStackTrace();
		}
		return bundle;
	}
	
	/*请求包封装*/
	protected String ResetParameter() {
		// The phone number and entered code come from the fields set in the click handler and are
		// sent to Util.checkSmsCode_url.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		//电话
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("tel");
		proInfo.setValue(strNewTel);
		proInfoList.add(proInfo);
		
		//验证码
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("code");
		proInfo2.setValue(strYZMCode);
		proInfoList.add(proInfo2);
		
		String jsondata="";
		// This is the same debug shortcut as in PackageParameter; the fixed state 1 makes
		// ReSetNextask advance to ResetPasswordSet without a server check.
		if(Util.debug)
			jsondata= "{'state':1,'Code':'156912'}";
		else
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_sys,Util.third_level_Sys, Util.checkSmsCode_url, proInfoList);
		System.out.println("【重置密码验证】proInfoList】======"+proInfoList+
				"【  重置密码验证】jsondata 】=========="+jsondata);
		return jsondata;
	}
	
	/*-------------------------------监听接受短信，自动获取验证码-------------------------------*/

	public Handler smsHandler = new Handler() {
	};

	/**
	 * 数据库观察者，查询本机符合条件的短信
	 * */
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			// The handler given to super decides the thread that onChange runs on. smsHandler is
			// created with the activity on the main thread, so getSmsFromPhone can update views
			// directly.
			super(handler);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();
		}
	}

	public void getSmsFromPhone() {
		System.out.println("【重置密码】获取手机中短信信息】=============getSmsFromPhone()");
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		// Only messages dated within the last 60 seconds match. For example, at now = 1,000,000 ms
		// the filter is date > 940000, and "date desc" puts the newest first.
		String where = "date >  " + (System.currentTimeMillis() - 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur) {
			return;
		}
		System.out
				.println("【重置密码】获取手机中短信信息】=============getSmsFromPhone()" + cur.getCount() + "###"+ cur);

		// 因为这类短信应该是刚收到的，所以就不要全部读取了，只读第一条就Ok
		if (cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndex("body"));
			Util.showToast(ResetPassword.this, body);
			// 验证码位于短信中的"】"与"（"之间
			int start = body.indexOf("】") + 1;
			int end = body.indexOf("（");
			// If 】 is absent, indexOf gives -1 and start becomes 0. If （ is absent or comes before
			// start, end < start. In either case nothing is filled. Example: body "【X】123456（..."
			// gives start 3, end 9 and code "123456".
			if (start == 0 || end < start) return;
			String mess = body.substring(start, end);
			System.out .println("【重置密码】短信验证码填入输入框】body=========="+mess);
			input_yzcode.setText(mess);
			// cancel does not call onFinish, so the button keeps its locked text and state after
			// an SMS code is filled in.
			if (time != null) time.cancel();
			System.out.println("【重置密码】输出短信内容】"+ input_yzcode.getText().toString().trim());
			// The observer is dropped after the first extracted code, so later SMS changes cannot
			// overwrite the field.
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

	/*
	 * 改变获取验证码的按钮的样式
	 */
	protected void changeBtnCode() {
		// Each request replaces the timer in the field. The running countdown keeps the button
		// unclickable, so normally a new timer starts only after onFinish has re-enabled it.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		time.start();
	}
	
	
	/*改变按钮的变化*/
	class  TimeCount  extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onFinish() {
			getyz_code.setText("获取验证码");
			getyz_code.setBackgroundResource(R.drawable.get_code_clickbg);
			getyz_code.setClickable(true);
			time.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getyz_code.setClickable(false);
			// Seconds are integer-divided; for example, 45999 ms remaining shows "(45)重新获取".
			// Clickability and background are set again on every tick.
			getyz_code.setText("(" + millisUntilFinished / 1000 + ")重新获取");
			getyz_code.setBackgroundResource(R.drawable.get_code_unclick);
		}
		
	}
	
}
