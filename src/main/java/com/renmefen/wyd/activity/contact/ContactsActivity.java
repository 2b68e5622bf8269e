/*
 * Lets the user tick contacts from the device address book and import the ticked ones. onCreate
 * reads phone-number rows into mPersonList, dropping repeated numbers. MyListAdapter shows them
 * with checkboxes, and selection is tracked three ways: the adapter's position-to-Boolean map,
 * mCheckedPersonList and the checkNum counter. The import button shows a progress dialog and
 * starts a thread that inserts the checked contacts through SyncOperate, records sync flags in
 * shared preferences and then posts every not-yet-synced local record to the web service. That
 * thread reports back only through the Handler hd, which runs on the UI thread.
 */
package com.renmefen.wyd.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.db.AreaOperate;
import com.renmefen.wyd.db.ContactOperate;
import com.renmefen.wyd.db.SyncOperate;
import com.renmefen.wyd.entity.ContactUpdate;
import com.renmefen.wyd.entity.Contacts;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.serialization.PropertyInfo;

/**
 * List screen whose rows are contacts; all selection and import state lives in fields shared by
 * the adapter, the click listener and the import thread.
 */
public class ContactsActivity extends ListActivity {

	// Column indexes into PHONES_PROJECTION
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	/**
	 * Index 4 reads sort_key_alt and index 5 reads sort_key; the seventh projected column,
	 * last_time_contacted, has no index constant and is never read.
	 */
	private static final int SORT_KEY_ALTERNATIVE = 4;
	private static final int SORT_KEY_PRIMARY = 5;
	/**
	 * The order of these names must match the index constants above, because the cursor is read by
	 * column position; "data1" is the phone-number column of the contacts data table.
	 */
	private static final String[] PHONES_PROJECTION = { "display_name", "data1", "photo_id", "contact_id",
			"sort_key_alt", "sort_key", "last_time_contacted" };

	Context mContext = null;
	private TextView tv_show;
	private TextView tv_add;
	private TextView tv_updata;
	private TextView tv_delete;
	private LinearLayout ll_delete;
	private LinearLayout ll_updata;
	private View popView;

	private LinearLayout ll_choose_all;
	private ImageView img_choose_all;
	private Button choose_all;
	/**
	 * Number of ticked rows shown in tv_show; checkbox clicks move it by one and the select-all
	 * toggle resets it.
	 */
	private int checkNum;
	private int itemPosition;
	private LinearLayout ll_back;
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	private ArrayList<Bitmap> mContactsPhonto = new ArrayList<Bitmap>();
	/**
	 * Device contacts with distinct numbers in sort_key order; a contact's position here is its
	 * key in the adapter's selection map.
	 */
	private ArrayList<Contacts> mPersonList = new ArrayList<Contacts>();
	/**
	 * Numbers already added to mPersonList, checked so that each number appears only once.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Contacts handed to the import thread when the import button is pressed.
	 */
	private ArrayList<Contacts> mCheckedPersonList = new ArrayList<Contacts>();
	private ArrayList<Contacts> mNOSyncPersonList = new ArrayList<Contacts>();
	private Dialog progressDialog = null;
	public boolean blChooseAll = false;
	private boolean blSyncWebSuccess = false;

	private Button btn_inputphone;
	ListView mListView = null;
	MyListAdapter myAdapter = null;
	private TextView title_name;
	private Dialog dialog;
	private String strLinkid;
	/**
	 * Set to true whenever a sync response carries a "data" array.
	 */
	private boolean blPraseSuccessHaveResult = false;
	SyncOperate syncOperate;

