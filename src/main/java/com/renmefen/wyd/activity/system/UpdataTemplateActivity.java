/*
 * Edits one message template and saves it locally and on the server. The fields are filled from
 * the launching intent's extras, and the texts and address id can be replaced by picking a
 * template in ChooseTemplateActivity under request code 1. On save, the fields are first written
 * to the local store through TemplateOperate. Only if that write succeeds are they submitted to
 * the web service in a background AsyncTask. A reply state of 1 marks the local row's status,
 * returns RESULT_OK with the edited texts and finishes. The EditText fields are the only state
 * carried between these steps.
 */
package com.renmefen.wyd.activity.system;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 
* @ClassName: UpdataTemplateActivity 
* @Description: 修改模板
*
 */
public class UpdataTemplateActivity extends Activity{

	private Button save;  //保存
	private TextView titleName; // 中标题栏标题
	private LinearLayout ll_back; // 返回按钮
	
	private EditText et_type;  //模版类型
	private EditText et_tempid; // 模板编号
	private EditText et_templateid; //模板ID 
	private EditText et_content;  //模板内容 
	private EditText et_contentaddr;  //模板地址内容 
	private EditText et_signature; //模板签名
	private EditText et_addr_id;  //模板行业案例地址ID
	private EditText et_tempstatus; //保存模板的状态state
	
	/**
	 * Opens ChooseTemplateActivity; its result comes back through onActivityResult.
	 */
	private Button choose_template;  //选择公有模板---跳转界面
	
