/*
 * Lets the user pick a template, edit its fields and submit it as a new template, both to local
 * storage and to a SOAP service. choose_template opens ChooseTemplateActivity with request code 1,
 * and onActivityResult copies the picked values into the five EditTexts. Saving first writes a
 * local row through TemplateOperate and keeps its id in strTempID. saveTask then uploads the
 * fields off the main thread, and on state 1 marks the local row, returns the values to the caller
 * with RESULT_OK and finishes. strTempID and strTemplate_ID carry data between these steps, so the
 * order saveDB, then saveTemplate, then praseAddTemplate matters.
 */
package com.renmefen.wyd.activity.system;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.db.TemplateOperate;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class AddTemplateActivity extends Activity {

	private LinearLayout ll_back;
	private TextView title_name;

	private Button save;
	private Button choose_template;
	private ImageView img_load_fail, img_nodata;
	private TextView tv_loadmore, tv_prompt;
	private LinearLayout ll_btn_sure;
	private Button btn_sure, btn_close, btn_reload;
	private ProgressBar pb_progress;
	private LinearLayout layout_progress, layout_prompt;
	private ListView mListView;
	private View loadmoreView;

	private Dialog progressDialog;
	/**
	 * None of the fields from here down to isLastRow are read by the code in this class.
	 */
	private int itemviewPosition;
	private EditText et_type;
	private EditText et_content;
	private EditText et_contentaddr;
	private EditText et_signature;
	private EditText et_addrid;
	private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Set as a side effect of praseAddTemplate when the server reply has "template_id". It is read
	 * when building the result Intent.
	 */
	private String strTemplate_ID;
	/**
	 * Id read from the local store right after the insert in saveDB. It feeds both app_id and
	 * updateTemplateStatus.
	 */
	private String strTempID;
	private boolean blLoadMore = false, // 是否是加载更多数据
			blLoading = false; // 是否在加载数据
	private int page = 1;
	private int total = 0;
	private boolean isLastRow = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtemplate);
		findView();
		setOnClick();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
			switch (requestCode)
			{
				case 1:
				    switch (resultCode)
				    {
					    case RESULT_OK:
					    	// The extras "Type", "Addr_ID", "Signature", "ContentAddr" and
					    	// "Content" are the keys this screen expects from the picker.
					    	et_type.setText(data.getStringExtra("Type"));
					    	et_addrid.setText(data.getStringExtra("Addr_ID"));
							et_signature.setText(data.getStringExtra("Signature"));
							et_contentaddr.setText(data.getStringExtra("ContentAddr"));
							et_content.setText(data.getStringExtra("Content"));
			                break;
			               default:
			                   break;
			     }
	        break;
	        default:
	            break;
		  }

		}
	private void setOnClick() {
		// 返回按钮
				ll_back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
				choose_template.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(AddTemplateActivity.this,
								ChooseTemplateActivity.class);
						startActivityForResult(intent, 1);
					}

				});
				save.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					 // Only the address id is required. It is filled only through the picker, so
					 // an empty value means no template was picked.
					 if(et_addrid.getText().toString().trim().equals("")) {
						    Util.showToast(AddTemplateActivity.this, "请选择模板");
					 } else {
						 System.out.println("保存模板strAddr_ID====================>"+et_addrid.getText().toString().trim());
						 saveDB();
					  }
					}
				});	
	}
	/**
	 * Writes the template locally before any network call. If the local insert fails, the upload
	 * never starts.
	 */
	private void saveDB() {
		String mtype = et_type.getText().toString().trim();
		String maddr_id = et_addrid.getText().toString().trim();
		String mContent = et_content.getText().toString().trim();
		String mContentAddr = et_contentaddr.getText().toString().trim();
		String mSignature = et_signature.getText().toString().trim();
		System.out.println("----新增模板至本地=====type==="+mtype);
		TemplateOperate templateOperate = new TemplateOperate(AddTemplateActivity.this);
		boolean inPutflag = templateOperate.addTemplateLocal(mContent,mContentAddr,mSignature,maddr_id);
	    if (inPutflag){
	    	System.out.println("----新增模板至本地成功");
			// Must follow a successful insert, because saveTemplate builds app_id from this id.
			strTempID = templateOperate.selectTemplate_ID();
			System.out.println("新增入的模板id---"+strTempID);
			saveTask();
		} else {
			System.out.println("----新增模板失败稍后重试");
			return;
		}

	}
	/**
	 * Runs saveTemplate on a worker thread. The dialog, parsing and UI updates stay in the
	 * main-thread callbacks.
	 */
	private void saveTask() {
		new AsyncTask<Void, Void, String>() {

			protected void onPreExecute() {
				showProgressDialog();
			}
			protected String doInBackground(Void... params) {
				return saveTemplate();
			}

			protected void onPostExecute(String jsondata) {
				int ret;
				// A null reply is treated as a network failure. A reply without "state", or one
				// that is not valid JSON, leaves the state null and falls to the default "提交失败"
				// branch. For example, "{'state':2}" gives ret 2, the "参数不能为空" toast.
				if(jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					// praseAddTemplate also stores template_id into strTemplate_ID, which the
					// success branch below puts into the result Intent.
					String strState = praseAddTemplate(jsondata).getString("state");
				if (strState == null)
					ret = 0;
				else
					ret = Integer.parseInt(strState);	
				}
				    
				switch (ret) {
				case 2:
					dismissProgressDialog();
					Util.showToast(AddTemplateActivity.this, "参数不能为空");
					break;

				case 1:
					dismissProgressDialog();
					Util.showToast(AddTemplateActivity.this, "提交成功");
					TemplateOperate templateOperate = new TemplateOperate(AddTemplateActivity.this);
					// Marks the local row after the server accepts it. A failure here is only
					// logged, and the result is still returned.
					boolean tempstatus = templateOperate.updateTemplateStatus(strTempID);
					if(tempstatus) {
						System.out.println("服务器联系人新增成功，修改本地模板库状态成功");
					} else {
						System.out.println("服务器联系人新增成功，修改本地模板库状态失败！");
					}
					Intent intent = new Intent();
					// Same app_id as sent to the server, rebuilt from Util.uid and strTempID.
					String appid = Util.uid+strTempID;
					intent.putExtra("Template_Id",strTemplate_ID);
					intent.putExtra("Appid",appid);
					// Tempstatus is always "0" in the returned Intent, whatever
					// updateTemplateStatus returned.
					intent.putExtra("Tempstatus","0");
					intent.putExtra("Type", et_type.getText().toString().trim());
					intent.putExtra("Addrid", et_addrid.getText().toString().trim());
					intent.putExtra("Content", et_content.getText().toString().trim());
					intent.putExtra("ContentAddr", et_contentaddr.getText()
							.toString());
					intent.putExtra("Signature", et_signature.getText().toString());
					
				setResult(RESULT_OK, intent);
				finish();
				break;

				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					Util.showToast(AddTemplateActivity.this, "网络连接失败");
					break;
				default:
					dismissProgressDialog();
					Util.showToast(AddTemplateActivity.this, "提交失败");
					break;
				}
			}
		}.execute();
	}


	/**
	 * Builds the SOAP parameters: userid (the account encrypted with DES.encryptDES), app_id, type
	 * fixed at "2", the three text fields URL-encoded as UTF-8, and addr_id as plain text.
	 */
	private String saveTemplate() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String str = "";
		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);
		String appid = Util.uid+strTempID;
		
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		proInfo1.setValue(appid);
		proInfoList.add(proInfo1);
		
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("type");
		proInfo2.setValue("2");
		proInfoList.add(proInfo2);
		
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("content");
		
		   String content ="";
			try {
				content = URLEncoder.encode(et_content.getText().toString()
						.trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		   proInfo3.setValue(content);
		   proInfoList.add(proInfo3);
						
		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("contentaddr");
		String contentaddr ="";
		try {
			contentaddr = URLEncoder.encode(et_contentaddr.getText().toString()
					.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		proInfo4.setValue(contentaddr);
		proInfoList.add(proInfo4);
		
		PropertyInfo proInfo5 = new PropertyInfo();
		proInfo5.setName("signature");
		String signature ="";
		try {
			signature = URLEncoder.encode(et_signature.getText().toString().trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		proInfo5.setValue(signature);
		proInfoList.add(proInfo5);
		
		PropertyInfo proInfo6 = new PropertyInfo();
		proInfo6.setName("addr_id");
		proInfo6.setValue(et_addrid.getText().toString().trim());
		proInfoList.add(proInfo6);
		
		String jsondata;
		// With Util.debug set, no request is made and a fixed success reply is returned.
		if (Util.debug) {
			 jsondata = "{'state':1}";
		}else {
		    jsondata = ConnectWebservice2.getInStance().connectWYD(
	 			Util.second_level_Msg, Util.third_level_Template,Util.addTemplate_url,
					proInfoList);
		System.out.println("模板新增至服务端--->"+proInfoList+"模板新增jsondata---->"+jsondata);
		}
		return jsondata;
	}
	/**
	 * Returns a Bundle with "state" and, when present, "Template_Id". A JSONException leaves the
	 * Bundle without "state", so getString returns null for the caller.
	 */
	private Bundle praseAddTemplate(String jsondata) {
		
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			if (jsonObject.has("template_id")) {
				strTemplate_ID = jsonObject.getString("template_id");
				bundle.putString("Template_Id", strTemplate_ID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	private void showProgressDialog() {
		// A dialog is built only when none is showing, so repeated calls don't stack dialogs.
		// setCancelable(false) keeps it up until the task dismisses it.
		if (progressDialog == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.loading, null);
			progressDialog = new Dialog(AddTemplateActivity.this, R.style.dialog);
			progressDialog.setContentView(layout);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next showProgressDialog builds a new dialog.
			progressDialog = null;
		}
	}
	private void findView() {
		// 返回
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		// 标题
		title_name = (TextView) findViewById(R.id.title_name);
		choose_template = (Button)findViewById(R.id.choose_template);
		et_type = (EditText) findViewById(R.id.et_type);
		et_content = (EditText)findViewById(R.id.detail_content);
		et_contentaddr = (EditText)findViewById(R.id.contentaddr);
		et_addrid = (EditText)findViewById(R.id.addr_id);
		et_signature = (EditText)findViewById(R.id.signature);
		// 提交
		save = (Button) findViewById(R.id.save_newplate);
		
		title_name.setText("模板新增");
	}
	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing before the activity is destroyed.
		dismissProgressDialog();
		super.onDestroy();
	}
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	}
