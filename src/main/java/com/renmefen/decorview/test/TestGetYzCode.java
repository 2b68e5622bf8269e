/*
 * Requests an SMS verification code for a typed phone number and shows a toast for the result.
 * Pressing the code button runs an AsyncTask. Its onPreExecute reads the number into newtel and
 * starts timeCount on the main thread. Its doInBackground calls PackageParameter, which builds the
 * SOAP parameters and either calls the web service or, in debug mode, returns fixed JSON. Its
 * onPostExecute parses the reply with parseYZMData and maps the state to a message.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renmefen.wyd.R;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 【获取验证码测试界面】
 */
public class TestGetYzCode extends Activity{
	EditText input_newtel;
	MyCountTimer timeCount;
	/**
	 * Written on the main thread in onPreExecute and read on the worker thread in
	 * PackageParameter; AsyncTask runs onPreExecute first, so the read sees the trimmed input.
	 */
	String newtel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_get_yzcode);
        
        input_newtel = (EditText) this.findViewById(R.id.et_reset_newtel);
        
        Button getyz_code = (Button) this.findViewById(R.id.btn_reset_yzcode);
        Button btn_next = (Button) this.findViewById(R.id.btn_reset_next);
        
        //获取验证码按钮的倒计时及其颜色
        timeCount = new MyCountTimer(getyz_code, 0xFFF30008, 0xFF969696);
        btn_next.setOnClickListener(new OnClickListenerlmpl());
        getyz_code.setOnClickListener(new OnClickListenerlmpl());
	}
	
	/** 点击按钮的事件响应 */
	class OnClickListenerlmpl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_reset_yzcode:{
					getYZMTask();			
				}break;
			}
		}
	}
	
	
	/**
	 * 【获取验证码】
	 */
	private void getYZMTask(){
		//doInBackground方法中是在子线程进行的操作，onPreExecute和onPostExecute是在主线程中执行的，可以根据流程操作ui
		//第一个参数：doInBackground方法的参数类型
		//第二个参数：更新进度的时候的参数类型
		//第三个参数：doInBackground方法返回的参数类型，也是onPostExecute方法的参数类型
		new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				newtel = input_newtel.getText().toString().trim();
				// The timer starts before the request is sent, so it runs whatever the result
				// turns out to be.
				timeCount.start();
			}

			@Override
			protected String doInBackground(Void... params) {
				return PackageParameter();
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret;
				// A null or empty reply is the only case that maps to NETWORK_CONNECT_FAIL; a
				// reply that cannot be parsed goes down the other branch.
				if(jsondata == null || jsondata.equals("")){
					ret = Const.NETWORK_CONNECT_FAIL;
				}else{
					Bundle b = parseYZMData(jsondata);
					String strState = b.getString("state");
					// If parsing failed or the reply had no state key, ret becomes 0, which
					// matches no case and shows the default failure toast.
					if(strState == null){
						ret= 0;
					}else{
						ret = Integer.parseInt(strState);
					}
				}
				// For example, the reply {'state':6,'Code':''} gives "6", then 6, then the
				// account-does-not-exist toast.
				switch(ret){
					case 1:{
					        Util.showToast(TestGetYzCode.this, "验证码已发送");
					}break;
					case 6:{
					        Util.showToast(TestGetYzCode.this, "账号不存在");
					}break;
					case 9:{
					        Util.showToast(TestGetYzCode.this, "该验证码不存在");
					}break;
					case 10:{
					        Util.showToast(TestGetYzCode.this, "该验证码已经过期");
					}break;
					case 11:{
					        Util.showToast(TestGetYzCode.this, "获取验证码已达到今日上限");
					}break;
					case 12:{
					        Util.showToast(TestGetYzCode.this, "该手机号码已有用户验证使用");
					}break;
					case Const.NETWORK_CONNECT_FAIL:{
					        Util.showToast(TestGetYzCode.this, "网络连接失败，请稍后重试");
					}break;
					default:{
					        Util.showToast(TestGetYzCode.this, "获取验证码失败，请稍后重试");
					}break;
				}
			}
		}.execute();
	}
	
	// 组装请求参数并调用获取验证码接口
	private String PackageParameter(){
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String str = "";
		try {
			// If encryption throws, str keeps its empty initial value and userid is sent as an
			// empty string.
			str = DES.encryptDES(Util.UserAccount); 
		} catch (Exception e){
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);

		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("tel");
		proInfo1.setValue(newtel); 
		proInfoList.add(proInfo1);

		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("type");
		proInfo2.setValue("1");
		proInfoList.add(proInfo2);
		String jsondata = "";
		// In debug mode the fixed reply has state 1, so the flow ends in the code-sent toast
		// without any network call.
		if(Util.debug){
			jsondata = "{'state':1,'Code':'156912'}";
		}else{
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_sys,
					Util.third_level_Sys, Util.getSmsCode_url, proInfoList);
		}
		System.out.println("【获取验证---密码重置界面】" + "proInfoList" +"】======"+ proInfoList + "【  jsondata 】==========" +jsondata
				);
		return jsondata;
	}
	
	// 获取短信验证码解析数据---Util.getSmsCode_url  对应的参数
	private Bundle parseYZMData(String jsondata) {
		Bundle b = new Bundle();

		try {
			JSONObject jobj = new JSONObject(jsondata);
			// getString throws when a key is missing, and state is stored before Code is read. A
			// reply with state but no Code therefore still keeps its state.
			String state = jobj.getString("state");
			b.putString("state", state);
			String Code = jobj.getString("Code");
			b.putString("Code", Code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

}
