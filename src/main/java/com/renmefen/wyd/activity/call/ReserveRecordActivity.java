/*
 * Lists one contact's reservation records from the local store and lets the user mark arrival,
 * flip a record's show flag, edit its time, box and remark, or delete it. Each change goes to the
 * local store first through recerveOperate; only when that succeeds is the list reloaded by
 * initData and an AsyncTask started that posts the same change to the web service. For arrival,
 * show and edit changes, a state-1 reply then calls updateStatus on the local row. The ifmanage
 * flag, flipped by the title-bar label, switches between normal mode (arrival toggle, edit and
 * delete popups) and manage mode (show flags and the all-show/all-hide footer). Popups share one
 * dialog field, and the edit popup fills its box spinner from a query that returns after the popup
 * is already open.
 */
package com.renmefen.wyd.activity.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.db.RecerveOperate;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Screen state lives in fields shared by click handlers, popups and async callbacks; all of it is
 * touched on the main thread except the doInBackground bodies, which only read fields to build
 * requests.
 */
public class ReserveRecordActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_back;
	private ImageView imageview_back;
	private TextView title_name;
	private TextView tvset;
	private Button btn_reload;
	private LinearLayout ll_foot;
	private Button btn_allshow;
	private Button btn_allhide;
	private LinearLayout layout_progress;
	private LinearLayout layout_prompt;
	private ImageView img_lodfail;
	private ImageView img_nodata;
	private TextView tv_prompt;
	private ListView lv_reserverecord;
	private DataAdapter dataAdapter;
	private RecerveOperate recerveOperate;
	/**
	 * Rows from the local store keyed by column names such as Recerve_ID, Recerve_Time, IsCome and
	 * IsShow; null is the no-records state in initData and gives the adapter zero rows.
	 */
	private List<Map<String, String>> reservelist;
	/**
	 * locallink_id keys the local query, while link_id is what the requests send to the service.
	 */
	private String locallink_id;
	private String link_id;
	/**
	 * Id of the row last tapped or long-pressed in normal mode; submit and delete act on it, so it
	 * must be set before those popups open.
	 */
	private String recerveid;
	private Dialog dialog;
	private ImageView iv_edit_close;
	private Button btn_edit_date;
	private Button btn_edit_time;
	private int mYear;
	/**
	 * Zero-based, as the date picker expects: month digits "03" in Recerve_Time give 2 here.
	 */
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private Spinner sp_edit_box;
	private EditText edt_edit_remark;
	private Button btn_edit_submmit;
	private TextView tv_detail;
	private TextView tv_hide;
	private int showtype;
	/**
	 * Label text shown in the long-press popup, built from the tapped row's time.
	 */
	private String retime;
	private boolean ifmanage = false;
	private String name;
	/**
	 * Parsed box reply; boxId and boxName are parallel arrays whose index equals the spinner
	 * position.
	 */
	ArrayList<Map<String, String>> boxList = null;
	private String[] boxId;
	private String[] boxName;
	/**
	 * Currently chosen box; empty means none is chosen, which blocks submit.
	 */
	private String strboxId = "";
	private String strboxName = "";
	private String orgBoxId = "";
	/**
	 * Row map of the long-pressed record, kept so tv_detail can reopen the edit popup for it.
	 */
	private Map<String, String> reservemap;
	private TextView tv_retime;
	/**
	 * Fourteen-digit yyyyMMddHHmmss time built on submit and passed to updateRecerve.
	 */
	private String recerve_time = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserverecord);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("预订记录");
		tvset = (TextView) findViewById(R.id.tvset);
		tvset.setText("管理");
		tvset.setOnClickListener(this);

		Intent intent = getIntent();
		locallink_id = intent.getStringExtra("locallink_id");
		link_id = intent.getStringExtra("link_id");
		name = intent.getStringExtra("name");

		lv_reserverecord = (ListView) findViewById(R.id.lv_reserverecord);
		dataAdapter = new DataAdapter();
		lv_reserverecord.setAdapter(dataAdapter);
		ll_foot = (LinearLayout) findViewById(R.id.ll_foot);
		btn_allshow = (Button) findViewById(R.id.btn_allshow);
		btn_allshow.setOnClickListener(this);
		btn_allhide = (Button) findViewById(R.id.btn_allhide);
		btn_allhide.setOnClickListener(this);

		layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		layout_prompt = (LinearLayout) findViewById(R.id.layout_prompt);
		img_lodfail = (ImageView) findViewById(R.id.img_lodfail);
		img_nodata = (ImageView) findViewById(R.id.img_nodata);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		btn_reload = (Button) findViewById(R.id.btn_reload);

		recerveOperate = new RecerveOperate(ReserveRecordActivity.this);
		initData();
	}

	@Override
	public void onResume() {
		/**
		 * 当activity进入前台时就会调用此函数。 相当于onResume()。
		 */
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		/**
		 * 当activity进入后台时，会先调用onPause(), 然后在调用本函数。 相当于onPause()。
		 */
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Synchronous reload of the list. The list and footer are hidden first so no stale rows show,
	 * then the store is queried with an empty third argument in manage mode and "1" otherwise. A
	 * null result shows the no-records prompt; any non-null result, even an empty one, shows the
	 * list with its size in the title, e.g. "(0)", and the footer appears only in manage mode.
	 */
	private void initData() {
		lv_reserverecord.setVisibility(View.GONE);
		ll_foot.setVisibility(View.GONE);
		layout_progress.setVisibility(View.VISIBLE);
		if (ifmanage) {
			reservelist = recerveOperate
					.selectReserveRecord(Util.UserAccount, locallink_id, "");
		} else {
			reservelist = recerveOperate.selectReserveRecord(Util.UserAccount,
					locallink_id, "1");
		}
		layout_progress.setVisibility(View.GONE);
		if (reservelist == null) {
			title_name.setText("预订记录");
			layout_prompt.setVisibility(View.VISIBLE);
			img_lodfail.setVisibility(View.GONE);
			img_nodata.setVisibility(View.VISIBLE);
			tv_prompt.setText("当前没有预订记录");
			btn_reload.setVisibility(View.GONE);
		} else {
			title_name.setText("预订记录(" + reservelist.size() + ")");
			layout_prompt.setVisibility(View.GONE);
			lv_reserverecord.setVisibility(View.VISIBLE);
			dataAdapter.notifyDataSetChanged();
			if (ifmanage) {
				ll_foot.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Flips the arrival flag: "0" becomes "1", and any other value, "1" included, becomes "0". The
	 * reload runs before the request so the row redraws with its new icon at once; if the local
	 * update fails, neither happens.
	 */
	protected void changeIsCome(String recerve_id, String iscome) {
		String changeiscome;
		if (iscome.equals("0")) {
			changeiscome = "1";
		} else {
			changeiscome = "0";
		}
		boolean changeflag = recerveOperate
				.updateIsCome(recerve_id, changeiscome);
		if (changeflag) {
			initData();
			comeRecerveTask(recerve_id, changeiscome);
		}
	}// end changeIsCome

	/**
	 * Same pattern for the show flag. The footer buttons pass an empty id with "0" to set every
	 * flag to "1", or with "1" to set it to "0".
	 */
	protected void changeIsShow(String recerve_id, String goshow, String from) {
		String changegoon;
		if (goshow.equals("0")) {
			changegoon = "1";
		} else {
			changegoon = "0";
		}
		boolean changeflag = recerveOperate
				.updateIsShow(recerve_id, changegoon);
		if (changeflag) {
			initData();
			showRecerveTask(recerve_id, changegoon);
		}
	}// end changeIsShow

	/**
	 * Long-press popup: tv_detail reopens the edit popup for reservemap, and tv_hide deletes the
	 * row in recerveid.
	 */
	private void showSetPop() {
		View detailPop = LayoutInflater.from(this).inflate(
				R.layout.reservesetpop, null);
		tv_retime = (TextView) detailPop.findViewById(R.id.tv_retime);
		tv_retime.setText(retime);
		tv_detail = (TextView) detailPop.findViewById(R.id.tv_detail);
		tv_detail.setOnClickListener(this);
		tv_hide = (TextView) detailPop.findViewById(R.id.tv_hide);
		tv_hide.setOnClickListener(this);
		showdialog(detailPop);
	}

	private void showeditPop(Map<String, String> map) {
		View editPop = LayoutInflater.from(this).inflate(R.layout.reserveedit,
				null);
		iv_edit_close = (ImageView) editPop.findViewById(R.id.iv_edit_close);
		iv_edit_close.setOnClickListener(this);
		btn_edit_date = (Button) editPop.findViewById(R.id.btn_edit_date);
		btn_edit_time = (Button) editPop.findViewById(R.id.btn_edit_time);
		// The date and time buttons must be found before setDateTime and setTimeOfDay run, because
		// both write their formatted value into those buttons.
		showdialog(editPop);
		setDateTime(map);
		setTimeOfDay(map);
		btn_edit_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pickers are opened by posting a message to dateandtimeHandler, which calls
				// showDialog with the matching picker id.
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(msg);
			}

		});
		btn_edit_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SHOW_TIMEPICK;
				dateandtimeHandler.sendMessage(msg);
			}

		});

		sp_edit_box = (Spinner) editPop.findViewById(R.id.sp_edit_box);
		sp_edit_box.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View itemView,
					int position, long id) {
				// position indexes the boxId and boxName arrays built together in initboxspindata,
				// so id and name always describe the same box.
				if (!strboxId.equals(boxId[position])) {
					strboxId = boxId[position];
					strboxName = boxName[position];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});
		TextView tv_edit_reserver = (TextView) editPop
				.findViewById(R.id.tv_edit_reserver);
		tv_edit_reserver.setText(name);

		// orgBoxId must be set before searchBoxsTask starts, because initboxspindata reads it when
		// the reply arrives to preselect the record's current box. Until then no box is chosen.
		orgBoxId = map.get("Box_ID");
		strboxId = "";
		searchBoxsTask();
		edt_edit_remark = (EditText) editPop.findViewById(R.id.edt_edit_remark);
		edt_edit_remark.setText(map.get("Remark"));
		btn_edit_submmit = (Button) editPop.findViewById(R.id.btn_edit_submmit);
		btn_edit_submmit.setOnClickListener(this);
	}

	/**
	 * Dismisses any popup still open so only one dialog is held in the shared field, then docks
	 * the new one at the bottom at full screen width.
	 */
	private void showdialog(View popview) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(popview);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	/**
	 * Reads year, month and day from characters 0-4, 4-6 and 6-8 of Recerve_Time, so the value
	 * needs at least eight digits; month digits "12" become mMonth 11.
	 */
	private void setDateTime(Map<String, String> map) {
		String tel_time = map.get("Recerve_Time");
		mYear = Integer.parseInt(tel_time.substring(0, 4));
		mMonth = Integer.parseInt(tel_time.substring(4, 6)) - 1;
		mDay = Integer.parseInt(tel_time.substring(6, 8));
		updateDateDisplay();
	}

	/**
	 * Hour and minute come from characters 8-10 and 10-12, so Recerve_Time needs at least twelve
	 * digits.
	 */
	private void setTimeOfDay(Map<String, String> map) {
		String tel_time = map.get("Recerve_Time");
		mHour = Integer.parseInt(tel_time.substring(8, 10));
		mMinute = Integer.parseInt(tel_time.substring(10, 12));
		updateTimeDisplay();
	}

	/**
	 * 当Activity调用showDialog函数时会触发该函数的调用：
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by the activity the first time showDialog runs for an id; the activity keeps the
		// returned dialog and reuses it, and unknown ids yield null.
		AlertDialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	/**
	 * 当DatePickerDialog关闭时，更新日期显示
	 */
	private void updateDateDisplay() {
		// Month goes back to one-based and both month and day are padded: mMonth 2 and mDay 7 show
		// as "03" and "07". The year is written unpadded.
		btn_edit_date.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	private void updateTimeDisplay() {
		// Only the minute is padded, so 9 and 5 show as "9:05".
		btn_edit_time.setText(new StringBuilder().append(mHour).append(":")
				.append((mMinute < 10) ? "0" + mMinute : mMinute));
	}

	/**
	 * 设置日期 利用StringBuilder显示日期
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker reports a zero-based month, stored unchanged to match mMonth.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * 设置时间 利用StringBuilder显示时间
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	/**
	 * SHOW_* values are message codes for dateandtimeHandler; *_DIALOG_ID values are the ids
	 * passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private final static int SHOW_DATAPICK = 0;
	private final static int DATE_DIALOG_ID = 1;
	private final static int SHOW_TIMEPICK = 2;
	private final static int TIME_DIALOG_ID = 3;

	// 时间日期设置
	Handler dateandtimeHandler = new Handler() {

		// 重写消息处理函数
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;

			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.imageview_back:
			onBackPressed();
			break;
		case R.id.tvset:
			// The mode is taken from the label text, so the label and ifmanage must be changed
			// together; both branches reload the list for the new mode.
			if (tvset.getText().equals("管理")) {
				tvset.setText("取消");
				ifmanage = true;
				initData();
			} else {
				tvset.setText("管理");
				ifmanage = false;
				initData();
			}
			break;
		case R.id.tv_detail:
			showeditPop(reservemap);
			break;
		case R.id.iv_edit_close:
			dialog.dismiss();
			break;
		case R.id.btn_edit_submmit:
			// strboxId stays empty until a box reply with at least one box reaches
			// initboxspindata, so a submit before that or after a failed query is refused.
			if (strboxId.equals("")) {
				Util.showToast(ReserveRecordActivity.this, "请选择预订包厢");
				return;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String now_time = sdf.format(new Date());
			// Every part is zero-padded to fixed width, giving fourteen digits like now_time, so
			// string comparison follows time order. A minute of 5 must be "05"; written as "5" it
			// would shorten the string and skew the comparison.
			recerve_time = String.valueOf(mYear)
					+ ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
					+ (mDay < 10 ? "0" + mDay : mDay)
					+ (mHour < 10 ? "0" + mHour : mHour)
					+ (mMinute < 10 ? "0" + mMinute : mMinute) + "00";
			// A time equal to the current second or earlier is rejected; seconds are always "00".
			if (now_time.compareTo(recerve_time) >= 0) {
				Util.showToast(ReserveRecordActivity.this, "预订时间不能小于当前时间");
				return;
			}
			// A null result means the local update failed and nothing is sent; otherwise the
			// returned map feeds reserveEdit, which reads its Uid, Recerve_ID, Recerve_Time,
			// Box_ID, Box_Name and Remark entries.
			Map<String, Object> map = recerveOperate.updateRecerve(recerveid,
					recerve_time, strboxId, strboxName, edt_edit_remark
							.getText().toString().trim());
			if (map == null) {
				Util.showToast(ReserveRecordActivity.this, "修改失败，请稍后再试");
			} else {
				Util.showToast(ReserveRecordActivity.this, "修改成功");
				dialog.dismiss();
				initData();
				reserveEditTask(map);
			}

			break;
		case R.id.btn_allshow:
			// showtype 2 marks the request as covering every record, and the empty row id leaves
			// app_id as Util.uid alone.
			showtype = 2;
			changeIsShow("", "0", "manage");
			break;
		case R.id.btn_allhide:
			showtype = 2;
			changeIsShow("", "1", "manage");
			break;
		case R.id.tv_hide:
			// The server delete starts only after the local delete succeeds; the popup closes in
			// both cases.
			if (recerveOperate.deleteTelRecord(recerveid)) {
				initData();
				deleteRecerveTask(recerveid);
			} else {
				Util.showToast(ReserveRecordActivity.this, "删除失败，请稍后再试！");
			}
			dialog.dismiss();
			break;
		}
	}

	/**
	 * The request runs in doInBackground and the reply is handled in onPostExecute on the main
	 * thread. A null or empty reply maps to Const.NETWORK_CONNECT_FAIL and a reply without state
	 * maps to 0; only state 1 acts, and every other code is dropped silently.
	 */
	private void comeRecerveTask(final String recerve_id, final String iscome) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				return comeRecerve(recerve_id, iscome);
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				if (jsondata != null && !jsondata.equals("")) {
					Bundle dataBundle = parsecomeRecerve(jsondata);
					String strState = dataBundle.getString("state");
					ret = strState == null ? 0 : Integer.parseInt(strState);
				} else {
					ret = Const.NETWORK_CONNECT_FAIL;
				}
				switch (ret) {
				case 1:
					recerveOperate.updateStatus(recerve_id);
					System.out.println("服务器修改到店成功，修改本地");
					break;
				}
			}

		}.execute();
	}

	/**
	 * Builds the request parameters in the order userid, link_id, app_id, iscome. If encryption
	 * throws, userid stays empty and the request is still sent. app_id is Util.uid with the row id
	 * appended. With Util.debug set, no request is made and the reply is a literal whose state is
	 * 1.
	 */
	private String comeRecerve(String recerve_id, String iscome) {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("link_id");
		proInfo1.setValue(link_id);
		proInfoList.add(proInfo1);
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("app_id");
		proInfo2.setValue(Util.uid + recerve_id);
		proInfoList.add(proInfo2);
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("iscome");
		proInfo3.setValue(iscome);
		proInfoList.add(proInfo3);

		String jsondata = "";
		if (Util.debug) {
			jsondata = "{'state':1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Recerve, Util.third_level_Recerve,
					Util.comeRecerve_url, proInfoList);
		}

		System.out.println("proInfoList========" + proInfoList
				+ "修改到店jsondata=======" + jsondata);
		return jsondata;
	}

	/**
	 * Malformed JSON or a missing state leaves the bundle empty, and the caller then reads null
	 * and treats it as code 0.
	 */
	private Bundle parsecomeRecerve(String jsondata) {
		Bundle bundle = new Bundle();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	private void showRecerveTask(final String recerve_id, final String isshow) {
		// showtype is copied before the task starts, so a later tap that changes showtype cannot
		// alter this request.
		final int type = showtype;
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				return showRecerve(recerve_id, isshow, type);
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				if (jsondata != null && !jsondata.equals("")) {
					Bundle dataBundle = parseshowRecerve(jsondata);
					String strState = dataBundle.getString("state");
					ret = strState == null ? 0 : Integer.parseInt(strState);
				} else {
					ret = Const.NETWORK_CONNECT_FAIL;
				}
				switch (ret) {
				case 1:
					recerveOperate.updateStatus(recerve_id);
					System.out.println("服务器修改显示成功，修改本地");
					break;
				}
			}

		}.execute();
	}

	/**
	 * Same parameters as comeRecerve with type and isshow in place of iscome.
	 */
	private String showRecerve(String recerve_id, String isshow, int type) {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("link_id");
		proInfo1.setValue(link_id);
		proInfoList.add(proInfo1);
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("app_id");
		proInfo2.setValue(Util.uid + recerve_id);
		proInfoList.add(proInfo2);
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("type");
		// type is showtype as the caller set it when the task started: 1 from a row, 2 from the
		// footer buttons.
		proInfo3.setValue(type);
		proInfoList.add(proInfo3);
		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("isshow");
		proInfo4.setValue(isshow);
		proInfoList.add(proInfo4);

		String jsondata = "";
		if (Util.debug) {
			jsondata = "{'state':1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Recerve, Util.third_level_Recerve,
					Util.showRecerve_url, proInfoList);
		}

		System.out.println("proInfoList========" + proInfoList
				+ "修改预订记录显示jsondata=======" + jsondata);
		return jsondata;
	}

	private Bundle parseshowRecerve(String jsondata) {
		Bundle bundle = new Bundle();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Unlike the other tasks, any result other than state 1 is reported to the user with a toast.
	 */
	private void searchBoxsTask() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				return searchBoxs();
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				if (jsondata != null && !jsondata.equals("")) {
					Bundle dataBundle = parseBoxs(jsondata);
					String strState = dataBundle.getString("state");
					ret = strState == null ? 0 : Integer.parseInt(strState);
				} else {
					ret = Const.NETWORK_CONNECT_FAIL;
				}
				switch (ret) {
				case 1:
					// Without a box in the reply nothing is chosen, and submitting asks for a box.
					if (boxList != null && boxList.size() > 0) {
						initboxspindata();
					}
					break;
				default:
					Util.showToast(ReserveRecordActivity.this, "获取包厢列表失败");
					break;
				}
			}

		}.execute();
	}

	/**
	 * Called only after a state-1 reply with at least one box. It defaults the choice to the
	 * first box, then moves the spinner to the record's own box when its id is in the list.
	 */
	protected void initboxspindata() {
		boxId = new String[boxList.size()];
		boxName = new String[boxList.size()];
		for (int i = 0; i < boxList.size(); i++) {
			Map<String, String> map = boxList.get(i);
			boxId[i] = map.get("box_id");
			boxName[i] = map.get("box_name");
		}
		strboxId = boxId[0];
		strboxName = boxName[0];
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.box_spinner_item, boxName);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		sp_edit_box.setAdapter(adapter);
		for (int i = 0; i < boxName.length; i++) {
			if (boxId[i].equals(orgBoxId)) {
				sp_edit_box.setSelection(i);
				strboxId = boxId[i];
				strboxName = boxName[i];
				break;
			}
		}
	}

	/**
	 * Sends only the encrypted userid.
	 */
	private String searchBoxs() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		proInfo.setValue(userid);

		proInfoList.add(proInfo);
		String jsondata = "";
		if (Util.debug) {
			jsondata = "{'state':1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Recerve, Util.third_level_Recerve,
					Util.queryBoxs_url, proInfoList);
		}

		System.out.println("proInfoList=========" + proInfoList
				+ "包厢查询jsondata========" + jsondata);
		return jsondata;
	}

	/**
	 * state is stored before data is read, so a bad data array still leaves a usable state.
	 * boxList is replaced only when data is present; each item needs box_id and box_name, and a
	 * missing one ends the loop with the items read so far.
	 */
	private Bundle parseBoxs(String jsondata) {
		Bundle bundle = new Bundle();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			if (!jsonObject.has("data")) {
				return bundle;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			boxList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject item = jsonArray.getJSONObject(i);
				map.put("box_id", item.getString("box_id"));
				map.put("box_name", item.getString("box_name"));
				boxList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * On state 1 the local row named by the map's Recerve_ID is passed to updateStatus.
	 */
	private void reserveEditTask(final Map<String, Object> map) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				return reserveEdit(map);
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				if (jsondata != null && !jsondata.equals("")) {
					Bundle dataBundle = parsereserveEdit(jsondata);
					String strState = dataBundle.getString("state");
					ret = strState == null ? 0 : Integer.parseInt(strState);
				} else {
					ret = Const.NETWORK_CONNECT_FAIL;
				}
				switch (ret) {
				case 1:
					recerveOperate.updateStatus(map.get("Recerve_ID")
							.toString());
					System.out.println("服务器预订记录修改成功，修改本地");
					break;
				}
			}

		}.execute();
	}

	/**
	 * Every entry is read with toString, so each key must be present in the map returned by
	 * updateRecerve; app_id joins its Uid and Recerve_ID.
	 */
	private String reserveEdit(Map<String, Object> map) {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		proInfo1.setValue(map.get("Uid").toString()
				+ map.get("Recerve_ID").toString());
		proInfoList.add(proInfo1);
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("link_id");
		proInfo2.setValue(link_id);
		proInfoList.add(proInfo2);
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("recerve_time");
		proInfo3.setValue(map.get("Recerve_Time").toString());
		proInfoList.add(proInfo3);
		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("box_id");
		proInfo4.setValue(map.get("Box_ID").toString());
		proInfoList.add(proInfo4);
		PropertyInfo proInfo5 = new PropertyInfo();
		proInfo5.setName("box_name");
		proInfo5.setValue(map.get("Box_Name").toString());
		proInfoList.add(proInfo5);
		PropertyInfo proInfo6 = new PropertyInfo();
		proInfo6.setName("remark");
		proInfo6.setValue(map.get("Remark").toString());
		proInfoList.add(proInfo6);

		String jsondata = "";
		if (Util.debug) {
			jsondata = "{'state':1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Recerve, Util.third_level_Recerve,
					Util.editRecerve_url, proInfoList);
		}

		System.out.println("proInfoList========" + proInfoList
				+ "修改预订记录jsondata=======" + jsondata);
		return jsondata;
	}

	private Bundle parsereserveEdit(String jsondata) {
		Bundle bundle = new Bundle();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * On state 1 nothing local follows, since the row was already deleted before the request.
	 */
	private void deleteRecerveTask(final String recerve_id) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				return deleteRecerve(recerve_id);
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				if (jsondata != null && !jsondata.equals("")) {
					Bundle dataBundle = parsedeleteRecerve(jsondata);
					String strState = dataBundle.getString("state");
					ret = strState == null ? 0 : Integer.parseInt(strState);
				} else {
					ret = Const.NETWORK_CONNECT_FAIL;
				}
				switch (ret) {
				case 1:
					System.out.println("服务器修改删除成功");
					break;
				}
			}

		}.execute();
	}

	/**
	 * Sends only userid and app_id, built the same way as in the other requests.
	 */
	private String deleteRecerve(String recerve_id) {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		proInfo1.setValue(Util.uid + recerve_id);
		proInfoList.add(proInfo1);

		String jsondata = "";
		if (Util.debug) {
			jsondata = "{'state':1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Recerve, Util.third_level_Recerve,
					Util.delRecerve_url, proInfoList);
		}

		System.out.println("proInfoList========" + proInfoList
				+ "删除预订记录jsondata=======" + jsondata);
		return jsondata;
	}

	private Bundle parsedeleteRecerve(String jsondata) {
		Bundle bundle = new Bundle();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	// 预订记录adapter
	private class DataAdapter extends BaseAdapter {

		/**
		 * A null list gives zero rows, matching initData's no-records state.
		 */
		@Override
		public int getCount() {
			return reservelist != null ? reservelist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return reservelist != null ? reservelist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(ReserveRecordActivity.this);
			ViewHolder localViewHolder = null;
			if (convertView == null) {
				localViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.reserverecord_item,
						null);

				localViewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				localViewHolder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				localViewHolder.iv_recerve = (ImageView) convertView
						.findViewById(R.id.iv_recerve);
				localViewHolder.iv_state = (ImageView) convertView
						.findViewById(R.id.iv_state);

				convertView.setTag(localViewHolder);

			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}

			final Map<String, String> map = reservelist.get(position);
			final String recerve_id = map.get("Recerve_ID");
			final String tel_time = map.get("Recerve_Time");
			// Shows "HH:mm" from characters 8-12 and the date as month and day from characters
			// 4-8.
			localViewHolder.tv_time.setText(tel_time.substring(8, 10) + ":"
					+ tel_time.substring(10, 12));
			localViewHolder.tv_date.setText(tel_time.substring(4, 6) + "月"
					+ tel_time.substring(6, 8) + "日 ");
			final String iscome = map.get("IsCome");
			final String isshow = map.get("IsShow");
			// Icons change only in normal mode and only for IsCome "0" or "1"; other values leave
			// the recycled view's images as they were.
			if (!ifmanage) {
				if (iscome.equals("0")) {
					localViewHolder.iv_recerve
							.setImageResource(R.drawable.icon_uncome);
					localViewHolder.iv_state
							.setImageResource(R.drawable.button_uncome);

				} else if (iscome.equals("1")) {
					localViewHolder.iv_recerve
							.setImageResource(R.drawable.icon_come);
					localViewHolder.iv_state
							.setImageResource(R.drawable.button_come);
				}
			}

			localViewHolder.iv_state.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In manage mode the button flips the show flag with showtype 1; in normal
					// mode it flips arrival.
					if (ifmanage) { // 管理状态
						showtype = 1;
						changeIsShow(recerve_id, isshow, "manage");
					} else {
						changeIsCome(recerve_id, iscome);
					}

				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap in normal mode records the row as the target for submit, then opens
					// the edit popup on its values.
					if (!ifmanage) {
						recerveid = recerve_id;
						reservemap = map;
						showeditPop(map);
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!ifmanage) {
						recerveid = recerve_id;
						reservemap = map;
						// Month and day, then hour and minute, taken from the same character
						// ranges as the row text.
						retime = tel_time.substring(4, 6) + "月"
								+ tel_time.substring(6, 8) + "日    "
								+ tel_time.substring(8, 10) + ":"
								+ tel_time.substring(10, 12);

						showSetPop();
					}
					// Consumed, so the row's click does not follow and replace the popup.
					return true;
				}

			});

			return convertView;
		}

		/**
		 * Caches the row's child views so a recycled row skips the findViewById calls.
		 */
		class ViewHolder {
			TextView tv_time;
			TextView tv_date;
			ImageView iv_recerve;
			ImageView iv_state;
		}
	}
}
