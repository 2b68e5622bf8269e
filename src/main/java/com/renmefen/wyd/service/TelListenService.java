/*
 * Listens to phone call states while the service runs and drives a floating caller card and a call
 * log. On ringing, showCard fills the card from local contact, area and reservation data, and it
 * asks the web service only when the number is not a local contact. On hang-up, callEnded removes
 * the card, stores the call, makes sure a local contact exists, uploads the record and opens the
 * welcome screen. The listener's fields carry one call's number, type and timestamps from ringing
 * or pickup through to hang-up, and lastState tells an answered incoming call from an outgoing
 * one.
 */
package com.renmefen.wyd.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renmefen.wyd.activity.welcome.WelcomeActivity;
import com.renmefen.wyd.db.AreaOperate;
import com.renmefen.wyd.db.RecerveOperate;
import com.renmefen.wyd.db.SyncOperate;
import com.renmefen.wyd.db.TelRecordOperator;
import com.renmefen.wyd.entity.Contacts;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 来电监听服务（登录页启动，退出时停止）：来电时显示号码卡片，挂断后记录通话、上传并新增本地联系人
 */
public class TelListenService extends Service {
	private TelephonyManager tm;
	private SyncOperate syncOperate;
	/**
	 * Starting at idle means an idle report with no call before it does not count as a hang-up.
	 */
	private int lastState = TelephonyManager.CALL_STATE_IDLE;
	private String number, type;// 对方号码，通话类型：1呼入 2呼出 3未接
	private long begin, talk;// 来电（去电）时间，接通时间

	private PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 来电
				number = incomingNumber;
				// A call is marked missed until it is picked up; talk = 0 marks it as not
				// connected.
				type = "3";
				begin = System.currentTimeMillis();
				talk = 0;
				showCard(number);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 接听或去电
				talk = System.currentTimeMillis();
				// Off-hook right after ringing is an answered incoming call; any other off-hook is
				// an outgoing call, whose number and start time come from this event.
				if (lastState == TelephonyManager.CALL_STATE_RINGING) {
					type = "1";
				} else {
					type = "2";
					number = incomingNumber;
					begin = talk;
				}
				break;
			default:// 挂断
				// Idle after ringing or off-hook ends a call, so a missed call is logged as well.
				if (lastState != TelephonyManager.CALL_STATE_IDLE) {
					callEnded();
				}
				break;
			}
			// Updated after the switch so each branch compares against the previous state.
			lastState = state;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		syncOperate = new SyncOperate(this);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Hands the telephony manager to the floating card before any call arrives.
		FloatWindowView.setMana(tm);
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/* 来电显示号码卡片：本地联系人显示本地信息，否则查询服务器 */
	private void showCard(String num) {
		MyWindowManager.createWindow(this);
		// A null result means the number is not a local contact, so no reservation lookup is made.
		Contacts contents = syncOperate.selectContactByTel(num);
		FloatWindowView.updateUILocal(num, new AreaOperate(this).selectAreaByNumber(num), contents,
				contents == null ? null : new RecerveOperate(this).selectRecerveByLinkId(contents.getLink_ID()));
		if (contents == null) {
			searchTelInfoTask(num);
		}
	}

	/* 挂断：移除卡片，记录并上传通话，新增本地联系人，打开欢迎页 */
	private void callEnded() {
		MyWindowManager.removeWindow(this);
		if (number != null && !number.equals("")) {
			// Duration in whole seconds from pickup; a call picked up and hung up 95,400 ms later
			// gives 95, and a missed call gives 0.
			long tel_long = talk == 0 ? 0 : (System.currentTimeMillis() - talk) / 1000;
			// The start time is formatted as a 14-digit local timestamp, such as 20240105143000
			// for 14:30:00.
			Map<String, Object> map = new TelRecordOperator(this).insertTelRecord(Util.uid, type, Util.UserAccount, number,
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(begin)), String.valueOf(tel_long));
			// Runs before the upload so selectContentsDetailByTel has a contact to read the
			// Link_ID from.
			syncOperate.selectinsertContact(Util.uid, Util.UserAccount, number);
			// When the insert returns no map, nothing is uploaded.
			if (map != null) {
				addTelRecordTask(map, syncOperate.selectContentsDetailByTel(number).getLink_ID());
			}
		}
		// Opens the welcome screen after every ended call, even with no number;
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service.
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtra("from", "call");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void searchTelInfoTask(final String num) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
				addProperty(proInfoList, "userid", userid());
				addProperty(proInfoList, "tel", num);
				return ConnectWebservice2.getInStance().connectWYD(Util.second_level_Contacts,
						Util.third_level_Contacts, Util.queryTelFromInfo_url, proInfoList);
			}

			@Override
			protected void onPostExecute(String jsondata) {
				try {
					JSONObject jsonObject = new JSONObject(jsondata);
					// Only state "1" fills the card, from the first element of data, and only
					// while the card is still shown; a reply after hang-up is ignored.
					if (jsonObject.getString("state").equals("1") && MyWindowManager.isWindowShowing()) {
						JSONObject item = jsonObject.getJSONArray("data").getJSONObject(0);
						Bundle bundle = new Bundle();
						for (String key : new String[] { "user_img", "user_name", "last_time", "last_box", "hobby" }) {
							bundle.putString(key, item.getString(key));
						}
						FloatWindowView.updateUI(bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/* 上传通话记录，成功后修改本地Status */
	private void addTelRecordTask(final Map<String, Object> map, final String link_id) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
				addProperty(proInfoList, "userid", userid());
				// The app_id joins the two values as text; for example, Uid "u7" and Tel_ID 42
				// give "u742".
				addProperty(proInfoList, "app_id", map.get("Uid").toString() + map.get("Tel_ID"));
				addProperty(proInfoList, "link_id", link_id);
				addProperty(proInfoList, "type", map.get("Type"));
				addProperty(proInfoList, "tel_from", map.get("Tel_To"));
				addProperty(proInfoList, "tel_to", map.get("Tel_From"));
				addProperty(proInfoList, "tel_time", map.get("Tel_Time"));
				addProperty(proInfoList, "tel_long", map.get("Tel_long"));
				return ConnectWebservice2.getInStance().connectWYD(Util.second_level_TelList,
						Util.third_level_TelList, Util.addTelRecord_url, proInfoList);
			}

			@Override
			protected void onPostExecute(String jsondata) {
				try {
					if (new JSONObject(jsondata).getString("state").equals("1")) {
						// The local status changes only on state "1"; on any other reply or
						// failure it stays as it was.
						new TelRecordOperator(TelListenService.this).updateStatus(map.get("Tel_ID").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Sends the account encrypted with DES; if encryption throws, an empty user id is sent.
	 */
	private static String userid() {
		try {
			return DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Adds one named SOAP parameter, keeping the order of the calls.
	 */
	private static void addProperty(ArrayList<PropertyInfo> proInfoList, String name, Object value) {
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName(name);
		proInfo.setValue(value);
		proInfoList.add(proInfo);
	}
}