	/**
	 * Holds a dialog only while one is showing: showProgressDialog creates it and
	 * dismissProgressDialog clears it, so a second show while it is up does nothing.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_template);
		
		findView();
		
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the choose_template click starts a request with code 1. A cancelled pick or missing
		// data leaves every field as it was.
		if(requestCode==1 && resultCode == RESULT_OK && data!=null) {
			// The picked template fills the texts and the address id; the edited template keeps its own
			// template ids, type and status.
			et_content.setText(data.getStringExtra("Content"));
			et_contentaddr.setText(data.getStringExtra("ContentAddr"));
			et_signature.setText(data.getStringExtra("Signature"));
			et_addr_id.setText(data.getStringExtra("Addr_ID"));
		}
	}
	
	/**
	 * Each extra goes into its field, and null, empty and the literal text "null" all become an
	 * empty field, so the word null never appears on screen.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent!=null) {
			
			// The key "Templateid" fills the template ID field, while "AppId" below fills the
			// template number field.
			String Template_ID = intent.getStringExtra("Templateid");
			if(Template_ID ==null || Template_ID.equals("null") || Template_ID.equals("")) {
				et_templateid.setText("");
			}else {
				et_templateid.setText(Template_ID);
			}
			
			String strAppid = intent.getStringExtra("AppId");
			// Without an AppId extra the number field is left as the layout set it. replace
			// removes every occurrence of Util.uid, not only a leading one: with uid 5, "512"
			// becomes "12".
			if(strAppid!=null) {
				String temp_id = strAppid.replace(Util.uid, "");
				if(temp_id ==null || temp_id.equals("null") || temp_id.equals("")) {
					et_tempid.setText("");
				}else {
					et_tempid.setText(temp_id);
				}
			}
			String Type = intent.getStringExtra("Type");
			if(Type ==null || Type.equals("null") || Type.equals("")) {
				et_type.setText("");
			}else {
				et_type.setText(Type);
			}
			System.out.println("行编辑的类型----接收Type-----------------"+Type);
			String Content = intent.getStringExtra("Content");
			if(Content ==null || Content.equals("null") || Content.equals("")) {
				et_content.setText("");
			}else {
				et_content.setText(Content);
			}
			// The key read here is "Addr_Id", while the picker's result uses "Addr_ID"; each path
			// reads its own spelling.
			String Addr_ID = intent.getStringExtra("Addr_Id");
			if(Addr_ID ==null || Addr_ID.equals("null") || Addr_ID.equals("")) {
				et_addr_id.setText("");
			}else {
				et_addr_id.setText(Addr_ID);
			}
			String Signature = intent.getStringExtra("Signature");
			System.out.println("模板修改--签名------"+Signature);
			if(Signature ==null || Signature.equals("null") || Signature.equals("")) {
				et_signature.setText("");
			}else {
				et_signature.setText(Signature);
			}
			String Tempstatus = intent.getStringExtra("Tempstatus");
			if(Tempstatus ==null || Tempstatus.equals("null") || Tempstatus.equals("")) {
				et_tempstatus.setText("");
			}else {
				et_tempstatus.setText(Tempstatus);
			}
			String ContentAddr = intent.getStringExtra("ContentAddr");
			if(ContentAddr ==null || ContentAddr.equals("null") || ContentAddr.equals("")) {
				et_contentaddr.setText("");
			}else {
				et_contentaddr.setText(ContentAddr);
			}
		}
	}
	
	/**
	 * A single listener serves the three buttons wired in findView and dispatches on the view id.
	 */
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.ll_back: // 返回
				onBackPressed();
				break;
			case R.id.choose_template:
				Intent intent = new Intent();
				intent.setClass(UpdataTemplateActivity.this, ChooseTemplateActivity.class);
				startActivityForResult(intent, 1);
				break;
			// Saving has two phases. The local update must report success before the server submit
			// starts; on failure nothing is sent and the screen stays open.
			case R.id.updata_save:	
				String mType = et_type.getText().toString();
				String mTempId = et_tempid.getText().toString();
				String mTemplateId = et_templateid.getText().toString();
				String mcontent = et_content.getText().toString();
				String mcontentaddr = et_contentaddr.getText().toString();
				String msignature = et_signature.getText().toString();
				String maddr_id = et_addr_id.getText().toString();
				String mtempstatus = et_tempstatus.getText().toString();
				System.out.println("修改保存到本地库的类型值-------------mType------------------"+mType);
				TemplateOperate templateOperate = new TemplateOperate(UpdataTemplateActivity.this);
				if (mTempId!=null) {
					// The arguments go in this order: number, type, content, address, signature,
					// address id, status. The template ID field is not passed to the local update.
					boolean inPutflag = templateOperate.UpdataTemplateLocal(mTempId, mType, mcontent, mcontentaddr, msignature, maddr_id,mtempstatus);
					if (inPutflag) {
						System.out.println("修改【本地模板】至本地成功！--");
						UpDateTask();
					}else {
						System.out.println("修改【本地模板】失败稍后重试！--");
					}
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	/**  
	* @Title: UpDateTask  
	* @Description: 模板编辑提交
	*/
	private void UpDateTask() {
		// The dialog appears on the UI thread, the request runs in doInBackground off that thread,
		// and onPostExecute returns to the UI thread to read the fields and finish.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}
			@Override
			protected String doInBackground(Void... params) {
				return saveTemplate();
			}

			@Override
			protected void onPostExecute(String jsondata) {
				
				// NETWORK_CONNECT_FAIL means "no response" and 0 "no state in the reply". Only a state of 1
				// counts as success; 0 and any other number fall to the generic failure toast.
				int ret = 0;
				if (jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					// parseEditTemplate returns an empty bundle when the reply is not JSON or has
					// no state. strState is then null, so this reply ends in the generic failure
					// toast.
					Bundle bundle = parseEditTemplate(jsondata);
					String strState = bundle.getString("state");

					if (strState == null) {
						ret = 0;
					} else {
						// The state must be an integer string; "1" gives 1 and the success branch.
						ret = Integer.parseInt(strState);
					}
				}
				switch (ret) {
				// 修改成功
				case 1:
					dismissProgressDialog();
					Util.showToast(UpdataTemplateActivity.this, "模板编辑成功!");	
					//修改本地库状态
					String mTempId = et_tempid.getText().toString();
					TemplateOperate templateOperate = new TemplateOperate(UpdataTemplateActivity.this);
					// A failed status update is only logged, and the result sent back is still
					// RESULT_OK.
					boolean  updatestatus= templateOperate.updateTemplateStatus(mTempId);
			 		if (updatestatus) {
						System.out.println("修改【本地库状态】成功！");
					}else{
						System.out.println("修改【本地库状态】失败！");
					}
					Intent intent = new Intent();
					intent.putExtra("action", "update");
					intent.putExtra("Content", et_content.getText().toString().trim());
					intent.putExtra("ContentAddr", et_contentaddr.getText().toString());
					intent.putExtra("Signature", et_signature.getText().toString());
					// The caller receives action "update" and the edited text;
					// the content is trimmed here, the address and signature are not.
					setResult(RESULT_OK, intent);
					finish();
					break;
				// 请求网络接口失败
				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					Util.showToast(UpdataTemplateActivity.this,"网络连接失败!");
					break;
				default:
					dismissProgressDialog();
					Util.showToast(UpdataTemplateActivity.this,"提交失败!");
					break;
				}
			}
		}.execute();
	}
	
