/*
 * Collects a required feedback text and an optional remark, keeps running character counts for
 * both, and submits them to a web service in the background. Text watchers keep strContent and the
 * counters current as the user types. The save button checks strContent before it starts SaveTask.
 * SaveTask shows a loading dialog and calls saveFeedback off the UI thread. It then reads the
 * reply's state with praseFeedback and maps it to a toast, closing the screen only on success.
 */
package com.renmefen.wyd.activity.system;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 意见反馈
 */
public class GiveFeedbackActivity extends Activity{
	/**
	 * Required feedback field; saveFeedback sends its trimmed text as content.
	 */
	private EditText content;
	private EditText optional_content;
	private TextView save;
	private LinearLayout ll_back;
	/**
	 * Trimmed copy of content, refreshed after each edit; the save button refuses to submit while
	 * it is null or empty, which includes the state before any typing.
	 */
	private String strContent;
	private String strOptionalContent;
	/** Loading框 */
	private Dialog progressDialog;
	//最多输入字数
	int total = 500;
	//已输入字数
	int inputtotal = 0;
	//剩余字数
	int sheyu = 0;
	//选填
	//最多输入字数
	int optional_total = 70;
	//已输入字数
	int optional_inputtotal = 0;
	//剩余字数
	int optional_sheyu = 0;
	
	/**
	 * Shows inputtotal, the running character count of the required field.
	 */
	private TextView cotentsize;
	/**
	 * Shows optional_inputtotal, the running character count of the remark field.
	 */
	private TextView ch_cotentsy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// Views must be found before initData and setOnClick attach listeners to them, or those
		// calls would work on null fields.
		findView();
		initData();
		setOnClick();
	}
	
	/**
	 * 设置点击事件
	 */
	private void setOnClick() {
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//保存反馈信息
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(strContent == null || strContent.equals("")){
					Util.showToast(GiveFeedbackActivity.this, "意见或建议不可为空");
				}else{
					SaveTask();
				}
			}
		});
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		//意见
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Adjusts the running count by the net change of this edit: replacing 1 character
				// with 3 pasted ones gives count 3 and before 1, so inputtotal grows by 2; from 10
				// that makes 12, and sheyu becomes 500 - 12 = 488.
				inputtotal += count-before;
				sheyu = total - inputtotal;
				cotentsize.setText(String.valueOf(inputtotal));
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-reads the whole field after each change so strContent matches the visible
				// trimmed text.
				strContent = content.getText().toString().trim();
			}
		});
			
		//可选
		optional_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				strOptionalContent = optional_content.getText().toString().trim();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same net-change counting as the required field, measured against the
				// 70-character budget.
				optional_inputtotal += count-before;
				optional_sheyu = optional_total - optional_inputtotal;
				ch_cotentsy.setText(String.valueOf(optional_inputtotal));
			}
		});
		
		
	}
	
	/**
	 * 提交反馈信息
	 */
	private void SaveTask(){
		new AsyncTask<Void, Void, String>(){
			
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before doInBackground, so the dialog is up before the
				// network call starts.
				showProgressDialog();
			}
			
			@Override
			protected String doInBackground(Void... arg0) {
				return saveFeedback();
			}
			@Override
			protected void onPostExecute(String jsondata) {
				Bundle bundle;
				String strState;
				int ret;
				// A null reply is treated as a connection failure.
				if(jsondata == null){
					ret = Const.NETWORK_CONNECT_FAIL;
				}else{
					bundle = praseFeedback(jsondata);
					strState = bundle.getString("state");
					// praseFeedback returns an empty bundle when the reply lacks state or is not
					// valid JSON, so a null state falls to case 0, a failed submission.
					if(strState == null){
						ret = 0;
					}else{
						ret = Integer.parseInt(strState);
					}
				}
				// Every branch dismisses the dialog; only state 1 closes the activity. The
				// NETWORK_CONNECT_FAIL label must differ from 0, 1 and 2, or the switch would not
				// compile.
				switch(ret){
				case 0:
					dismissProgressDialog();
					Util.showToast(GiveFeedbackActivity.this, "提交失败");
					break;
				case 1:
					dismissProgressDialog();
					Util.showToast(GiveFeedbackActivity.this, "提交成功");
					finish();
					break;
				case 2:
					dismissProgressDialog();
					Util.showToast(GiveFeedbackActivity.this, "参数不可为空");
					break;
				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					Util.showToast(GiveFeedbackActivity.this, "网络连接失败");
					break;
				default:
					dismissProgressDialog();
					Util.showToast(GiveFeedbackActivity.this, "提交失败");
					break;
				}
			};
		}.execute();
	}
	/**
	 * 根据返回的jsondata数据，进行解析
	 */
	private Bundle praseFeedback(String jsondata){
		Bundle bundle = new Bundle();
		try {
			// JSONObject.getString also converts a numeric state, so the reply {'state':1} yields
			// the string "1". A missing key or bad JSON throws JSONException and leaves the bundle
			// empty.
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bundle;
	}
	
	/**
	 * 将反馈内容提交到服务器
	 */
	private String saveFeedback(){
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		// userid is sent as the value DES.encryptDES returns for Util.UserAccount; if that call
		// throws, the empty string in str is sent instead.
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String str="";
		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);
		
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("content");
		// Reads the fields directly rather than strContent, so the values are the text present
		// when the background task runs.
		proInfo1.setValue(content.getText().toString().trim());
		proInfoList.add(proInfo1);
		
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("remark");
		proInfo2.setValue(optional_content.getText().toString().trim());
		proInfoList.add(proInfo2);
		
		String jsondata;
		// In debug mode a fixed success reply is returned without any network call.
		if(Util.debug){
			jsondata = "{'state':1}";
		}else{
			// Blocking web service call; it runs inside doInBackground, so it stays off the UI
			// thread.
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_sys, Util.third_level_Sys,
					Util.addFeedBack_url, proInfoList);
			System.out.println("意见反馈--->" + proInfoList + "--jsondata---->" + jsondata);
		}
		return jsondata;
	}
	
	/**
	 * 显示 progressdialog
	 */
	private void showProgressDialog() {
		// A dialog is built and shown only when none exists, so repeated calls do not stack
		// dialogs. setCancelable(false) stops the back key from closing it while the request runs.
		if (progressDialog == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.loading, null);
			progressDialog = new Dialog(this, R.style.dialog);
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * 隐藏progressdialog
	 */
	private void dismissProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
			// Clearing the field lets the next showProgressDialog build a new dialog.
			progressDialog = null;
		}
	}
	
	/**
	 * 找控件
	 */
	private void findView(){
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		save = (TextView) findViewById(R.id.feedsave);
		content = (EditText) findViewById(R.id.feedcontent);
		optional_content =  (EditText) findViewById(R.id.optional_content);
		
		cotentsize = (TextView) findViewById(R.id.tv_cotentsy);
		ch_cotentsy = (TextView) findViewById(R.id.ch_cotentsy);
	}
	
	@Override
	public void onResume() {
	    // Reports the screen to StatService on resume and pause so the visit is tracked.
	    StatService.onResume(this);
	    super.onResume();
	}
	
	@Override
	public void onPause() {
	    StatService.onPause(this);
	    super.onPause();
	}
}
