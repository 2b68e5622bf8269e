package com.renmefen.wyd;

import static android.telephony.TelephonyManager.*;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmefen.wyd.activity.call.PhoneDetailActivity;
import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.service.MyWindowManager;
import com.renmefen.wyd.service.TelListenService;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import wydservice.WYDServiceStub;

/** Drives the app the way its host does: launcher intent, started activities, the main looper. */
public final class AppHost {

	public static final File DB = new File("/data/data/com.renmefen.wyd/databases/wyd.db");

	private AppHost() {
	}

	/** The web service stand-in on loopback and a fresh device: no copied database yet, Util.blSync as a new process has it. */
	public static void freshDevice() {
		WYDServiceStub.start();
		DB.delete();
		Util.blSync = false;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity that the manifest's launcher intent names. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		ResolveInfo ri = app().getPackageManager().resolveActivity(main, 0);
		main.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
		return start(main);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
		screens.add(ac);
		settle();
		return ac.get();
	}

	/** Starts the activity that the app asked for last, or null if it asked for none. */
	public static <T extends Activity> T next() throws Exception {
		settle();
		Intent i = shadowOf(app()).getNextStartedActivity();
		return i == null ? null : AppHost.<T>start(i);
	}

	/** Runs the main looper until the condition holds, letting background work finish. */
	public static boolean waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The screens of this run; a finishing one is destroyed as the device does. */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		screens.removeIf(ac -> ac.get().getApplication() != app() || ac.get().isFinishing() && ac.pause().stop().destroy() != null);
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	public static void click(View v) {
		v.performClick();
		settle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The seeded merchant of the web service stand-in (stubs/server/seed.txt). */
	public static final String MERCHANT = "13800000001", PASSWORD = "wyd123456";

	/** The login screen of a first run, after the guide. */
	public static Activity loginScreen() throws Exception {
		freshDevice();
		launch();
		click(next(), R.id.img_start);
		return next();
	}

	/** The screen that a later run opens from the launcher. */
	public static Activity relaunch() throws Exception {
		launch();
		return next();
	}

	/** A first run from the launcher through the guide, login and walkthrough to the main screen. */
	public static SlidingActivity mainScreen() throws Exception {
		return mainScreen(loginScreen());
	}

	/** The merchant logs in on the login screen and goes through the walkthrough, if it shows, to the main screen. */
	public static SlidingActivity mainScreen(Activity login) throws Exception {
		type(login, R.id.edt_login_name, MERCHANT);
		type(login, R.id.edt_login_pass, PASSWORD);
		click(login, R.id.btn_login);
		Activity a = null;
		while (waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null)
				&& !((a = next()) instanceof SlidingActivity)) {
			first(a.getWindow().getDecorView(), ImageView.class)
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		return (SlidingActivity) a;
	}

	/** The phone as the call service that LoginActivity started listens to it. */
	public static ShadowTelephonyManager phone() {
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(TelListenService.class.getName(), started.getComponent().getClassName());
		Context service = Robolectric.buildService(TelListenService.class, started).create().startCommand(0, 1).get();
		return shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/** A call from tel rings: the caller card. */
	public static View ring(ShadowTelephonyManager phone, String tel) {
		phone.setCallState(CALL_STATE_RINGING, tel);
		settle();
		assertTrue(MyWindowManager.isWindowShowing());
		return MyWindowManager.windowview;
	}

	/** The call ends, its work is done: the screen the service opened. */
	public static Intent hangUp(ShadowTelephonyManager phone) {
		phone.setCallState(CALL_STATE_IDLE);
		drain();
		assertFalse(MyWindowManager.isWindowShowing());
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Lets the background tasks started so far finish. */
	public static void drain() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		assertTrue(waitFor(done::get));
	}

	/** The phone book: name, number, sort key (as the phone keeps it) for each contact. */
	public static void phoneBook(String... f) {
		Object[][] rows = new Object[f.length / 3][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Object[] { f[3 * i], f[3 * i + 1], 0, i + 1, f[3 * i + 2] };
		phoneData("com.android.contacts", "display_name data1 photo_id contact_id sort_key_alt", rows);
	}

	/** The main screen after enabling the address book with all of these phone contacts (name, number, sort key), uploaded. */
	public static SlidingActivity imported(String... phoneBook) throws Exception {
		phoneBook(phoneBook);
		SlidingActivity main = mainScreen();
		click(main, R.id.ll_start_sync);
		Activity pick = next();
		click(pick, R.id.choose_all);
		importAndReturn(main, pick, phoneBook.length / 3);
		assertTrue(waitFor(() -> "0".equals(query("select count(*) from Tbl_App_Contacts where Status=? and Tel<>?", "1", ""))));
		return main;
	}

	/** Imports the contacts chosen on the pick screen and returns to the contacts list, which then shows that many. */
	public static void importAndReturn(Activity main, Activity pick, int listed) {
		click(pick, R.id.btn_inputphone);
		assertTrue(waitFor(pick::isFinishing));
		assertEquals("同步至本地成功!", toast());
		result(main, pick);
		ListView list = main.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> list.getCount() == listed));
	}

	/** Hands the result that a screen set to the screen that started it. */
	public static void result(Activity to, Activity from) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle();
	}

