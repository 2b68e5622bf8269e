/*
 * Shows the user's synced contacts as a lettered, searchable list and handles adding, editing,
 * deleting, calling and opening them. onCreateView reads the "bolsync" flag from the
 * "SyncContactsSet" preferences. When the flag is false it shows only an enable panel; when it is
 * true it loads contacts from SyncOperate in an AsyncTask, shows them through ListAdapter, and
 * then fills in last-call and last-SMS data on a plain thread that tells the hd handler to redraw.
 * Child activities started with request codes 1, 2 and 3 pass their results back through the
 * static ContactUpdate fields; onActivityResult reads those fields to insert or reposition a row
 * in mList by the first character of its sort key, then clears the action. Tapping a row asks the
 * server for the contact's link id, uploading the contact first when the server has none, and then
 * opens PhoneDetailActivity.
 */
package com.renmefen.wyd.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.call.PhoneDetailActivity;
import com.renmefen.wyd.activity.contact.AddContactsActivity;
import com.renmefen.wyd.activity.contact.ContactsActivity;
import com.renmefen.wyd.activity.contact.ContactsListView;
import com.renmefen.wyd.activity.contact.DetailContactsActivity;
import com.renmefen.wyd.activity.contact.UpDataContactActivity;
import com.renmefen.wyd.db.ContactOperate;
import com.renmefen.wyd.db.SyncOperate;
import com.renmefen.wyd.entity.ContactUpdate;
import com.renmefen.wyd.entity.Contacts;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * mList is the list that the add, update and delete paths edit in place. Both the initial load
 * task and the background tel/SMS thread replace it, so a reference to it taken earlier may no
 * longer be the current one.
 */
public class ContactFragment extends Fragment {
	
	private static final String TAG = "ContactFragment";

	/**
	 * Keys into each contact row's ContentValues. The first character of the SORT_KEY value
	 * decides both the letter grouping in the list and where an added or edited row is inserted.
	 */
	private static final String SORT_KEY = "sort_key";
	private static final String LINK_ID = "link_id";
	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String LAST_TEL = "last_tel";
	private static final String LAST_SMS = "last_sms";
	private static final String USER_IMG = "userimg";
	
