/*
 * Runs the second step of a password reset: the user types a new password twice, and after local
 * checks both entries, each passed through DES.encryptDES, are sent with the phone number from the
 * "Tel" extra. The request runs on an AsyncTask while a progress layout is shown, and the "state"
 * field of the JSON reply selects the toast. On state 1 it opens LoginActivity with the phone
 * number, the plain new password and a "PwsReset" marker, then finishes.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.login.LoginActivity;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * @Description: 密码重置设置新密码
 * */
public class ResetPasswordSet extends Activity{
	/**
	 * newpws keeps the trimmed plain password and is later forwarded to LoginActivity. strTel
	 * stays null when the intent has no "Tel" extra.
	 */
	private String newpws,repws,strTel;
	private static final  String  TAG="重置密码设置ResetPassword";
	private TextView title_name;
	private LinearLayout  ll_back,layout_progress;
	private CheckBox  cb_Show;
	private EditText   input_onepws;
	private EditText   input_twopws;
	private Button   btn_sure;
	private ProgressBar pb_loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword_next);
		Intent intent=getIntent();
		if(intent!=null)
		{
			strTel=intent.getStringExtra("Tel");
			System.out.println("电话strTel----"+strTel);
		}
		findView();
	}

	private void findView() {
		title_name=(TextView) findViewById(R.id.title_name);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);	
		
		input_onepws=(EditText) findViewById(R.id.et_reset_newpaws);
		input_twopws=(EditText) findViewById(R.id.et_reinput_pws);
		cb_Show=(CheckBox) findViewById(R.id.cb_show);
		btn_sure=(Button) findViewById(R.id.et_resetsure);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		layout_progress=(LinearLayout) findViewById(R.id.layout_progress);
		
		title_name.setText("重置密码");	
		
		ll_back.setOnClickListener(new OnClickListenerlmpl());
		btn_sure.setOnClickListener(new OnClickListenerlmpl());
		cb_Show.setOnClickListener(new OnClickListenerlmpl());
	}

	class OnClickListenerlmpl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.ll_back:
				onBackPressed();//调用系统回退按钮
				break;
			// Only the first password field switches between shown and hidden; the confirmation
			// field keeps its own transformation.
			case R.id.cb_show:
				if(cb_Show.isChecked())
				{
					input_onepws.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					input_onepws.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				break;
				
			case R.id.et_resetsure:
				newpws=input_onepws.getText().toString().trim();
				repws=input_twopws.getText().toString().trim();
				// An empty new password is rejected first. The comparison below uses trimmed
				// values, so entries that differ only in surrounding spaces count as equal.
				if(newpws==null||newpws.equals(""))
					 Util.showToast(ResetPasswordSet.this, "请输入新密码");
				else
					{
					if(!repws.equals(newpws))
						Util.showToast(ResetPasswordSet.this, "两次密码输入不一致，请重新输入");
					else
						resetPwsSetTask();
					}
				break;
			default:
				break;
			}
	}
	}
	
	
	/*-------------------------------密码设置任务-------------------------------*/
	private void resetPwsSetTask() {
		new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				layout_progress.setVisibility(View.VISIBLE);
			};
			protected String doInBackground(Void... arg0) {
				return PwsSet();
			}
			protected void onPostExecute(String jsondata) {
				int ret;
				// Only null counts as a network failure here. An empty reply fails JSON parsing,
				// leaves state null and reaches case 0, the submit failure toast.
				if(jsondata==null)
				{
					ret = Const.NETWORK_CONNECT_FAIL;
				}else
				{
					Bundle params=praseRePwsSetJsonData(jsondata);
					String strState=params.getString("state");
					if(strState==null)
						ret=0;
					else
						ret=Integer.parseInt(strState);
				}
				switch (ret) {
				case 0:
					layout_progress.setVisibility(View.GONE);
					Util.showToast(ResetPasswordSet.this, "提交失败，请稍后再试！");
					break;
				case 1:
					layout_progress.setVisibility(View.GONE);
					Util.showToast(ResetPasswordSet.this, "重置密码成功!");
					// LoginActivity receives the plain new password and the "PwsReset" marker.
					// Finishing keeps back navigation from returning to this form.
					Intent intent=new Intent();
					intent.putExtra("Tel", strTel);
					intent.putExtra("Pws", newpws);
					intent.putExtra("fromActivity", "PwsReset");
					intent.setClass(ResetPasswordSet.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case Const.NETWORK_CONNECT_FAIL:
					layout_progress.setVisibility(View.GONE);
					Util.showToast(ResetPasswordSet.this, "网络连接失败，请稍后再试！");
					break;
				default:
					layout_progress.setVisibility(View.GONE);
					Util.showToast(ResetPasswordSet.this, "申请失败，请稍后再试！");
					break;
				}
			};
		}.execute();
	}
	
	protected Bundle praseRePwsSetJsonData(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			// A reply without state, or malformed JSON, throws JSONException; the empty bundle
			// then yields ret 0 in the caller.
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	protected String PwsSet() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("pwdone");
		String strPwdOne = "";
		try {
			// The fields are read again on the background thread instead of using newpws and
			// repws. If encryption throws, the empty string is sent for that field.
			strPwdOne = DES.encryptDES(input_onepws.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(strPwdOne);
		proInfoList.add(proInfo);
		
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("pwdtwo");
		String strPwdTwo = "";
		try {
			strPwdTwo = DES.encryptDES(input_twopws.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo2.setValue(strPwdTwo);
		proInfoList.add(proInfo2);
		//电话
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("tel");
		proInfo3.setValue(strTel);
		proInfoList.add(proInfo3);
		
		String jsondata="";
		// With Util.debug set, no network call is made and a fixed state 1 reply is returned, so
		// the success path and the switch to LoginActivity run.
		if(Util.debug)
			jsondata= "{'state':1}";
		else{
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_sys,Util.third_level_Sys, Util.resetpwd_url, proInfoList);
		}
		// 请求参数含密码，不输出
		System.out.println("【重置密码设置--确认】"+
				"【  jsondata 】=========="+jsondata);
		return jsondata;
	}

}