	/** The row of a list that shows the text, or null. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (shows(v, text))
				return v;
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/** Clicks the view: the activity that the app asks for, once its background work is done. */
	public static Intent asked(View v) {
		v.performClick();
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Clicks a view of the screen and starts the activity that the app asks for. */
	public static <T extends Activity> T opened(Activity a, int id) throws Exception {
		return start(asked(a.findViewById(id)));
	}

	/** The screen once its progress view has gone. */
	public static <T extends Activity> T loaded(T a) {
		assertTrue(waitFor(() -> a.findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE));
		return a;
	}

	/** The number card that the contacts list opens from the row that shows the text (after asking the server for its link id). */
	public static PhoneDetailActivity card(Activity main, String text) throws Exception {
		return start(asked(row(main.findViewById(R.id.list_view), text).findViewById(R.id.ll_contactsinfo)));
	}

	/** Now + days. */
	public static Calendar cal(int days) {
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DAY_OF_MONTH, days);
		return t;
	}

	/** Now + days in a date pattern. */
	public static String day(int days, String pattern) {
		return new SimpleDateFormat(pattern).format(cal(days).getTime());
	}

	/** Opens the card's booking dialog and lets its room list arrive. */
	public static Dialog bookingDialog(PhoneDetailActivity c) {
		click(c, R.id.tv_recerve);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> ((Spinner) d.findViewById(R.id.sp_box)).getAdapter() != null));
		return d;
	}

	/** Books room number box on the card for now + days at h:m. */
	public static void book(PhoneDetailActivity c, int days, int h, int m, int box, String remark) {
		Dialog d = bookingDialog(c);
		pick(d, R.id.btn_date, R.id.btn_time, days, h, m);
		((Spinner) d.findViewById(R.id.sp_box)).setSelection(box);
		settle();
		((TextView) d.findViewById(R.id.edt_remark)).setText(remark);
		click(d.findViewById(R.id.btn_submmit));
	}

	/** Sets now + days at h:m through the pickers of a dialog's date and time buttons. */
	public static void pick(Dialog d, int dateButton, int timeButton, int days, int h, int m) {
		Calendar t = cal(days);
		click(d.findViewById(dateButton));
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
		click(dp.getButton(Dialog.BUTTON_POSITIVE));
		click(d.findViewById(timeButton));
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(h, m);
		click(tp.getButton(Dialog.BUTTON_POSITIVE));
	}

	/** The rows of a query on the app's database, columns joined by "," and rows by ";", or null if none. */
	public static String query(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			StringBuilder sb = new StringBuilder();
			while (c.moveToNext())
				for (int i = 0; i < c.getColumnCount(); i++)
					sb.append(i > 0 ? "," : c.isFirst() ? "" : ";").append(c.getString(i));
			return c.getCount() == 0 ? null : sb.toString();
		} finally {
			db.close();
		}
	}

	/** The logged-in account as the app sends it. */
	public static String userid() {
		try {
			return DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A web service call's parameters as the app passes them, from name, value pairs. */
	public static ArrayList<PropertyInfo> params(Object... kv) {
		ArrayList<PropertyInfo> ps = new ArrayList<>();
		for (int i = 0; i < kv.length; i += 2) {
			PropertyInfo p = new PropertyInfo();
			p.setName((String) kv[i]);
			p.setValue(kv[i + 1]);
			ps.add(p);
		}
		return ps;
	}

	/** A web service call through the app's connectWYD: the reply. */
	public static JSONObject ws(String second, String third, String method, Object... kv) {
		try {
			return new JSONObject(ConnectWebservice2.getInStance().connectWYD(second, third, method, params(kv)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The contact that the web service holds for this number (QueryTelFromInfo), or null. */
	public static JSONObject onServer(String tel) {
		JSONObject o = ws(Util.second_level_Contacts, Util.third_level_Contacts, Util.queryTelFromInfo_url, "userid", userid(), "tel", tel);
		return o.optInt("state") == 1 ? o.optJSONArray("data").optJSONObject(0) : null;
	}

	/** The first view of a type in a tree. */
	@SuppressWarnings("unchecked")
	public static <V extends View> V first(View v, Class<V> type) {
		if (type.isInstance(v)) {
			return (V) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The phone's own rows under an authority, as the device keeps them, answering the app's "column=?" and "column > n"
	 * selections; an inserted row comes first and observers are told.
	 */
	public static void phoneData(String authority, String columns, Object[]... rows) {
		List<String> cols = Arrays.asList(columns.split(" "));
		LinkedList<Object[]> data = new LinkedList<>(Arrays.asList(rows));
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(proj);
				String[] gt = sel == null ? null : sel.split(" *> *");
				for (Object[] r : data)
					if (sel == null || (gt.length > 1 ? ((Number) r[cols.indexOf(gt[0])]).longValue() > Long.parseLong(gt[1])
							: String.valueOf(r[cols.indexOf(sel.replace("=?", ""))]).equals(args[0])))
						c.addRow(Arrays.stream(proj).map(p -> cols.contains(p) ? r[cols.indexOf(p)] : null).toArray());
				return c;
			}

			@Override
			public Uri insert(Uri uri, ContentValues v) {
				data.addFirst(cols.stream().map(v::get).toArray());
				app().getContentResolver().notifyChange(uri, null);
				return uri;
			}

			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts that a user sees on the screen. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