	private EditText keyConditions;//输入查询的字段
	/**
	 * Last trimmed search text. An empty string selects every contact, which is the filter
	 * queryContacts passes.
	 */
	private String etConditions = "";
	/**
	 * Row chosen by the last long press. showOperateDialog and the detail, edit and delete dialog
	 * buttons read it, so it must be set before the dialog opens.
	 */
	private ContentValues reservemap;
	private Button btn_query;
	private LinearLayout layout_progress;
	private LinearLayout layout_prompt;
	private ImageView img_lodfail;
	private ImageView img_nodata;
	private TextView tv_prompt;
	private Button btn_reload;
	private TextView tv_title;
	private TextView tv_add_contact;
	private TextView tv_detele;
	private TextView tv_detail;
	private TextView tv_edit;
	private TextView tv_exit;
	private TextView tv_name;
	private Dialog dialog;
	private LinearLayout ll_layout_qiyong;
	private LinearLayout ll_layoutcontacts;
	private TextView tv_input_contact;
	private Handler handler;
	private OverlayThread overlayThread;
	private ListView personList;
	private ContactsListView letterListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Indexed by row position, not by letter. Only positions where a new letter group starts are
	 * filled; the others stay null. ContactListViewListener reads it with positions taken from
	 * alphaIndexer.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private Dialog progressDialog = null;
	private ImageView btn_add;
	private BaseAdapter adapter;
	private View view;
	private SyncOperate syncOperate;
	private List<ContentValues> mList = new ArrayList<ContentValues>();
	/**
	 * Read only in onCreateView. onActivityResult reads the preference again instead of relying on
	 * this field.
	 */
	boolean bolSync;
	SharedPreferences sp;
	private LinearLayout ll_start_sync;
	/**
	 * Number of the row most recently tapped, long-pressed or opened for editing. The update and
	 * delete paths use it to find the row to remove from mList.
	 */
	private String itemTel;
	private PopupWindow popupWindow;
	/**
	 * True while the add popup is showing. btn_add toggles it, and the popup's back-key and touch
	 * handlers reset it.
	 */
	private boolean popflag = false;
	private TextView tv_retime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// If a view from an earlier call still exists, it is detached from its old parent before a
		// new one is inflated. The reference is cleared only when a parent was found.
		if(view!=null){
			ViewGroup parent = (ViewGroup)view.getParent();	//移除父控件
			if(parent !=null){
				parent.removeView(view);
				view = null;
			}
		}
		try {
			// The stored flag decides which of the two layouts below is set up.
			sp = getActivity().getSharedPreferences("SyncContactsSet", Context.MODE_PRIVATE);
			bolSync =  sp.getBoolean("bolsync", false);
			System.out.println("读取文件中的值==="+bolSync);
			
			
			view = inflater.inflate(R.layout.contactfragment, container,false);
			// The title and the add button belong to the host activity's layout, not to this
			// fragment's view, so they are looked up through getActivity().
			tv_title = (TextView)getActivity().findViewById(R.id.tv_title);
			layout_progress = (LinearLayout) view.findViewById(R.id.layout_progress);
			layout_prompt = (LinearLayout) view.findViewById(R.id.layout_prompt);
			img_lodfail = (ImageView) view.findViewById(R.id.img_lodfail);
			img_nodata = (ImageView) view.findViewById(R.id.img_nodata);
			tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
			btn_reload = (Button) view.findViewById(R.id.btn_reload);
			ll_layout_qiyong = (LinearLayout) view.findViewById(R.id.ll_layout_qiyong);
			ll_layoutcontacts = (LinearLayout) view.findViewById(R.id.ll_layoutcontacts);
			btn_add = (ImageView)getActivity().findViewById(R.id.btn_add);
			keyConditions = (EditText) view.findViewById(R.id.et_inputcontent);
			btn_query = (Button) view.findViewById(R.id.btn_query);
			personList = (ListView) view.findViewById(R.id.list_view);
			letterListView = (ContactsListView) view.findViewById(R.id.MyLetterListView01);
			// Letter-bar touches go to ContactListViewListener, which needs alphaIndexer,
			// sections, handler and overlay. handler and overlay are created only in the synced
			// branch below.
			letterListView.setOnTouchingContactsChangedListener(new ContactListViewListener());
			// Hidden by default and shown only once the synced branch runs.
			btn_add.setVisibility(View.GONE);
			// The popup and the search watcher are created in both branches, so the popup's click
			// targets exist even before syncing is enabled.
			initPopuptWindow();
			initData();
			if (bolSync) {
				tv_title.setText("联系人");	
				btn_add.setVisibility(View.VISIBLE);
				ll_layout_qiyong.setVisibility(View.GONE);
				// Created before the load starts so that letter touches find an empty map rather
				// than null before the first adapter is built.
				alphaIndexer = new HashMap<String, Integer>();
				getPhoneContactsTask();
				System.out.println("启用====不可见---------"+bolSync);
				// handler and overlayThread work together to hide the letter overlay 1.5 seconds
				// after the last touch on the letter bar.
				handler = new Handler();
				overlayThread = new OverlayThread();
				initOverlay();
				btn_add.setOnClickListener(clickListener);
				btn_query.setOnClickListener(clickListener);
			} else {
				// Not synced yet: only the enable panel is wired, and it opens ContactsActivity
				// with request code 1.
				System.out.println("启用====可见---------");
				tv_title.setText("启用通讯录");
				ll_layout_qiyong.setVisibility(View.VISIBLE);
				ll_start_sync = (LinearLayout) view.findViewById(R.id.ll_start_sync);
				ll_start_sync.setOnClickListener(clickListener);
			}
		} catch (Exception e) {
			// Any failure during setup makes the method return null, so the fragment shows no view
			// at all.
			e.printStackTrace();
			return null;
		}
		return view;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Read fresh from the preferences, because the bolSync field is set only in onCreateView.
		boolean blSync =  sp.getBoolean("bolsync", false);
		// Results arrive in the static ContactUpdate fields, not in the Intent. The Intent only
		// has to be non-null, and ContactUpdate.action names the operation the child activity
		// completed.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			if (ContactUpdate.action.equals("Sync")) {
				// Repeats the synced setup from onCreateView, so the list appears without
				// recreating the fragment.
				if (blSync) {
					tv_title.setText("联系人");
					btn_add.setVisibility(View.VISIBLE);
					ll_layout_qiyong.setVisibility(View.GONE);
					alphaIndexer = new HashMap<String, Integer>();
					getPhoneContactsTask();
					handler = new Handler();
					overlayThread = new OverlayThread();
					initOverlay();
					btn_add.setOnClickListener(clickListener);
					btn_query.setOnClickListener(clickListener);
				} else {
					ll_layout_qiyong.setVisibility(View.VISIBLE);
					tv_title.setText("启用通讯录");
					System.out.println("Util.blSynconActivityResult----------false-----"+blSync);
					ll_start_sync = (LinearLayout) view.findViewById(R.id.ll_start_sync);
					ll_start_sync.setOnClickListener(clickListener);
				}
			}
			// Cleared so that a later result, for any request code, cannot act on a stale action.
			ContactUpdate.action ="";
		}
		
		// Request code 2 comes from AddContactsActivity, which the popup's add item starts.
		if (requestCode==2) {//添加
			System.out.println("onActivityResult-----联系人 添加");
			if (resultCode == Activity.RESULT_OK && data != null) {
				System.out.println("【 添加Frag头像数据】Util.blSynconActivityResult-----blSync----------"+blSync);
			
				if (ContactUpdate.action.equals("add")) {
					ContentValues addcv = new ContentValues();
					// ch1 stays 0 for an empty sort key. Because 0 is below any non-empty key's
					// first character, such a row is inserted before the first row that has a
					// non-empty key.
					char ch1 = 0;
					if (!ContactUpdate.Sort_key.equals("")) {
						ch1 = ContactUpdate.Sort_key.charAt(0);
					}
					addcv.put(SORT_KEY, ContactUpdate.Sort_key);
					addcv.put(LINK_ID, ContactUpdate.Link_ID);
					addcv.put(NAME, ContactUpdate.User_Name);
					addcv.put(NUMBER, ContactUpdate.Tel);
					addcv.put(USER_IMG, ContactUpdate.User_Img);
					
					// Inserts before the first row whose first sort character is greater. For
					// example, with key "Li" and rows "An", "Bo", "Zhao", the row goes at index 2,
					// before "Zhao". If no row is greater, it is appended. Rows with the same
					// letter stay ahead of the new one, because only a strict less-than stops the
					// scan.
					if (mList!=null&&mList.size()>0) {
						for (int i = 0; i < mList.size(); i++) {
							String sortkey = mList.get(i).getAsString(SORT_KEY);
							char ch2 = 0;
							if (sortkey!=null&&!sortkey.equals("")) {
								ch2 = sortkey.charAt(0);
							}
							if (ch1 < ch2) {
								mList.add(i, addcv);
								break;
							} else if(i == mList.size()-1){
								mList.add(addcv);
								break;
							}
						}
					} else {
						// The list was empty, so the no-data prompt is hidden and the list is
						// shown again before the first row is added.
						personList.setVisibility(View.VISIBLE);
						layout_prompt.setVisibility(View.GONE);
						mList.add(addcv);
					}
					// A new adapter is built so that alphaIndexer and sections are recomputed for
					// the changed order.
					setAdapter(mList);
				}
				ContactUpdate.action ="";
			}
		}
		
		// Request code 3 is used both by the edit screen and by PhoneDetailActivity. The two lines
		// below undo the progress state that getContactLinkIdTask leaves behind, whatever the
		// result code.
		if (requestCode == 3) {
			personList.setVisibility(View.VISIBLE);
			layout_progress.setVisibility(View.GONE);
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (ContactUpdate.action.equals("update")) {
					ContentValues addcv = new ContentValues();
					// The old row is found by itemTel and its ContentValues is reused, so keys not
					// overwritten below, such as LAST_TEL and LAST_SMS, are kept. If no row
					// matches, a fresh empty ContentValues is filled instead.
					for (int i = 0; i < mList.size(); i++) {
						if(mList.get(i).getAsString(NUMBER).equals(itemTel)){
							addcv = mList.get(i);
							mList.remove(i);
							break;
						}
					}
					char ch1 = 0;
					if (!ContactUpdate.Sort_key.equals("")) {
						ch1 = ContactUpdate.Sort_key.charAt(0);
					}
					System.out.println("ContactUpdate.Sort_key============"+ContactUpdate.Sort_key);
					addcv.put(SORT_KEY, ContactUpdate.Sort_key);
					addcv.put(LINK_ID, ContactUpdate.Link_ID);
					addcv.put(NAME, ContactUpdate.User_Name);
					addcv.put(NUMBER, ContactUpdate.Tel);
					addcv.put(USER_IMG, ContactUpdate.User_Img);
					// Removing the row and reinserting it by the same first-character rule moves
					// it to match a sort key that may have changed.
					if (mList!=null&&mList.size()>0) {
						for (int i = 0; i < mList.size(); i++) {
							String sortkey = mList.get(i).getAsString(SORT_KEY);
							char ch2 = 0;
							if (sortkey!=null&&!sortkey.equals("")) {
								ch2 = sortkey.charAt(0);
							}
							if (ch1 < ch2) {
								mList.add(i, addcv);
								break;
							} else if(i == mList.size()-1){
								mList.add(addcv);
								break;
							}
						}
					} else {
						personList.setVisibility(View.VISIBLE);
						layout_prompt.setVisibility(View.GONE);
						mList.add(addcv);
					}
					setAdapter(mList);
				}
				ContactUpdate.action ="";
			}
		}
		
	}
	
	@Override
	public void onResume() {
		// Reports page visibility to the StatService statistics library; onPause reports the
		// matching end.
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	private void initData() {
		// Each text change reruns selectContacts with the trimmed text and stores a new
		// SyncOperate in syncOperate, which btn_query later reuses. An empty result leaves the
		// current list on screen unchanged.
		keyConditions.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				etConditions = keyConditions.getText().toString().trim();
				syncOperate = new SyncOperate(getActivity());
				List<ContentValues> cacheList = syncOperate.selectContacts(etConditions);
				System.out.println("查到符合条件的联系人List========》"+cacheList);
				if (cacheList != null && cacheList.size() > 0) {
					setAdapter(cacheList);
					getTelAndSmsTask(cacheList);
				}
			}
		});
	}
	
	/**
	 * One listener serves the popup items, the dialog buttons, the search button, the add button
	 * and the enable panel. Its single Intent object is reused across clicks, so extras such as
	 * "Tel" remain on it from earlier launches.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		private Intent intent = new Intent();
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_input_contact:
				intent.setClass(getActivity(), ContactsActivity.class);
				startActivityForResult(intent, 1);
				// popflag is reset before dismissing, so the next btn_add press shows the popup
				// again instead of trying to dismiss it.
				popflag = false;
				popupWindow.dismiss();
				break;
				
			case R.id.tv_add_contact:
				intent.setClass(getActivity(), AddContactsActivity.class);
				startActivityForResult(intent, 2);
				popflag = false;
				popupWindow.dismiss();
				break;
			case R.id.tv_exit:
				dialog.dismiss();
				break;
			// Uses request code 3 so that onActivityResult repositions the edited row.
			case R.id.tv_edit:
				dialog.dismiss();
				intent.setClass(getActivity(), UpDataContactActivity.class);
				String editTel = reservemap.getAsString(NUMBER);
				intent.putExtra("Tel", editTel);
				System.out.println("长摁某行，弹出操作提示：编辑---"+editTel);
				startActivityForResult(intent, 3);
				break;
			case R.id.tv_detail:
				dialog.dismiss();
				String checkTel = reservemap.getAsString(NUMBER);
				intent.putExtra("Tel", checkTel);
				System.out.println("联系人被点击行的tel-------"+checkTel);
				intent.setClass(getActivity(), DetailContactsActivity.class);
				startActivity(intent);
				dialog.dismiss();
				break;
			// Deletes from the local database first; DeteleContactsDB then tells the server only
			// if the local delete succeeded.
			case R.id.tv_detele:
				dialog.dismiss();
				String mTel = reservemap.getAsString(NUMBER);
				System.out.println("长摁某行，弹出操作提示：删除联系人tel---"+mTel);
				String deteleLinkid = reservemap.getAsString(LINK_ID);
				System.out.println("长摁某行，弹出操作提示：删除联系人LINK_ID-------"+deteleLinkid);
				DeteleContactsDB(deteleLinkid);
				break;

			case R.id.btn_query:
				etConditions = keyConditions.getText().toString().trim();
				List<ContentValues> cacheList = syncOperate.selectContacts(etConditions);
				System.out.println("查到符合条件的联系人List========》"+cacheList);
				// Unlike the text watcher, this shows a toast when the query returns null. An
				// empty, non-null list changes nothing.
				if (cacheList != null) {
					if (cacheList.size() > 0) {
						setAdapter(cacheList);
						getTelAndSmsTask(cacheList);
					} 
				}else {
					Util.showToast(getActivity(), "没有查到符合条件的联系人信息");
				}
				break;
		
			case R.id.btn_add:
				// Toggles the popup under the add button.
				if (popflag) {
					popupWindow.dismiss();
				} else {
					popflag = true;
					popupWindow.showAsDropDown(btn_add, 0, 0);
				}
				break;

			// Same destination and request code as the popup's import item, so onActivityResult
			// handles both alike.
			case R.id.ll_start_sync:
				intent.setClass(getActivity(), ContactsActivity.class);
				startActivityForResult(intent, 1);
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the fragment, the UI
	 * thread. queryTelSmsSyncInfo posts "TelSmslist_ok" to it from its background thread so that
	 * the redraw happens on the UI thread.
	 */
	private Handler hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (((String)msg.obj).equals("TelSmslist_ok")) {
				if (mList == null || mList.size() == 0) {
					tv_prompt.setText("当前没有短信记录");
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	};
	
	//联系人-长按-删除
	private void DeteleContactsDB(String mLinkid) {
		// The row is removed from mList by itemTel, which was set on long press, not by link id.
		// The server delete runs in the background, and its outcome is only logged.
		ContactOperate contactOperate = new ContactOperate(getActivity());
		boolean deteleResult = contactOperate.DeleteContactsById(mLinkid);
		if (deteleResult) {
			Util.showToast(getActivity(), "删除联系人成功!");
			DeleteContactTask(mLinkid);
			
			for (int i = 0; i < mList.size(); i++) {
				if(mList.get(i).getAsString(NUMBER).equals(itemTel)){
					mList.remove(i);
					break;
				}
			}
			
			// Switches between the no-data prompt and the list, depending on whether any rows are
			// left.
			layout_progress.setVisibility(View.GONE);
			if (mList == null || mList.size() == 0) {
				layout_prompt.setVisibility(View.VISIBLE);
				img_lodfail.setVisibility(View.GONE);
				img_nodata.setVisibility(View.VISIBLE);
				tv_prompt.setText("当前没有联系人信息");
				System.out.println("【删除】-------当前没有联系人信息-------->"+mList);
				btn_reload.setVisibility(View.GONE);
			} else {
				layout_prompt.setVisibility(View.GONE);
				personList.setVisibility(View.VISIBLE);
				System.out.println("【删除】-------mList联系人信息-------->"+mList);
				setAdapter(mList);
			}
			
		} else {
			Util.showToast(getActivity(), "删除联系人失败!");
		}
	}
	
	//联系人-长按-删除-同步服务端
	private void DeleteContactTask(String linkid) {
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String jsondata = getDeteleContact(params[0]);
				return jsondata;
			}

			@Override
			protected void onPostExecute(String jsondata) {
				// Maps the response to a code. A null body becomes NETWORK_CONNECT_FAIL, a missing
				// state becomes 0, and any other state is parsed as an integer. Every branch
				// dismisses the progress dialog.
				int ret = 0;
				if (jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					Bundle bundle = praseDeteleContact(jsondata);
					String strState = bundle.getString("state");
					if (strState == null) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}
				switch (ret) {
				case 1:
					dismissProgressDialog();
					System.out.println("删除成功!");
					break;

				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					System.out.println("网络连接失败!");
					break;

				case 0:
				default:
					dismissProgressDialog();
					System.out.println("提交失败!");
					break;
				}
			}
		}.execute(linkid);
	}
	
	//联系人-长按-删除-同步-数据解析
	private Bundle praseDeteleContact(String jsondata) {
		// On malformed JSON the bundle comes back empty, so the caller reads a null state and
		// treats it as 0.
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}


	// 联系人-长按-删除-同步请求
	private String getDeteleContact(String linkid) {
		// userid is the DES-encrypted account and stays an empty string if encryption throws.
		// app_id is Util.uid joined with the link id as text; for example, uid 12 and link id
		// "345" give "12345".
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

		String appid = String.valueOf(Util.uid) + linkid;
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		proInfo1.setValue(appid);
		proInfoList.add(proInfo1);

		String jsondata;
		// In debug mode a fixed success body is returned without any network call.
		if (Util.debug) {
			jsondata = "{state:1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Contacts, Util.third_level_Contacts,
					Util.selContacts_url, proInfoList);
		}
		System.out.println("删除联系人--jsondata--->"+jsondata+"-----请求参数------"+proInfoList);
		return jsondata;
	}

	private void getPhoneContactsTask() {
		new AsyncTask<Void, Void, List<ContentValues>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// While loading, the list is hidden and the progress layout is shown;
				// onPostExecute reverses this.
				personList.setVisibility(View.GONE);
				layout_progress.setVisibility(View.VISIBLE);
			}

			@Override
			protected List<ContentValues> doInBackground(Void... params) {
				// Runs off the UI thread and returns null if the fragment has already been
				// detached.
				return queryContacts();
			}

			@Override
			protected void onPostExecute(List<ContentValues> resultList) {
				int n = 0;
				if (resultList != null) {
					n = resultList.size();
				}
				layout_progress.setVisibility(View.GONE);
				// null and empty results both lead to the no-data prompt; mList keeps its previous
				// contents in that case.
				if (resultList == null || resultList.size() == 0) {
					layout_prompt.setVisibility(View.VISIBLE);
					img_lodfail.setVisibility(View.GONE);
					img_nodata.setVisibility(View.VISIBLE);
					tv_prompt.setText("当前没有联系人信息");
					btn_reload.setVisibility(View.GONE);
				} else {
					System.out.println("6=============");
					mList = resultList;
					layout_prompt.setVisibility(View.GONE);
					personList.setVisibility(View.VISIBLE);
					setAdapter(resultList);
					// After the rows are drawn, the last-call and last-SMS data are filled in
					// without blocking the list.
					getTelAndSmsTask(resultList);
				}
			}
		}.execute();
	}
	
	protected void getTelAndSmsTask(final List<ContentValues> list) {
		// A plain thread with no cancellation. Its result reaches the UI only through the hd
		// message.
		new Thread() {

			@Override
			public void run() {
				super.run();
				queryTelSmsSyncInfo(list);
			}
		}.start();
	}
	
	protected List<ContentValues> queryTelSmsSyncInfo(List<ContentValues> list) {
		List<ContentValues> telsmsList = new ArrayList<ContentValues>();
		// The getActivity() checks matter because the fragment can be detached while this thread
		// runs. In that case no message is sent and mList is left unchanged.
		if(getActivity() != null) {
			syncOperate = new SyncOperate(getActivity());
			telsmsList = syncOperate.getTelrecord(list);
		}
		
		if(telsmsList != null) {
			// mList is replaced from this background thread.
			mList = telsmsList;
			if(getActivity() != null) {
				// This adapter is never attached to the list, but its constructor still rebuilds
				// alphaIndexer and sections from telsmsList.
				new ListAdapter(getActivity(), telsmsList);
				Message msg = new Message();
				msg.obj = "TelSmslist_ok";
				hd.sendMessage(msg);
			}
		} 
		return mList;
	}

	private void selectTelReocrd(List<ContentValues> list) {
		if(getActivity() != null) {
			syncOperate = new SyncOperate(getActivity());
			mList = syncOperate.getTelrecord(list);
		} 
		
	}

	private List<ContentValues> queryContacts() {
		List<ContentValues> resultlist = null;
		if(getActivity() != null){
			syncOperate = new SyncOperate(getActivity());
			// An empty filter string selects every contact.
			resultlist = syncOperate.selectContacts("");
		} 
		return resultlist;
	}
	
	private void setAdapter(List<ContentValues> list) {
		// A new adapter is created on every call; nothing is done if the fragment is detached.
		if(getActivity() != null){
			adapter = new ListAdapter(getActivity(), list);
			personList.setAdapter(adapter);	
		}
	}

	/**
	 * The constructor rebuilds the shared letter index. For example, sort keys "an", "bo", "bei",
	 * "xx" with a non-letter first character in the last give letters A, B, B, #. That yields
	 * alphaIndexer {A:0, B:1, #:3} and sections [A, B, null, #].
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContentValues> list;

		public ListAdapter(Context context, List<ContentValues> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;

			alphaIndexer = new HashMap<String, Integer>();
			// Sized to the row count, so a section is found by the row position where its group
			// starts.
			String[] se = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).getAsString(SORT_KEY));
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getAsString(SORT_KEY)) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).getAsString(SORT_KEY));
					// If a letter appears again after a different letter, the later start position
					// replaces the earlier one.
					alphaIndexer.put(name, i);
					se[i] = name;
				}
			}
			sections = se;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// View-holder pattern: the child views are looked up once per inflated row and then
			// reused through the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contactlist_item, null);
				holder = new ViewHolder();
				holder.Link_ID = (TextView) convertView.findViewById(R.id.link_id);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.sork = (TextView) convertView.findViewById(R.id.sork);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.image_view = (ImageView) convertView.findViewById(R.id.image_view);
				holder.lastsms = (TextView) convertView.findViewById(R.id.last_sms);
				holder.lasttel = (TextView) convertView.findViewById(R.id.last_teltime);
				holder.imgcall = (TextView) convertView.findViewById(R.id.tv_call);
				holder.sentsms = (TextView) convertView.findViewById(R.id.tv_sentsms);
				holder.ll_contactsinfo = (LinearLayout) convertView.findViewById(R.id.ll_contactsinfo);
				holder.v_line = convertView.findViewById(R.id.v_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ContentValues cv = list.get(position);
			
			// The photo is stored as bytes under USER_IMG and decoded on every bind; rows without
			// bytes get the default avatar.
			byte[] bytePhoto = cv.getAsByteArray(USER_IMG);
			if (bytePhoto != null && !bytePhoto.equals("null") && !bytePhoto.equals("")) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
                Bitmap picBitmap = Util.getPicFromBytes(bytePhoto, opts);
                holder.image_view.setImageBitmap(picBitmap);
                System.out.println("【getview 绘制联系人头像】");
			} else {
				holder.image_view.setImageResource(R.drawable.default_avatar);
			}
			holder.name.setText(cv.getAsString(NAME));
			holder.number.setText(cv.getAsString(NUMBER));
			holder.Link_ID.setText(cv.getAsString(LINK_ID));
			holder.sork.setText(cv.getAsString(SORT_KEY));
			// The raw value is shown first and then replaced below when it parses.
			holder.lasttel.setText(cv.getAsString(LAST_TEL));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// LAST_TEL is read as a digit string of the form yyyyMMddHHmm. Both dates are parsed
			// from day-only text, so diff is a whole number of days. A same-day value shows
			// "HH:mm", one day earlier shows "昨天 HH:mm", and two or more days show "MM月dd日 HH:mm".
			if((cv.getAsString(LAST_TEL) != null)&&(!cv.getAsString(LAST_TEL).equals(""))) {
				try {
					String tel_time = cv.getAsString(LAST_TEL);
					Date d1 = sdf.parse((sdf.format(new Date())));
					Date d2 = sdf.parse(tel_time.substring(0, 8));
					long diff = d1.getTime() - d2.getTime();
					long days = diff / (1000 * 60 * 60 * 24);
					long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000* 60 * 60);  
					long second = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60); 
				    long minutes = (diff - days * (1000 * 60 * 60 * 24)
				            - hours* (1000 * 60 * 60) - second* (1000 * 60 * 60)) / 1000;  
				    String timetext = (hours != 0 ? (hours + "小时") : "")  
				            + (minutes != 0 ? (minutes + "分") : "") + (second != 0 ? (second + "秒") : "");
					if (days >= 2) {
						holder.lasttel.setText(tel_time.substring(4, 6) + "月" + tel_time.substring(6, 8) + "日 " + tel_time.substring(8, 10) + ":" + tel_time.substring(10, 12) );
					} else if (days >= 1)  {
						holder.lasttel.setText("昨天 " + tel_time.substring(8, 10) + ":" + tel_time.substring(10, 12) );
					} else {
						holder.lasttel.setText(tel_time.substring(8, 10) + ":" + tel_time.substring(10, 12) );
					}
					if(tel_time != null) {
						// Colour by age in days: up to 60 is green, up to 120 is yellow, up to 180
						// is R.color.read, and anything older is gray.
						if(days <= 60) {
							holder.lasttel.setTextColor(getResources().getColor(R.color.green));
						} else if(days <= 120){
							holder.lasttel.setTextColor(getResources().getColor(R.color.yellow));
						} else if(days <= 180){
							holder.lasttel.setTextColor(getResources().getColor(R.color.read));
						} else {
							holder.lasttel.setTextColor(getResources().getColor(R.color.gray));
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				holder.lasttel.setText("");
			}
			
			// Applies the same day-count formatting and colour rules to the last SMS time.
			if((cv.getAsString(LAST_SMS) != null)&&(!cv.getAsString(LAST_SMS).equals(""))) {
				try {
					String tel_time = cv.getAsString(LAST_SMS);
					Date d1 = sdf.parse((sdf.format(new Date())));
					Date d2 = sdf.parse(tel_time.substring(0, 8));
					long diff = d1.getTime() - d2.getTime(); 
					long days = diff / (1000 * 60 * 60 * 24);
					long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000* 60 * 60);  
					long second = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60); 
				    long minutes = (diff - days * (1000 * 60 * 60 * 24)
				            - hours* (1000 * 60 * 60) - second* (1000 * 60 * 60)) / 1000;  
				    String timetext = (hours != 0 ? (hours + "小时") : "")  
				            + (minutes != 0 ? (minutes + "分") : "") + (second != 0 ? (second + "秒") : "");
					if (days >= 2) {
						holder.lastsms.setText(tel_time.substring(4, 6) + "月" + tel_time.substring(6, 8) + "日 " + tel_time.substring(8, 10) + ":" + tel_time.substring(10, 12) );
					} else if (days >= 1)  {
						holder.lastsms.setText("昨天 " + tel_time.substring(8, 10) + ":" + tel_time.substring(10, 12) );
					} else {
						holder.lastsms.setText(tel_time.substring(8, 10) + ":" + tel_time.substring(10, 12) );
					}
					if(tel_time != null) {
						if(days <= 60) {
							holder.lastsms.setTextColor(getResources().getColor(R.color.green));
						} else if(days <= 120){
							holder.lastsms.setTextColor(getResources().getColor(R.color.yellow));
						} else if(days <= 180){
							holder.lastsms.setTextColor(getResources().getColor(R.color.read));
						} else {
							holder.lastsms.setTextColor(getResources().getColor(R.color.gray));
						}
					}
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				holder.lastsms.setText("");
			}
			
			// 当前汉语拼音首字母
			String currentStr = getAlpha(list.get(position).getAsString(SORT_KEY));
			// 上一个汉语拼音首字母，如果不存在为" "
			String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getAsString(SORT_KEY)) : " ";
			// 下一个汉语拼音首字母，如果不存在为" "
			String nextStr = (position + 1) < list.size() ? getAlpha(list.get(position + 1).getAsString(SORT_KEY)) : " ";

			// The letter header appears only on the first row of each letter group.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			
			// The divider is shown only when the next row is in the same group, so the last row of
			// each group has none.
			if (!nextStr.equals(currentStr)) {
				holder.v_line.setVisibility(View.GONE);
			} else {
				holder.v_line.setVisibility(View.VISIBLE);
			}
			
			//长摁操作
			holder.ll_contactsinfo.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The row is stored before the dialog opens, because showOperateDialog and the
					// dialog buttons read reservemap.
					reservemap = cv;
					itemTel = cv.getAsString(NUMBER);
					showOperateDialog();
					// The long press is consumed, so the row's click listener does not also fire
					// when the finger lifts.
					return true;
				}
			});
			
			//编辑操作
			holder.image_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the avatar opens the edit screen directly, using the same request
					// code as the dialog's edit button.
					Intent intent = new Intent();
					itemTel = cv.getAsString(NUMBER);
					intent.putExtra("Tel", itemTel);
					intent.setClass(getActivity(), UpDataContactActivity.class);
					startActivityForResult(intent, 3);
				}
			});
			
			holder.ll_contactsinfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemTel = cv.getAsString(NUMBER);
					final String strTel = cv.getAsString(NUMBER);
					// Rows with no usable number do nothing. Otherwise the server lookup runs with
					// this row's link id and then opens the phone detail screen.
					if (strTel != null && !strTel.equals("null") && !strTel.equals("")) {
						getContactLinkIdTask(cv.getAsString(LINK_ID), strTel);
					}
				}
			});
			
			holder.imgcall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String strTel = cv.getAsString(NUMBER);
					if (strTel != null && !strTel.equals("null") && !strTel.equals("")) {
						// ACTION_CALL dials immediately instead of opening the dialer, which
						// requires the CALL_PHONE permission.
						Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strTel));
						startActivity(phoneIntent);
					}
				}
			});
			
			holder.sentsms.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String tonumber = cv.getAsString(NUMBER);
					Intent intent = new Intent();
					// ACTION_SENDTO with an smsto: URI opens a message composer addressed to the
					// number.
					intent.setAction(Intent.ACTION_SENDTO); 
					intent.setData(Uri.parse("smsto:" + tonumber));
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView sork;
			TextView name;
			TextView number;
			TextView lastsms;
			TextView lasttel;
			TextView Link_ID;
			TextView imgcall;
			TextView sentsms;
			LinearLayout ll_contactsinfo;
			ImageView image_view;
			View v_line;
		}
	}

	private void initOverlay() {
		// The overlay is added straight to the window manager as an application window. It is
		// neither focusable nor touchable, so touches pass through it, and it starts invisible.
		overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.overlay,
				null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Despite its name, this is a Runnable posted to handler, so it runs on the UI thread and only
	 * hides the overlay.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	private TextView overlay;

	private class ContactListViewListener implements
			ContactsListView.OnTouchingContactsChangedListener {

		@Override
		public void onTouchingContactsChanged(String s) {
			// Letters with no group in the current list are ignored. For example, with
			// alphaIndexer {A:0, B:1, #:3}, touching "B" scrolls to row 1 and shows sections[1],
			// which is "B".
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Any pending hide is cancelled first, so repeated touches keep the overlay
				// visible until 1.5 seconds after the last one.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}
	
	/**
	 * Returns the upper-cased first non-space character when it is an ASCII letter, and "#" for
	 * null, blank or any other first character. For example, " wang" gives "W", and a key starting
	 * with a Chinese character gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr;
		if (str == null) {
			sortStr = "#";
		} else if (str.trim().length() == 0) {
			sortStr = "#";
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			// 正则表达式，判断首字母是否是英文字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				sortStr = (c + "").toUpperCase();
			} else {
				sortStr = "#";
			}
		}
		return sortStr;
	}
	
	private void showProgressDialog() {
		// Creates and shows a dialog only when none exists, so repeated calls do not stack
		// dialogs.
		if (progressDialog == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.loading, null);
			progressDialog = new Dialog(getActivity(), R.style.dialog);
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		// Calling this with nothing showing does nothing. Clearing the field lets the next
		// showProgressDialog create a new dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void showOperateDialog() {
		// A fresh dialog is built on every long press; its four buttons are routed to
		// clickListener, which reads reservemap.
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.contacts_dialog, null);
		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		tv_detail = (TextView) contentView.findViewById(R.id.tv_detail);
		tv_edit = (TextView) contentView.findViewById(R.id.tv_edit);
		tv_detele = (TextView) contentView.findViewById(R.id.tv_detele);
		tv_exit = (TextView) contentView.findViewById(R.id.tv_exit);
		String name = reservemap.getAsString(NAME);
		tv_name.setText(name);
		tv_detail.setOnClickListener(clickListener);
		tv_edit.setOnClickListener(clickListener);
		tv_detele.setOnClickListener(clickListener);
		tv_exit.setOnClickListener(clickListener);
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		// Anchored at the bottom and stretched to the full screen width.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialogWindow.setAttributes(p);
		dialog.show();
	}
	
	
	protected void initPopuptWindow() {
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.addcontactpop, null);
		// The popup is 110 by 97 dp, converted to pixels for this screen.
		popupWindow = new PopupWindow(contentView, Util.dip2px(getActivity(),
				110), Util.dip2px(getActivity(), 97));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Focusable so that the popup receives the back key. The key listener below consumes back
		// in every case, closing the popup if it is showing.
		popupWindow.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popflag) {
						popflag = false;
						popupWindow.dismiss();
					}
					result = true;
				}
				return result;
			}
		});
		// Any touch inside the popup dismisses it and resets popflag. Returning false lets the
		// item click listeners still receive the touch.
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
		tv_input_contact = (TextView) contentView.findViewById(R.id.tv_input_contact);
		tv_input_contact.setOnClickListener(clickListener);
		tv_add_contact = (TextView) contentView.findViewById(R.id.tv_add_contact);
		tv_add_contact.setOnClickListener(clickListener); 
	}
	
	// 副窗体-联系人查询
	private void getContactLinkIdTask(final String id, final String tel) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// The list stays hidden until onActivityResult for request code 3 or the failure
				// branch restores it.
				personList.setVisibility(View.GONE);
				layout_progress.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				String jsondata = getContactLinkId(id);
				return jsondata;
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				Bundle bundle = null;
				if (jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					bundle = parseContactLinkId(jsondata);
					// parseContactLinkId returns an empty bundle on bad JSON, so state is null and
					// the failure branch runs.
					String strState = bundle.getString("state");
					if (strState == null) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}
				switch (ret) {
				case 1:
					// If the response has state 1 but no link_id, this extra is null.
					String link_id = bundle.getString("link_id");
					Intent intent = new Intent();
					intent.setClass(getActivity(), PhoneDetailActivity.class);
					intent.putExtra("tel_from", tel);
					intent.putExtra("link_id", link_id);
					// Request code 3 makes onActivityResult show the list again when this screen
					// returns.
					startActivityForResult(intent, 3);
					break;

				default:
					personList.setVisibility(View.VISIBLE);
					layout_progress.setVisibility(View.GONE);
					Util.showToast(getActivity(), "网络连接失败，请稍后再试！");
					break;
				}
			}
		}.execute();
	}
	
	// 副窗体-联系人查询-同步
	private String getContactLinkId(String id) {
		// Performs the whole lookup on the background thread. It asks the server for the link id.
		// If the response has no top-level link_id, it uploads the local contact and, only when
		// the upload's state is "1", repeats the lookup. Otherwise the upload response itself is
		// returned, so the caller sees its state.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//userid
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		proInfo.setValue(userid);
		proInfoList.add(proInfo);

		//id
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		// Uses the same app_id rule as the delete request: Util.uid followed by the contact's id.
		proInfo1.setValue(String.valueOf(Util.uid)+id);
		proInfoList.add(proInfo1);

		String jsondata;
		if (Util.debug) {
			jsondata = "{'data':[{'tel_id':'1','app_id':'','link_id':'1','type':1,'user_name':'张三','tel_from':'13800000001','tel_time':'2分钟前','issend':0,'isclick':0},{'tel_id':'2','app_id':'','link_id':'1','type':2,'user_name':'张三','tel_from':'13800000001','tel_time':'35分钟前','issend':1,'isclick':0},{'tel_id':'3','app_id':'','link_id':'1','type':3,'user_name':'张三','tel_from':'13800000001','tel_time':'12时30分','issend':1,'isclick':1},{'tel_id':'4','app_id':'','link_id':'1','type':1,'user_name':'张三','tel_from':'13800000001','tel_time':'昨天','issend':0,'isclick':0},{'tel_id':'5','app_id':'','link_id':'2','type':1,'user_name':'','tel_from':'13800000002','tel_time':'11月28号','issend':1,'isclick':0}],'state':'1','total':5}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Contacts, Util.third_level_Contacts,
					Util.queryContactsID_url, proInfoList);
		}
		System.out.println("proInfoList========="+proInfoList+"服务器联系人编号jsondata==========" + jsondata);
		//查询 有联系人编号
		if (jsondata != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsondata);
				if (!jsonObject.has("link_id")) {
					//服务端无联系人编号时，先保存联系人到服务端再重新查询
					System.out.println("【id】=@@@@@@@@========="+"$$$$$$$$$======="+"################"+id);
					jsondata = saveContact(id);//id--唯一联系人标识
					System.out.println("【jsondata】=@@@@@@@@========="+"$$$$$$$$$======="+"################"+jsondata);
					if (jsondata != null) {
						JSONObject jsonObjectId = new JSONObject(jsondata);
						// A missing "state" key throws a JSONException here, which is caught
						// below, leaving jsondata as the upload response.
						String state = jsonObjectId.getString("state");
						if (state.equals("1")) {
							System.out.println("【//同步成功id】=@@@@@@@@========="+"$$$$$$$$$======="+"################"+jsondata);
							jsondata = searchContactId(id);//id--唯一联系人标识
						} 
					} 
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsondata;
	}
	
	// 服务端联系人查询验证-同步    
	private String searchContactId(String id) {
		// The same request as the first lookup, with no upload fallback, so it cannot loop.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//userid
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		proInfo.setValue(userid);
		proInfoList.add(proInfo);

		//id
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		proInfo1.setValue(String.valueOf(Util.uid)+id);
		proInfoList.add(proInfo1);

		String jsondata;
		if (Util.debug) {
			jsondata = "{'data':[{'tel_id':'1','app_id':'','link_id':'1','type':1,'user_name':'张三','tel_from':'13800000001','tel_time':'2分钟前','issend':0,'isclick':0},{'tel_id':'2','app_id':'','link_id':'1','type':2,'user_name':'张三','tel_from':'13800000001','tel_time':'35分钟前','issend':1,'isclick':0},{'tel_id':'3','app_id':'','link_id':'1','type':3,'user_name':'张三','tel_from':'13800000001','tel_time':'12时30分','issend':1,'isclick':1},{'tel_id':'4','app_id':'','link_id':'1','type':1,'user_name':'张三','tel_from':'13800000001','tel_time':'昨天','issend':0,'isclick':0},{'tel_id':'5','app_id':'','link_id':'2','type':1,'user_name':'','tel_from':'13800000002','tel_time':'11月28号','issend':1,'isclick':0}],'state':'1','total':5}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Contacts, Util.third_level_Contacts,
					Util.queryContactsID_url, proInfoList);
		}
		System.out.println("proInfoList========="+proInfoList+"服务器联系人编号jsondata==========" + jsondata);
		return jsondata;
	}
	
	// 副窗体-联系人查询-连接服务端保存-同步-true  
	private String saveContact(String id) {
		syncOperate = new SyncOperate(getActivity());
		// Loads the full local record by its id, and every field sent to the server comes from it.
		Contacts mPerson = syncOperate.selectContentsDetail(id);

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
		proInfo1.setName("app_id");
		// app_id here uses the record's own link id, with the same uid prefix as the lookups.
		proInfo1.setValue(String.valueOf(Util.uid) + mPerson.getLink_ID());
		proInfoList.add(proInfo1);
		System.out.println("appid=Util.uid+Link_ID值值Link_ID:================" + mPerson.getLink_ID());
		System.out.println("appid=Util.uid+Link_ID值值Util.uid:================" + Util.uid);
		System.out.println("appid=Util.uid+Link_ID值值appid:================" + Util.uid + mPerson.getLink_ID());

		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("type");
		// type and source are fixed values for every upload from this screen.
		proInfo2.setValue("2");
		proInfoList.add(proInfo2);

		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("source");
		proInfo3.setValue("1");
		proInfoList.add(proInfo3);

		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("tel");
		proInfo4.setValue(mPerson.getTel());
		proInfoList.add(proInfo4);

		PropertyInfo proInfo5 = new PropertyInfo();
		proInfo5.setName("user_name");
		proInfo5.setValue(mPerson.getUser_name());
		proInfoList.add(proInfo5);

		PropertyInfo proInfo6 = new PropertyInfo();
		proInfo6.setName("sort_key");
		String sortkey = mPerson.getSort_key();
		System.out.println("联系人SORTKEY" + sortkey);
		if (sortkey != null && !sortkey.equals("")) {
			System.out.println("不为空不为空不为空不为空不为空不为空不为空不为空不为空不为空");
			// Sort keys longer than 80 characters are cut to their first 80; for example, a
			// 100-character key sends characters 0 to 79.
			if (sortkey.length()>80) {
				sortkey = sortkey.substring(0, 80);
				System.out.println("sortkey===" + sortkey + "=========" + sortkey.length());
			}
		}
		proInfo6.setValue(sortkey);
		proInfoList.add(proInfo6);

		PropertyInfo proInfo7 = new PropertyInfo();
		proInfo7.setName("sex");
		proInfo7.setValue(mPerson.getSex());
		proInfoList.add(proInfo7);

		String strBuffer = mPerson.getUser_img();
		String imgname = "";
		// An image file name is generated only when image data exists. The data itself is sent as
		// a string under base64bytestring.
		if (strBuffer != null && !strBuffer.equals("")) {
			imgname = Util.Img_dateString() + ".jpg";
		}
		PropertyInfo proInfo8 = new PropertyInfo();
		proInfo8.setName("user_img");
		proInfo8.setValue(imgname);
		proInfoList.add(proInfo8);

		PropertyInfo proInfo9 = new PropertyInfo();
		proInfo9.setName("base64bytestring");
		proInfo9.setValue(strBuffer);
		proInfoList.add(proInfo9);

		PropertyInfo proInfo10 = new PropertyInfo();
		proInfo10.setName("ownership");
		proInfo10.setValue(mPerson.getOwnership());
		proInfoList.add(proInfo10);

		PropertyInfo proInfo11 = new PropertyInfo();
		proInfo11.setName("company");
		proInfo11.setValue(mPerson.getCompany());
		proInfoList.add(proInfo11);

		PropertyInfo proInfo12 = new PropertyInfo();
		proInfo12.setName("birthday");
		proInfo12.setValue(mPerson.getBirthday());
		proInfoList.add(proInfo12);

		PropertyInfo proInfo13 = new PropertyInfo();
		proInfo13.setName("hobby");
		proInfo13.setValue(mPerson.getHobby());
		proInfoList.add(proInfo13);

		PropertyInfo proInfo14 = new PropertyInfo();
		proInfo14.setName("car_no");
		proInfo14.setValue(mPerson.getCar_no());
		proInfoList.add(proInfo14);

		PropertyInfo proInfo15 = new PropertyInfo();
		proInfo15.setName("wechat_no");
		proInfo15.setValue(mPerson.getWechat_no());
		proInfoList.add(proInfo15);

		PropertyInfo proInfo16 = new PropertyInfo();
		proInfo16.setName("public_no");
		proInfo16.setValue(mPerson.getPublic_no());
		proInfoList.add(proInfo16);

		PropertyInfo proInfo17 = new PropertyInfo();
		proInfo17.setName("remark");
		proInfo17.setValue(mPerson.getRemark());
		proInfoList.add(proInfo17);
		String jsondata;
		if (Util.debug) {
			jsondata = "{state:1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Contacts, Util.third_level_Contacts,
					Util.addContacts_url, proInfoList);
		}
		System.out.println("【方法名添加联系人到服务端】" + "jsondata===" + jsondata +"proInfoList" + "===" + proInfoList);
		if (jsondata != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsondata);
				String state = jsonObject.getString("state");
				// Only a "1" state marks the local record as synced, and the record is matched by
				// its phone number.
				if (state != null && state.equals("1")) {
					String successTel = mPerson.getTel();
					UpDataDBStatus(successTel);
					System.out.println("联系人同步成功!" + "----服务端" +"!");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsondata;
	}
	
private void UpDataDBStatus(String mtel) {
	// Changes the local record's status by phone number through ContactOperate.
	ContactOperate contactOperate = new ContactOperate(getActivity());
	contactOperate.updateStatus(mtel);
	System.out.println("修改本地库status值以改变");
}
	
	/** 解析返回的值 */
	private Bundle parseContactLinkId(String data) {
		// Extracts state and, when present, link_id. For example, {"state":"1","link_id":"7"}
		// gives state "1" and link_id "7". On any JSON error the bundle is cleared, so no partial
		// state is returned.
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			if (jsonObject.has("link_id")) {
				String link_id = jsonObject.getString("link_id");
				bundle.putString("link_id", link_id);
			}
		} catch (JSONException e) {
			bundle.clear();
			e.printStackTrace();
		}
		return bundle;
	}
}
