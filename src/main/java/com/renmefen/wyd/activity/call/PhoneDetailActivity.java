/*
 * Shows the details of one phone number from the launching intent and offers actions on it:
 * calling, texting, adding or editing the contact, opening call and reservation records, and
 * booking a reservation. Details come from the local contact table through SyncOperate. When no
 * local contact matches, a background task asks the web service and fills the avatar and name from
 * its JSON reply. Booking opens a bottom dialog whose box list is fetched asynchronously and whose
 * date and time come from picker dialogs stored in mYear through mMinute. Submitting writes the
 * reservation locally through RecerveOperate first, then sends it to the server and marks the
 * local row when the server answers with state 1.
 */
package com.renmefen.wyd.activity.call;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.contact.UpDataContactActivity;
import com.renmefen.wyd.db.RecerveOperate;
import com.renmefen.wyd.db.SyncOperate;
import com.renmefen.wyd.entity.Contacts;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 号码详情页面
 */
public class PhoneDetailActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_back;
	private ImageView imageview_back;
	private TextView title_name;
	private EditText edt_remark;
	private ImageView iv_user, iv_close;
	private TextView tv_name, tv_loc, tv_tel, tv_telrecord, tv_recerve,
			tv_recerverecord, tv_record, tv_userset, tv_msg, tv_reserver;
	private Button btn_call, btn_submmit, btn_msg, btn_date, btn_time;
	/**
	 * tel comes from the tel_from extra. link_id is the id passed by the caller and sent to the
	 * server. locallink_id is the id of the matching row in the local contact table and stays
	 * empty when no row matches. recerve_time holds the last submitted reservation time as
	 * yyyyMMddHHmmss.
	 */
	private String tel, link_id = "", locallink_id = "", recerve_time = "";
	/**
	 * Replaced each time showRecervePop runs. It is dismissed by the close icon, by a successful
	 * submit, or by a box lookup that does not return state 1.
	 */
	private Dialog dialog;
	private View reservePop;
	private Spinner sp_box;
	/**
	 * Parallel arrays built from boxList by initboxspindata; index i of each array belongs to
	 * spinner position i.
	 */
	private String[] boxId, boxName;
	/**
	 * Replaced by parseBoxs only when a reply carries a data array; otherwise it keeps its
	 * previous contents, and it stays null until such a reply arrives.
	 */
	ArrayList<Map<String, String>> boxList = null;
	/**
	 * The box chosen in the dialog; an empty strboxId means no box is chosen, and the submit
	 * button then refuses to book.
	 */
	private String strboxId = "", strboxName = "";
	private SyncOperate syncOperate;
	private RecerveOperate recerveOperate;
	private FinalBitmap fb;
	/**
	 * Picked reservation date and time. mMonth is zero-based like Calendar.MONTH, so January is
	 * held as 0 and printed as 01.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	

	/**
	 * The SHOW_ values are message codes for dateandtimeHandler; the _ID values are the ids passed
	 * to showDialog, onCreateDialog and onPrepareDialog.
	 */
	private final static int SHOW_DATAPICK = 0;
	private final static int DATE_DIALOG_ID = 1;
	private final static int SHOW_TIMEPICK = 2;
	private final static int TIME_DIALOG_ID = 3;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonedetail);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("号码详情");

		// Both extras may be absent, in which case getStringExtra leaves tel and link_id null.
		Intent intent = getIntent();
		tel = intent.getStringExtra("tel_from");
		link_id = intent.getStringExtra("link_id");
		syncOperate = new SyncOperate(this);
		recerveOperate = new RecerveOperate(this);
		// 本地联系人表中的联系人id
		Contacts contents = syncOperate.selectContentsDetailByTel(tel);
		// With no local match locallink_id stays empty, and a booking is stored with that empty
		// contact id.
		if (contents != null) {
			locallink_id = contents.getLink_ID();
		}
		// findview must run before initdata, because initdata writes into the views that findview
		// looks up.
		findview();
		initdata();
	}

	private void findview() {

		iv_user = (ImageView) findViewById(R.id.iv_user);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(tel);// 初始化的时候，没有查到结果之前，姓名显示为手机号
		tv_loc = (TextView) findViewById(R.id.tv_loc);

		tv_recerve = (TextView) findViewById(R.id.tv_recerve);
		tv_recerve.setOnClickListener(this);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_msg.setOnClickListener(this);
		tv_userset = (TextView) findViewById(R.id.tv_userset);
		tv_userset.setOnClickListener(this);

		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_tel.setText(tel);
		tv_tel.setOnClickListener(this);
		tv_telrecord = (TextView) findViewById(R.id.tv_telrecord);
		tv_telrecord.setOnClickListener(this);

		tv_recerverecord = (TextView) findViewById(R.id.tv_recerverecord);
		tv_recerverecord.setOnClickListener(this);
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_record.setOnClickListener(this);
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		btn_msg = (Button) findViewById(R.id.btn_msg);
		btn_msg.setOnClickListener(this);

		fb = FinalBitmap.create(getApplicationContext());// 初始化FinalBitmap模块；
	}

	private void initdata() {
		System.out.println("tel============" + tel);
		// A local match fills the views at once and labels the settings action for editing; no
		// match falls back to the server lookup, which labels it for adding.
		Contacts contents = syncOperate.selectContactByTel(tel);
		System.out.println("contents============" + contents);
		if (contents == null) {
			searchTelInfoTask(tel);
		} else {
			// 查询本地
			if (contents.getUser_img() == null
					|| contents.getUser_img().equals("")) {
				iv_user.setImageResource(R.drawable.default_avatar);
			} else {
				byte[] pic = null;
				if (contents.getUser_img() != null
						&& !contents.getUser_img().equals("")){
					pic = Base64.decode(contents.getUser_img());
				}
				showPic(iv_user, pic);
			}
			// The name view keeps showing the number unless the contact has a non-empty name.
			if (contents.getUser_name() != null
					&& !contents.getUser_name().equals("")) {
				tv_name.setText(contents.getUser_name());
			}
			// The label text set here is what onClick compares against when deciding whether
			// UpDataContactActivity opens in add mode.
			tv_userset.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_edit), null, null);
			tv_userset.setText("编辑");
		}
	}

	/**
	 * UpDataContactActivity  编辑之后返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when opening UpDataContactActivity; reloading makes an
		// added or edited contact now come from the local table.
		if (requestCode == 1) {
			initdata();
			if (data != null) {
				// The edit result is handed on to this activity's own caller, which receives it
				// once this screen finishes.
				setResult(Activity.RESULT_OK, data);
				System.out.println("data==========" + data.getStringExtra("User_Name"));
			}
		}
	}

	/**
	 * 异步查询服务器联系人信息
	 * 
	 * @param num
	 */
	private void searchTelInfoTask(final String num) {

		// doInBackground runs the blocking web request off the UI thread; onPostExecute runs on
		// the UI thread, so it may update views.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Void... params) {
				return searchTelInfo(num);
			}

			@Override
			protected void onPostExecute(String jsondata) {

				// Maps the reply to a status: a null or empty reply becomes
				// Const.NETWORK_CONNECT_FAIL, a reply whose state could not be read becomes 0, and
				// otherwise the state string is parsed as an integer. Only state 1 changes the
				// screen.
				int ret;
				Bundle bundle = null;
				if (jsondata == null || jsondata.equals("")) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					bundle = parseTelInfo(jsondata);
					String strState = bundle.getString("state");
					if (strState == null) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}

				switch (ret) {
				case 1:
					// A reply without its data array leaves the fields out of the bundle; they
					// read as empty.
					if (!bundle.getString("user_img", "").equals("")) {
						// FinalBitmap loads and shows the image named by user_img, with the
						// default avatar configured as the image for a failed load.
						fb.display(iv_user, bundle.get("user_img").toString());
						fb.configLoadfailImage(R.drawable.default_avatar);// 设置加载失败时显示的图片
					} else {
						iv_user.setImageResource(R.drawable.default_avatar);
					}
					if (!bundle.getString("user_name", "").equals("")
							&& !bundle.get("user_name").equals("null")) {
						tv_name.setText(bundle.get("user_name").toString());
					}
					// A contact known only to the server is labelled for adding, so tapping the
					// label opens UpDataContactActivity in add mode.
					tv_loc.setVisibility(View.VISIBLE);
					tv_userset.setText("新增");
					tv_userset.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(R.drawable.icon_add),
							null, null);
					break;
				default:
					break;
				}
			}
		}.execute();
	}

	/*
	 * 查询联系人手机信息
	 */
	private String searchTelInfo(String num) {

		// Builds the SOAP parameters: the current account encrypted with DES as userid, and the
		// raw number as tel.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		String userid = "";
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		// If encryption throws, the stack trace is printed and an empty userid is sent.
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		proInfo.setValue(userid);
		proInfoList.add(proInfo);

		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("tel");
		proInfo1.setValue(num);
		proInfoList.add(proInfo1);

		String jsondata = "";
		// With Util.debug set, a fixed JSON reply is returned and no network call is made.
		if (Util.debug) {
			jsondata = "{'state':1,'data':{'tel':'13900000000','user_name':'李四','user_img':'','hobby':'肉','last_time':'2014-11-20','last_box':'宝箱'}}";
		} else {

			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Contacts,
					Util.third_level_Contacts,
					Util.queryTelFromInfo_url,
					proInfoList);
		}
		System.out.println("proInfoList========" + proInfoList
				+ "查询联系人信息jsondata======" + jsondata);
		// The caller treats a null or empty result as a network failure.
		return jsondata;
	}

	/*
	 * 手机联系查询返回数据解析
	 */
	private Bundle parseTelInfo(String jsondata) {
		// state is stored before anything else, so a reply whose data part fails to parse still
		// yields its state. Any JSON error is printed and the bundle is returned with whatever was
		// put so far.
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			// Only the first element of the data array is read. Each field is required: if
			// getString throws on one, that field and all later ones are left out of the bundle.
			if (jsonObject.has("data")) {
				JSONObject item = jsonObject.getJSONArray("data")
						.getJSONObject(0);
				bundle.putString("tel", item.getString("tel"));
				bundle.putString("user_name", item.getString("user_name"));
				bundle.putString("user_img", item.getString("user_img"));
				bundle.putString("hobby", item.getString("hobby"));
				bundle.putString("last_time", item.getString("last_time"));
				bundle.putString("last_box", item.getString("last_box"));
				bundle.putString("sex", item.getString("sex"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * 将图片字节数据显示到ImageView
	 * 
	 * @param iv
	 * @param pic
	 */
	private static void showPic(ImageView iv, byte[] pic) {

		// decodeByteArray returns null for bytes that are not an image, and the view is then left
		// without a bitmap.
		Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
		iv.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// Handles the screen's views and also the close icon and submit button of the booking
		// dialog, which register this activity as their listener.
		switch (v.getId()) {

		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.imageview_back:
			onBackPressed();
			break;
		// ACTION_CALL dials at once rather than opening the dialer, so it needs the call-phone
		// permission.
		case R.id.tv_tel:
		case R.id.btn_call:
			System.out
					.println("000================================调用系统打电话");
			Intent callintent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel://" + tel));
			startActivity(callintent);
			System.out
					.println("001================================调用系统打电话");
			break;

		case R.id.tv_recerve:
			showRecervePop();
			break;

		case R.id.tv_msg:
			Intent intent = new Intent();
			// Passes the displayed name, which is the number itself when no name was found.
			intent.setClass(this, MicromarketpushActivity.class);
			intent.putExtra("link_id", link_id);
			intent.putExtra("name", tv_name.getText().toString());
			intent.putExtra("tel", tel);
			startActivity(intent);
			break;
		case R.id.tv_userset:
			Intent useintent = new Intent();
			useintent.setClass(this, UpDataContactActivity.class);
			useintent.putExtra("Tel", tel);
			// Add mode is chosen only when the label reads as set by the server lookup; any other
			// label opens the editor without the from extra.
			if (tv_userset.getText().equals("新增"))
				useintent.putExtra("from", "add");
			// Request code 1 makes onActivityResult reload the contact when the editor returns.
			startActivityForResult(useintent, 1);
			break;
		case R.id.tv_telrecord:
			// Removing the managed picker dialogs discards them, so the next showDialog builds
			// them again through onCreateDialog.
			removeDialog(DATE_DIALOG_ID);
			removeDialog(TIME_DIALOG_ID);
			Intent telintent = new Intent();
			telintent.setClass(this, TelRecordActivity.class);
			telintent.putExtra("tel", tel);
			telintent.putExtra("link_id", link_id);
			startActivity(telintent);
			break;
		case R.id.tv_recerverecord:
			removeDialog(DATE_DIALOG_ID);
			removeDialog(TIME_DIALOG_ID);
			Intent reserveintent = new Intent();
			reserveintent.setClass(this, ReserveRecordActivity.class);
			// Passes both the local contact id and the caller's link id, along with the displayed
			// name.
			reserveintent.putExtra("locallink_id", locallink_id);
			reserveintent.putExtra("link_id", link_id);
			reserveintent.putExtra("name", tv_name.getText().toString());
			startActivity(reserveintent);
			break;
		case R.id.tv_record:
			Intent scanintent = new Intent();
			scanintent.setClass(this, ScanRecordActivity.class);
			startActivity(scanintent);
			break;
		case R.id.btn_msg :
			Intent msgintent = new Intent();
            // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number
            // without sending anything.
            msgintent.setAction(Intent.ACTION_SENDTO);
            msgintent.setData(Uri.parse("smsto:"+tel));
            startActivity(msgintent);
			break;
		case R.id.iv_close:
			// dialog and iv_close are both set by showRecervePop, so this case can only fire after
			// the booking dialog exists.
			dialog.dismiss();
			break;
		case R.id.btn_submmit:
			// strboxId is cleared on each opening of the dialog and set only when the box list
			// arrives. boxList may still hold entries from an earlier opening while this opening's
			// request is pending, which decides which message is shown.
			if (strboxId.equals("")) {
				if (boxList == null || boxList.size() == 0) {
					Util.showToast(PhoneDetailActivity.this, "您还未设置包厢，请先设置！");
					break;
				} else {
					Util.showToast(PhoneDetailActivity.this, "请选择预订包厢");
					break;
				}
			}

			// Both times are yyyyMMddHHmmss strings of equal length for four-digit years, so
			// comparing them as strings orders them like the times. Example: year 2015, mMonth 2,
			// day 7, 9:05 becomes 20150307090500, with mMonth printed as 03 after the +1.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String now_time = sdf.format(new Date());
			recerve_time = ""
					+ mYear
					+ ((mMonth + 1) < 10 ? "0" + (mMonth + 1)
							: (mMonth + 1) + "")
					+ (mDay < 10 ? "0" + mDay : mDay + "")
					+ (mHour < 10 ? "0" + mHour : mHour + "")
					+ (mMinute < 10 ? "0" + mMinute : mMinute + "") + "00";

			// Picking the current minute is always rejected: the picked seconds are 00, so the
			// current time is equal or later.
			if (now_time.compareTo(recerve_time) >= 0) {
				Util.showToast(PhoneDetailActivity.this, "预订时间不能小于当前时间");
				break;
			}

			// 添加预定进本地数据库
			Map<String, Object> map = recerveOperate.insertRecerve(Util.uid,
					locallink_id, recerve_time, strboxId, strboxName,
					edt_remark.getText().toString().trim(), Util.UserAccount);

			// A null map means the local insert failed and nothing is sent. On success the map
			// holds the stored row's fields, which reserve reads by key.
			if (map == null) {
				Util.showToast(PhoneDetailActivity.this, "预订失败，请稍后再试");
				break;
			} else {

				Util.showToast(PhoneDetailActivity.this, "预订成功");
				dialog.dismiss();
				// The server call starts after the local row exists and the dialog is closed; its
				// result is not shown to the user and only marks the local row on state 1.
				reserveTask(map);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 弹出添加预定的Dialog
	 */

	private void showRecervePop() {
		// Inflates a fresh dialog view on each call, so btn_date, btn_time, sp_box, edt_remark and
		// the other dialog fields refer to the latest dialog.
		reservePop = LayoutInflater.from(this).inflate(R.layout.addreserve,
				null);
		iv_close = (ImageView) reservePop.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		btn_date = (Button) reservePop.findViewById(R.id.btn_date);
		btn_time = (Button) reservePop.findViewById(R.id.btn_time);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(reservePop);
		// 设置显示的窗口的属性，dialog默认显示为窗口中间
		Window dialogWindow = dialog.getWindow();
		// Places the dialog at the bottom and stretches it to the display width.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度
		dialogWindow.setAttributes(p);
		dialog.show();

		// The picked date and time are reset to now on every opening and shown on the two buttons,
		// which must already be found because the update methods write to them.
		setDateTime();
		setTimeOfDay();
		btn_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The pickers are opened by posting a message to dateandtimeHandler, which calls
				// showDialog on the main thread.
				Message msg = new Message();

				msg.what = SHOW_DATAPICK;

				PhoneDetailActivity.this.dateandtimeHandler.sendMessage(msg);

			}

		});

		btn_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Message msg = new Message();

				msg.what = SHOW_TIMEPICK;

				PhoneDetailActivity.this.dateandtimeHandler.sendMessage(msg);

			}

		});
		sp_box = (Spinner) reservePop.findViewById(R.id.sp_box);
		sp_box.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(android.widget.AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// Keeps strboxId and strboxName in step with the chosen position; the arrays are
				// filled before the adapter is set, so arg2 indexes both.
				if (!strboxId.equals(boxId[arg2])) {
					strboxId = boxId[arg2];
					strboxName = boxName[arg2];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The dialog shows whatever name the screen currently displays.
		tv_reserver = (TextView) reservePop.findViewById(R.id.tv_reserver);
		tv_reserver.setText(tv_name.getText());
		// The box request is asynchronous. Its callback may close this dialog when boxes are
		// missing or the request fails. Until it fills the spinner no box is chosen.
		strboxId = "";
		searchBoxsTask();
		edt_remark = (EditText) reservePop.findViewById(R.id.edt_remark);
		btn_submmit = (Button) reservePop.findViewById(R.id.btn_submmit);
		btn_submmit.setOnClickListener(this);
	}

	/**
	 * Created with the activity on the main thread, so its messages are handled there and may open
	 * managed dialogs.
	 */
	Handler dateandtimeHandler = new Handler() {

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

	private void setDateTime() {

		// Copies the current date into mYear, mMonth and mDay and shows it on btn_date.
		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);

		mMonth = c.get(Calendar.MONTH);

		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDateDisplay();

	}

	private void setTimeOfDay() {

		// Copies the current hour (0 to 23) and minute and shows them on btn_time.
		final Calendar c = Calendar.getInstance();

		mHour = c.get(Calendar.HOUR_OF_DAY);

		mMinute = c.get(Calendar.MINUTE);

		updateTimeDisplay();

	}

	/**
	 * 动态更新显示对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// showDialog calls this only the first time an id is shown, or again after removeDialog;
		// later showings reuse the instance and pass through onPrepareDialog. The time picker uses
		// 24-hour mode, matching mHour.
		Dialog dialog = null;

		switch (id) {

		case DATE_DIALOG_ID:

			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);

			break;

		case TIME_DIALOG_ID:

			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);

			break;

		}

		return dialog;

	}

	/**
	 * 显示日期动态更新显示的值
	 */

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// Pushes the current fields into a reused picker, so after the booking dialog resets them
		// to now, reopening a picker shows the new values.
		switch (id) {

		case DATE_DIALOG_ID:

			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);

			break;

		case TIME_DIALOG_ID:

			((TimePickerDialog) dialog).updateTime(mHour, mMinute);

			break;

		}

	}

	// 接收Dialog中设置的日期

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Stores the picked date, month still zero-based, and refreshes the button; the date
			// is only checked against now on submit.
			mYear = year;

			mMonth = monthOfYear;

			mDay = dayOfMonth;

			updateDateDisplay();

		}

	};

	private void updateDateDisplay() {

		// Example: mYear 2015, mMonth 2 and mDay 7 are shown as 2015-03-07.
		btn_date.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));

	}

	// 接收Dialog中设置的时间

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Stores the picked time in 24-hour form and refreshes the button.
			mHour = hourOfDay;

			mMinute = minute;

			updateTimeDisplay();

		}

	};

	private void updateTimeDisplay() {

		// Only the minute is padded: 9 and 5 show as 9:05, and 14 and 30 as 14:30.
		btn_time.setText(new StringBuilder()
				.append(mHour)
				.append(":")
				.append((mMinute < 10) ? "0" + mMinute : mMinute));

	}

	
	
	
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

				// Same status mapping as the contact lookup: a null or empty reply is a network
				// failure, and an unreadable state is 0.
				int ret;
				Bundle bundle = null;
				if (jsondata == null || jsondata.equals("")) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					bundle = parseBoxs(jsondata);
					String strState = bundle.getString("state");
					if (strState == null) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}

				switch (ret) {
				case 1:
					// The spinner is filled only for state 1 with at least one box; otherwise
					// submitting tells the user to set up boxes.
					if (boxList != null && boxList.size() > 0) {
						initboxspindata();
					}
					break;
				// State 4 and every other state close the booking dialog after a message: state 4
				// asks the user to set up boxes first, while any other state reports that fetching
				// the list failed.
				case 4:
					Util.showToast(PhoneDetailActivity.this, "您还未设置包厢，请先设置");
					dialog.dismiss();
					break;
				default:
					Util.showToast(PhoneDetailActivity.this, "获取包厢列表失败");
					dialog.dismiss();
					break;
				}
			}
		}.execute();
	}

	protected void initboxspindata() {
		// Copies boxList into the two parallel arrays, keeping its order.
		boxId = new String[boxList.size()];
		boxName = new String[boxList.size()];
		for (int i = 0; i < boxList.size(); i++) {
			Map<String, String> map = boxList.get(i);
			boxId[i] = map.get("box_id");
			boxName[i] = map.get("box_name");
		}
		// Preselects the first box so that submitting works without touching the spinner. This
		// relies on boxList having been filled by parseBoxs in the same callback.
		strboxId = boxId[0];
		strboxName = boxName[0];
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.box_spinner_item, boxName);
		// The listener's equality check leaves strboxId unchanged if the spinner reports position
		// 0 once the adapter is set.
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		sp_box.setAdapter(adapter);

	}

	/*
	 * 查询包厢列表
	 */
	private String searchBoxs() {
		// Sends only the DES-encrypted account as userid; an encryption failure sends an empty
		// value.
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
		// Under Util.debug the fixed reply has state 1 and no data array, so boxList keeps
		// whatever it already held.
		if (Util.debug) {
			jsondata = "{'state':1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Recerve, Util.third_level_Recerve,
					Util.queryBoxs_url, proInfoList);
		}
		System.out.println("proInfoList=========" + proInfoList + "包厢查询jsondata========" + jsondata);
		return jsondata;
	}

	/*
	 * 解析包厢列表数据
	 */
	private Bundle parseBoxs(String jsondata) {
		Bundle bundle = null;
		bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			// A reply without state makes getString throw; the bundle is then returned empty, and
			// the caller maps the missing state to 0.
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			if (jsonObject.has("data")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				// Each reply that carries data replaces boxList, even when the array is empty. A
				// parse error part way through leaves the boxes read so far.
				boxList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject item = jsonArray.getJSONObject(i);
					map.put("box_id", item.getString("box_id"));
					map.put("box_name", item.getString("box_name"));
					boxList.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bundle;
	}
	
	
	/**
	 * 异步调用服务器添加预定记录
	 */
	private void reserveTask(final Map<String, Object> map) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Void... params) {
				return reserve(map);
			}

			@Override
			protected void onPostExecute(String jsondata) {

				// Same status mapping as the other tasks; only state 1 has an effect.
				int ret;
				Bundle bundle = null;
				if (jsondata == null || jsondata.equals("")) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					bundle = parsereserve(jsondata);
					String strState = bundle.getString("state");
					if (strState == null) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}

				switch (ret) {
				// On state 1 the local row is marked by its Recerve_ID; on any other result it
				// stays as inserted.
				case 1:
					recerveOperate.updateStatus(map.get("Recerve_ID")
							.toString());
					System.out.println("服务器预订记录增加成功，修改本地");
					break;
				default:
					break;
				}
			}
		}.execute();
	}

	/*
	 * 增加预定记录
	 */
	private String reserve(Map<String, Object> map) {

		// Sends the fields of the map returned by insertRecerve. Every key read below must be
		// present, since toString is called on each value.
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

		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		// app_id joins Uid and Recerve_ID with no separator; for example, Uid 12 and Recerve_ID 5
		// give 125.
		proInfo1.setValue(map.get("Uid").toString()
				+ map.get("Recerve_ID").toString());
		proInfoList.add(proInfo1);

		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("link_id");
		// This is the caller's link_id, not the local contact id stored in the row.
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
					Util.addRecerve_url, proInfoList);
		}
		System.out.println("proInfoList========" + proInfoList + "增加预订记录jsondata======="
				+ jsondata);
		return jsondata;
	}

	/*
	 * 解析增加预订记录返回数据
	 */
	private Bundle parsereserve(String jsondata) {
		Bundle bundle = null;
		bundle = new Bundle();
		try {
			// Only state is read; any other fields in the reply are ignored.
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bundle;
	}
	
	@Override
	public void onResume() {
		// StatService is told of each resume here and of the matching pause in onPause.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
        StatService.onPause(this);
		super.onPause();
	}
}