	/**
	 * Runs on the background thread and builds eight SOAP properties in a fixed order: userid,
	 * app_id, template_id, type, content, contentaddr, signature, addr_id. Every value comes from
	 * the current field text.
	 */
	private String saveTemplate() {
		String encryptedUser = "";
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		try {
			// If encryption throws, userid is sent as the empty string.
			encryptedUser = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(encryptedUser);
		proInfoList.add(proInfo);

		// The app_id is Util.uid followed directly by the local template number, so a uid of 5
		// and a number of "12" give "512". initData strips the uid back off "AppId".
		String appid = Util.uid+et_tempid.getText().toString().trim();
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		proInfo1.setValue(appid);
		proInfoList.add(proInfo1);

		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("template_id");
		proInfo2.setValue(et_templateid.getText().toString());
		proInfoList.add(proInfo2);

		
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("type");
		proInfo3.setValue(et_type.getText().toString());
		proInfoList.add(proInfo3);

		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("content");
		String content = "";
		try {
			// Content, address and signature are trimmed and URL-encoded as UTF-8, so a space
			// becomes "+" and each non-ASCII character becomes %XX bytes. template_id and type are
			// sent raw and untrimmed; addr_id is trimmed but not encoded.
			content = URLEncoder.encode(et_content.getText().toString().trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		proInfo4.setValue(content);
		proInfoList.add(proInfo4);

		PropertyInfo proInfo5 = new PropertyInfo();
		proInfo5.setName("contentaddr");
		String contentaddr = "";
		try {
			contentaddr = URLEncoder.encode(et_contentaddr.getText().toString().trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		proInfo5.setValue(contentaddr);
		proInfoList.add(proInfo5);

		PropertyInfo proInfo6 = new PropertyInfo();
		proInfo6.setName("signature");
		String signature = "";
		try {
			signature = URLEncoder.encode(et_signature.getText().toString().trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		proInfo6.setValue(signature);
		proInfoList.add(proInfo6);
		
		PropertyInfo proInfo7 = new PropertyInfo();
		proInfo7.setName("addr_id");
		proInfo7.setValue(et_addr_id.getText().toString().trim());
		proInfoList.add(proInfo7);		
		
		String jsondata = "";
		// In debug mode no request is made, and a fixed reply with state 1 takes the success path.
		if (Util.debug) {
			jsondata = "{'state':1}";
		} else {
			// A null reply reaches onPostExecute and is reported as a connection failure.
			jsondata = ConnectWebservice2.getInStance()
					.connectWYD(Util.second_level_Msg,Util.third_level_Template, Util.editTemplate_url, proInfoList);
			System.out.println("模板编辑至服务端--->"+proInfoList+ "模板编辑jsondata---->" + jsondata);
		}
		
		return jsondata;

	}
	
	/**
	 * org.json accepts the single-quoted form, and getString returns the text of a numeric value,
	 * so {'state':1} yields "1". A missing key throws JSONException, which is caught here and
	 * leaves the bundle empty.
	 */
	private Bundle parseEditTemplate(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jobj = new JSONObject(jsondata);
			String state = jobj.getString("state");
			bundle.putString("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * Must run after setContentView and before initData, which writes into these views.
	 */
	private void findView() {
		
		save = (Button) findViewById(R.id.updata_save);
		titleName = (TextView) findViewById(R.id.title_name);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		titleName.setText("模板编辑");
		//选择模板
		choose_template=(Button) findViewById(R.id.choose_template);
		
		//模板ID、编号
		et_templateid=(EditText) findViewById(R.id.et_templateid);
		et_tempid=(EditText) findViewById(R.id.et_tempid);
		//模板状态
		et_tempstatus=(EditText) findViewById(R.id.et_tempstatus);
		et_type=(EditText) findViewById(R.id.et_type);
		//模板内容
		et_content=(EditText) findViewById(R.id.updata_content);
		//模板地址
		et_contentaddr=(EditText) findViewById(R.id.updata_contentaddr);
		//签名
		et_signature=(EditText) findViewById(R.id.updata_signature);
		//行业案例地址
		et_addr_id=(EditText) findViewById(R.id.et_addrid);
		
		
		choose_template.setOnClickListener(clickListener);
		ll_back.setOnClickListener(clickListener);
		save.setOnClickListener(clickListener);
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// The dialog is built only when none is showing, which keeps a single instance on screen.
		if (progressDialog == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.loading, null);
			progressDialog = new Dialog(this,R.style.dialog);
			progressDialog.setContentView(view);
			// The dialog cannot be cancelled, so the user cannot dismiss it during the request.
			// Each branch of onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * 去除进度条
	 */
	private void dismissProgressDialog() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference lets the next showProgressDialog build a fresh dialog.
			progressDialog = null;
		}
	}
	
	@Override
	public void onResume() {
		// StatService.onResume here and StatService.onPause below are called in pairs around this
		// activity's visible time.
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