	/**
	 * Whether select-all is currently on; the toggle reads it to decide which way to flip.
	 */
	private boolean chooseall = false;
	/**
	 * "SyncContactsSet" preferences, written by the import thread after a successful local insert.
	 */
	SharedPreferences sp;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosepeople);
		syncOperate = new SyncOperate(this);
		sp = getSharedPreferences("SyncContactsSet", Context.MODE_PRIVATE);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_show = (TextView) findViewById(R.id.tv_checked_number);


		btn_inputphone = (Button) findViewById(R.id.btn_inputphone);
		img_choose_all = (ImageView) findViewById(R.id.img_choose_all);
		choose_all = (Button) findViewById(R.id.choose_all);
		ll_choose_all = (LinearLayout) findViewById(R.id.ll_choose_all);
		title_name = (TextView) findViewById(R.id.title_name);

		title_name.setText("联系人导入");
		btn_inputphone.setOnClickListener(clickListener);
		choose_all.setOnClickListener(clickListener);
		ll_choose_all.setOnClickListener(clickListener);

		ll_back.setOnClickListener(clickListener);

		img_choose_all.setImageResource(R.drawable.no_select);
		mContext = ContactsActivity.this;
		mListView = getListView();
		// Contacts must be loaded before the adapter is built, because the adapter's constructor
		// creates one selection entry per contact; rows added later would have no entry.
		getPhoneContacts();
		myAdapter = new MyListAdapter(mPersonList);
		setListAdapter(myAdapter);
	}

	/**
	 * Forwards straight to SyncContactTask, passing the live mCheckedPersonList, not a copy.
	 */
	private void InPutLocalDB(ArrayList<Contacts> mPersonList) {

		SyncContactTask(mPersonList);
	}

	/**
	 * Builds a new centred dialog on each call and keeps it in dialog, which hd dismisses when the
	 * import ends.
	 */
	protected void showpBarDialog() {

		LayoutInflater inflater = LayoutInflater.from(ContactsActivity.this);

		View dialogView = inflater.inflate(R.layout.pbar, null);
		dialog = new Dialog(ContactsActivity.this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();

	}

	/**
	 * Runs on a plain thread so the database and network work stays off the UI thread; views are
	 * touched only by hd after message 1 (success) or 2 (failure).
	 */
	private void SyncContactTask(final ArrayList<Contacts> mPersonList) {

		new Thread() {
			public void run() {

				super.run();
				boolean inPutflag = syncOperate.insertContents(mPersonList);
				if (inPutflag) {
					SharedPreferences.Editor editor = sp.edit();

					// The sync flags go both into static Util fields and into preferences under
					// "bolsync" and "valueSync"; commit() writes them synchronously before the
					// success message is sent.
					Util.blSync = true;
					Util.ValueSync = "2";
					editor.putBoolean("bolsync", true);
					editor.putString("valueSync", Util.ValueSync);
					editor.commit();

					Intent intent = new Intent();
					ContactUpdate.action = "Sync";
					// The caller learns of the import through RESULT_OK and the static
					// ContactUpdate.action value; the intent carries no extras.
					ContactsActivity.this.setResult(Activity.RESULT_OK, intent);
					Message msg = new Message();
					msg.what = 1;
					// Success is posted before saveSyncInfo runs, so hd may finish the activity
					// while the uploads are still running on this thread.
					hd.sendMessage(msg);
					saveSyncInfo();
				} else {
					Message msg = new Message();
					msg.what = 2;
					hd.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Sends one request per local contact returned by selectContactsByStatus, one after another. A
	 * failed or unparsable response only skips that contact. The method always returns null.
	 */
	private String saveSyncInfo() {

		// This local list shadows the field of the same name, so the field is left untouched.
		ArrayList<Contacts> mNOSyncPersonList = syncOperate.selectContactsByStatus();
		if (mNOSyncPersonList != null && mNOSyncPersonList.size() != 0) {
			for (int i = 0; i < mNOSyncPersonList.size(); i++) {
				Contacts mPerson = new Contacts();
				mPerson = mNOSyncPersonList.get(i);
				ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();

				PropertyInfo proInfo = new PropertyInfo();
				proInfo.setName("userid");
				String str = "";
				try {
					// userid is the DES-encrypted account; if encryption throws, an empty string
					// is sent instead.
					str = DES.encryptDES(Util.UserAccount);
				} catch (Exception e) {
					e.printStackTrace();
				}
				proInfo.setValue(str);
				proInfoList.add(proInfo);

				PropertyInfo proInfo1 = new PropertyInfo();
				proInfo1.setName("app_id");
				// app_id is Util.uid followed by the contact's Link_ID as text; for example, uid
				// "abc" and Link_ID "17" give "abc17".
				proInfo1.setValue(Util.uid + mPerson.getLink_ID());
				proInfoList.add(proInfo1);

				System.out.println(" App端ID（唯一码+客户端联系人id）" + "Link_ID======"
						+ mPerson.getLink_ID());
				System.out.println(" App端ID（唯一码+客户端联系人id）" + "uid==========" + Util.uid);
				System.out.println(" App端ID（唯一码+客户端联系人id）" + "app_id======="
						+ Util.uid + mPerson.getLink_ID());

				PropertyInfo proInfo2 = new PropertyInfo();
				proInfo2.setName("type");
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
				// Sort keys longer than 80 characters are cut to their first 80; for example, a
				// 95-character key sends characters 0 to 79. A null key is sent as null.
				if (sortkey != null && sortkey.length() > 80) {
					sortkey = sortkey.substring(0, 80);
				}
				proInfo6.setValue(sortkey);
				proInfoList.add(proInfo6);

				PropertyInfo proInfo7 = new PropertyInfo();
				proInfo7.setName("sex");
				proInfo7.setValue(mPerson.getSex());
				proInfoList.add(proInfo7);

				String strBuffer = mPerson.getUser_img();
				String imgname = "";
				// An image file name is made only when Base64 image data exists; otherwise
				// user_img is empty and base64bytestring carries the empty or null value as it
				// stands.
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
				// In debug mode no request is made and the response is fixed at {state:1}, so
				// every contact is marked as synced.
				if (Util.debug == true) {
					jsondata = "{state:1}";
				} else {
					jsondata = ConnectWebservice2.getInStance().connectWYD(
							Util.second_level_Contacts,
							Util.third_level_Contacts, Util.addContacts_url,
							proInfoList);
				}

				System.out.println("同步联系人至服务器端--jsondata--->" + jsondata
						+ "-----请求参数------" + proInfoList);
				if (jsondata != null) {

					try {
						JSONObject jsonObject = new JSONObject(jsondata);
						String state = jsonObject.getString("state");
						// State "1" marks this contact as synced locally; any other state leaves
						// it for a later run. A missing "state" key throws JSONException, which
						// skips the data handling below.
						if (state != null && state.equals("1")) {
							String successTel = mPerson.getTel();
							UpDataDBStatus(successTel);
							System.out.println("联系人同步成功!----服务端!");
						}
						// Only the first element of the "data" array is read, and its four fields
						// are stored as one row of the local area table.
						if (jsonObject.has("data")) {

							blPraseSuccessHaveResult = true;
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							JSONObject dataObject = jsonArray.getJSONObject(0);
							String strOwnerShip_Name = dataObject
									.getString("OwnerShip_Name");
							String strStartnum = dataObject
									.getString("Startnum");
							String strEndnum = dataObject.getString("Endnum");
							String strProvince_name = dataObject
									.getString("Province_name");
							ResultInsertArea(strOwnerShip_Name, strStartnum,
									strEndnum, strProvince_name);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}
		return null;
	}

	/**
	 * Creates a new AreaOperate for each call and inserts one row.
	 */
	private void ResultInsertArea(String strName, String strStartNum,
			String strEndnum, String strProvince_name) {
		AreaOperate areaOperate = new AreaOperate(ContactsActivity.this);
		areaOperate.insertArea(strName, strStartNum, strEndnum, strProvince_name);
		System.out.println("【归属地】插入本地归属地表成功！！！！");
	}

	/**
	 * The local row to mark is found by phone number, not by Link_ID.
	 */
	private void UpDataDBStatus(String mtel) {

		ContactOperate contactOperate = new ContactOperate(ContactsActivity.this);
		contactOperate.updateStatus(mtel);
		System.out.println("修改本地库status值以改变");
	}

	/**
	 * Reads every phone-number row, so a contact with two numbers gives two entries; rows come
	 * sorted by sort_key with localized collation, and rows without a number are skipped.
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();

		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null,
				"sort_key COLLATE LOCALIZED asc");
		Contacts person = null;
		if (phoneCursor != null) {
			int count = phoneCursor.getCount();
			while (phoneCursor.moveToNext()) {
				person = new Contacts();
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				String contactName;
				Long photoid;
				Long contactid;
				String contactName_sort_key;
				String contactpin_sort_key;
				contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				contactName_sort_key = phoneCursor
						.getString(SORT_KEY_ALTERNATIVE);
				contactpin_sort_key = phoneCursor.getString(SORT_KEY_PRIMARY);
				byte[] byteUserImg = null;
				// A positive photo_id means the contact has a photo; it is read through the
				// contact's photo stream, addressed by contact_id.
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					Bitmap bitmap = BitmapFactory.decodeStream(input);
					try {
						byteUserImg = Util.getBytesFromBitmap(bitmap);
						if (input != null)
							input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				person.setUser_name(contactName);
				// A leading "+86" is removed; for example, "+8613800000000" becomes "13800000000".
				// Spaces, dashes and other prefixes are kept.
				if (phoneNumber.startsWith("+86")) {
					phoneNumber = phoneNumber.substring(3);
				}
				person.setTel(phoneNumber);
				if (byteUserImg != null) {

					 // The photo is kept as Base64 text; contacts without a photo get an empty
					 // string.
					 person.setUser_img(Base64.encode(byteUserImg));
					
				} else {
					person.setUser_img("");
				}
				// The stored sort key is sort_key_alt; the primary key read into
				// contactpin_sort_key is not stored.
				person.setSort_key(contactName_sort_key);

				// Duplicates are checked after the prefix is removed, so "+86138…" and "138…"
				// count as one number, and the earlier row in sort order wins.
				if (!list.contains(phoneNumber)) {
					list.add(phoneNumber);
					mPersonList.add(person);
				}

			}

			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
	}

	private void getSIMContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);


				mContactsName.add(contactName);
				mContactsNumber.add(phoneNumber);
			}

			phoneCursor.close();
		}
	}


	/**
	 * Keeps each row's ticked state in isSelected, keyed by position, outside the views, so
	 * recycled rows show the right state.
	 */
	class MyListAdapter extends BaseAdapter {

		HashMap<Integer, View> map = new HashMap<Integer, View>();
		List<Contacts> listPerson = new ArrayList<Contacts>();
		private HashMap<Integer, Boolean> isSelected;

		public MyListAdapter(List<Contacts> list) {
			this.listPerson = list;
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		/**
		 * Creates one false entry per position, sized from mPersonList; in onCreate that is the
		 * same list object as listPerson.
		 */
		public void initDate() {
			for (int i = 0; i < mPersonList.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		@Override
		public int getCount() {
			return listPerson.size();
		}

		@Override
		public Object getItem(int position) {
			return listPerson.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder localViewHolder;
			LayoutInflater inflater = LayoutInflater.from(ContactsActivity.this);
			final int mPosition = position;
			// A fresh row is inflated and its child views are cached in a ViewHolder tag; the map
			// stores the position with a null view.
			if (convertView == null) {
				Log.e("MainActivity", "position1 = " + position);
				map.put(position, convertView);
				localViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.contactslist, null);
				localViewHolder.tel = (TextView) convertView
						.findViewById(R.id.color_text);
				localViewHolder.name = (TextView) convertView
						.findViewById(R.id.color_title);
				localViewHolder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.contactitem_select_cb);

				convertView.setTag(localViewHolder);

			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}


			// Row data comes from mPersonList rather than listPerson.
			final Contacts nPerson = mPersonList.get(position);
			String mapname = nPerson.getUser_name();
			// The literal text "null" is shown as empty, like a real null.
			if (mapname != null && !mapname.equals("null") && !mapname.equals("")) {
				localViewHolder.name.setText(mapname);
			} else {
				localViewHolder.name.setText("");
			}

			String mapnumber = nPerson.getTel();
			if (mapnumber != null && !mapnumber.equals("null") && !mapnumber.equals("")) {
				localViewHolder.tel.setText(mapnumber);
			} else {
				localViewHolder.tel.setText("");
			}

			// The state is restored from the map because a recycled view still holds the previous
			// row's check state; get(position) is unboxed, so every position needs an entry.
			localViewHolder.mCheckBox.setChecked(getIsSelected().get(position));

			// A new listener is set on every bind so it captures this row's position. An
			// OnClickListener fires only on user taps, not on the setChecked call above.
			localViewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					cb.isChecked();
					// The tap has already toggled the box, so its new state is copied into the
					// map, the counter moves by one and the contact is added to or removed from
					// mCheckedPersonList.
					myAdapter.getIsSelected().put(mPosition, cb.isChecked());
					Contacts nPerson = mPersonList.get(mPosition);
					if (cb.isChecked()) {

						checkNum++;
						tv_show.setText("已选中" + checkNum + "项");
						mCheckedPersonList.add(nPerson);
					} else {

						checkNum--;
						tv_show.setText("已选中" + checkNum + "项");
						mCheckedPersonList.remove(nPerson);
					}

				}
			});

			return convertView;


		}

		class ViewHolder {
			TextView tel;
			TextView name;
			CheckBox mCheckBox;

		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		/**
		 * Assigns to the adapter held in myAdapter, not necessarily to this instance.
		 */
		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			myAdapter.isSelected = isSelected;
		}

	}

	/**
	 * Handles back, both select-all views and the import button, dispatching on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ll_back:
				ContactsActivity.this.onBackPressed();

				break;
			case R.id.ll_choose_all:
			case R.id.choose_all:

				// Turning select-all off decrements once per ticked row; for example, 5 ticked
				// rows take checkNum from 5 to 0. The checked list is then cleared.
				if (chooseall) {
					for (int i = 0; i < mPersonList.size(); i++) {

						if (myAdapter.getIsSelected().get(i)) {
							myAdapter.getIsSelected().put(i, false);
							checkNum--;
						}
					}
					choose_all.setTextColor(0xff939393);
					img_choose_all.setImageResource(R.drawable.no_select);
					myAdapter.notifyDataSetChanged();
					tv_show.setText("已选中" + checkNum + "项");
					blChooseAll = false;
					chooseall = false;
					mCheckedPersonList.clear();

				} else {

					// The checked list is rebuilt from scratch so that rows ticked one by one are
					// not added twice; with 12 contacts, checkNum becomes 12.
					mCheckedPersonList.clear();
					for (int i = 0; i < mPersonList.size(); i++) {

						myAdapter.getIsSelected().put(i, true);
						mCheckedPersonList.add(mPersonList.get(i));

					}
					checkNum = mPersonList.size();
					choose_all.setTextColor(0xffff5a3a);
					img_choose_all.setImageResource(R.drawable.select);
					myAdapter.notifyDataSetChanged();
					tv_show.setText("已选中" + checkNum + "项");
					blChooseAll = true;
					chooseall = true;
				}
				break;

			// Imports whatever is in mCheckedPersonList at the moment of the tap.
			case R.id.btn_inputphone:
				btn_inputphone.setTextColor(0xff939393);

				showpBarDialog();

				InPutLocalDB(mCheckedPersonList);

				break;


			default:
				break;
			}
		}
	};
	/**
	 * Created on the UI thread, so handleMessage runs there. Message 1 shows a toast, dismisses
	 * the dialog and finishes with the result already set; message 2 shows a toast and keeps the
	 * screen open.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				Util.showToast(ContactsActivity.this, "同步至本地成功!");
				if (dialog != null)
					dialog.dismiss();
				finish();
				break;

			case 2:

				Util.showToast(ContactsActivity.this, "同步至本地失败,稍后重试!");
				if (dialog != null)
					dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Deletes the local row for the contact at itemPosition by its Link_ID, then builds the remote
	 * delete task only if that succeeded.
	 */
	private void DeleteOperate() {

		Contacts mContacts = new Contacts();
		mContacts = mPersonList.get(itemPosition);
		String strLinkid = mContacts.getLink_ID();
		ContactOperate contactOperate = new ContactOperate(ContactsActivity.this);
		boolean blDtleteValue = contactOperate.DeleteContactsById(strLinkid);

		if (blDtleteValue) {
			Toast.makeText(ContactsActivity.this, "行删除=【本地库】模板操作成功", Toast.LENGTH_SHORT)
					.show();

			DeleteContactsTask();

		} else {
			Toast.makeText(ContactsActivity.this, "行删除=【本地库】模板操作失败", Toast.LENGTH_SHORT)
					.show();
		}

	}


	/**
	 * The local delete uses strLinkid as it stands; only after that is strLinkid read from the
	 * item at itemPosition, and the edit screen is opened with that contact's number.
	 */
	private void EditOperate() {
		ContactOperate contactOperate = new ContactOperate(ContactsActivity.this);
		boolean blUpdataValue = contactOperate.DeleteContactsById(strLinkid);
		if (blUpdataValue) {
			Toast.makeText(ContactsActivity.this, "行=【编辑本地库】模板操作成功",
					Toast.LENGTH_SHORT).show();
			Contacts mContacts = new Contacts();
			mContacts = mPersonList.get(itemPosition);
			strLinkid = mContacts.getLink_ID();

			Intent intent = new Intent();
			intent.putExtra("tel", mContacts.getTel());

			intent.setClass(ContactsActivity.this, UpDataContactActivity.class);

			startActivity(intent);
			Toast.makeText(ContactsActivity.this, "行编辑操作", Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(ContactsActivity.this, "行=【编辑本地库】模板操作失败",
					Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Builds a task that shows the progress dialog, runs ContactsDelete in the background and
	 * turns the response into a toast on the UI thread.
	 */
	private void DeleteContactsTask() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected String doInBackground(Void... params) {

				return ContactsDelete();
			}

			@Override
			protected void onPostExecute(String jsondata) {
				// A null response maps to NETWORK_CONNECT_FAIL, a missing state maps to 0 and any
				// other state is parsed as an int; for example, "1" means success. Every branch
				// dismisses the dialog.
				int ret;
				if (jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					Bundle bd = praseContactsDelete(jsondata);
					String strState = bd.getString("state");
					if (strState == null) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}
				switch (ret) {
				case 0: {
					dismissProgressDialog();
					Util.showToast(ContactsActivity.this, "联系人失败！");
					break;
				}
				case 1: {
					dismissProgressDialog();
					Util.showToast(ContactsActivity.this, "联系人删除成功！");
					break;
				}
				case Const.NETWORK_CONNECT_FAIL: {
					dismissProgressDialog();
					Util.showToast(ContactsActivity.this, "网络连接失败！");
					break;
				}
				default: {
					dismissProgressDialog();
					Util.showToast(ContactsActivity.this, "联系人失败！");
					break;
				}
				}
			}
		};

	}

	/**
	 * Returns a bundle with no "state" key when the JSON is invalid or lacks the key, which the
	 * caller then treats as 0.
	 */
	private Bundle praseContactsDelete(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject1 = new JSONObject(jsondata);
			String state = jsonObject1.getString("state");
			bundle.putString("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Sends the encrypted account and App_ID set to strLinkid; in debug mode it returns a fixed
	 * state of 1 without a request.
	 */
	private String ContactsDelete() {
		String jsondata;
		String str = "";

		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();

		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");

		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		proInfo.setValue(str);
		proInfoList.add(proInfo);

		PropertyInfo proInfo1 = new PropertyInfo();

		proInfo1.setName("App_ID");

		proInfo1.setValue(strLinkid);
		proInfoList.add(proInfo1);

		if (Util.debug == true) {
			jsondata = "{'state':1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Contacts, Util.third_level_Contacts,
					Util.selContacts_url, proInfoList);
			System.out.println("行长摁删除联系人--->" + proInfoList + "--jsondata---->"
					+ jsondata + "====模板id=======>" + strLinkid);
		}

		return jsondata;
	}

	/**
	 * Creates a dialog only when none is showing, so repeated calls do not stack; the dialog
	 * cannot be cancelled by the user.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View mPop = mInflater.inflate(R.layout.loading, null);
			progressDialog = new Dialog(this, R.style.dialog);
			progressDialog.setContentView(mPop);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Clearing the field lets the next showProgressDialog build a fresh dialog.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Dismissing before super.onDestroy keeps the dialog from outliving its activity window.
	 */
	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Paired with onPause so that StatService sees where each visit starts and ends.
	 */
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
