package com.renmefen.wyd;

import static android.telephony.TelephonyManager.*;
import static com.renmefen.wyd.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.activity.welcome.WelcomeActivity;
import com.renmefen.wyd.db.RecerveOperate;
import com.renmefen.wyd.service.MyWindowManager;
import com.renmefen.wyd.service.TelListenService;
import com.renmefen.wyd.util.Util;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

	@Before
	public void process() {
		Util.blSync = false;
	}

	/** The main screen after the phone book (name, number pairs) was imported into the contacts tab. */
	private static SlidingActivity withContacts(String... nameTel) throws Exception {
		Object[][] rows = new Object[nameTel.length / 2][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Object[] { nameTel[2 * i], nameTel[2 * i + 1], 0, i, nameTel[2 * i] };
		phoneData("com.android.contacts", "display_name data1 photo_id contact_id sort_key_alt", rows);
		SlidingActivity main = mainScreen();
		click(main, R.id.ll_start_sync);
		Activity pick = next();
		click(pick, R.id.choose_all);
		click(pick, R.id.btn_inputphone);
		assertTrue(waitFor(pick::isFinishing));
		shadowOf(main).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		ListView list = main.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> list.getCount() == nameTel.length / 2));
		assertTrue(waitFor(() -> row("select count(*) from Tbl_App_Contacts where Status=1 and Tel<>''")[0].equals("0")));
		return main;
	}

	/** The phone as the call service that LoginActivity started listens to it. */
	private static ShadowTelephonyManager phone() {
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(TelListenService.class.getName(), started.getComponent().getClassName());
		Context service = Robolectric.buildService(TelListenService.class, started).create().startCommand(0, 1).get();
		return shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/** A call from tel rings: the caller card. */
	private static View ring(ShadowTelephonyManager phone, String tel) {
		phone.setCallState(CALL_STATE_RINGING, tel);
		settle();
		assertTrue(MyWindowManager.isWindowShowing());
		return MyWindowManager.windowview;
	}

	/** Answered on the caller card, the call lasts a second. */
	private static void answer(ShadowTelephonyManager phone, View card) throws Exception {
		card.findViewById(R.id.iv_jieting).performClick();
		assertFalse(MyWindowManager.isWindowShowing());
		phone.setCallState(CALL_STATE_OFFHOOK);
		Thread.sleep(1100);
	}

	/** The call ends, its work is done: the screen the service opened. */
	private static Intent hangUp(ShadowTelephonyManager phone) {
		phone.setCallState(CALL_STATE_IDLE);
		drain();
		assertFalse(MyWindowManager.isWindowShowing());
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Lets the background tasks started so far finish. */
	private static void drain() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		assertTrue(waitFor(done::get));
	}

	private static String[] row(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			if (!c.moveToFirst())
				return null;
			String[] r = new String[c.getColumnCount()];
			for (int i = 0; i < r.length; i++)
				r[i] = c.getString(i);
			return r;
		} finally {
			db.close();
		}
	}

	private static ListView callsTab(SlidingActivity main) {
		click(main, R.id.ll_call);
		ListView calls = main.findViewById(R.id.lv_tel);
		assertTrue(waitFor(() -> calls.getVisibility() == View.VISIBLE));
		return calls;
	}

	/** The row of a list that shows the text, or null. */
	private static View row(ListView list, String text) {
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

	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The activity the app asked for after a click, once its background work is done. */
	private static Intent asked(View v) {
		v.performClick();
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		return shadowOf(app()).getNextStartedActivity();
	}

	private static void assertAsked(String action, String data, Intent i) {
		assertEquals(action, i.getAction());
		assertEquals(data, i.getDataString());
	}

	@Test
	public void incomingCallsShowTheCallerCardAndReachTheCallsTab() throws Exception {
		SlidingActivity main = withContacts("Zhang San", "13922229871");
		new RecerveOperate(app()).insertRecerve(Util.uid, row("select Link_ID from Tbl_App_Contacts where Tel=?", "13922229871")[0],
				"20991231183000", "1", "牡丹厅", "", Util.UserAccount);
		ShadowTelephonyManager phone = phone();
		View card = ring(phone, "13922229871");
		assertEquals("Zhang San", text(card, R.id.tv_username));
		assertEquals("13922229871", text(card, R.id.tv_tel));
		assertEquals("浙江杭州", text(card, R.id.tv_area));
		assertEquals("2099-12-31 18:30", text(card, R.id.tv_lasttime));
		assertEquals("牡丹厅", text(card, R.id.tv_lastbox));
		answer(phone, card);
		Intent welcome = hangUp(phone);
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals("call", welcome.getStringExtra("from"));
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		start(welcome);
		assertEquals("call", shadowOf(app()).getNextStartedActivity().getStringExtra("from"));
		assertArrayEquals(new String[] { "1", MERCHANT, "1", "2" },
				row("select Type, Tel_From, Tel_long, Status from Tbl_app_tel where Tel_To=?", "13922229871"));

		card = ring(phone, "13911120002");
		assertEquals("13911120002", text(card, R.id.tv_tel));
		hangUp(phone);
		assertArrayEquals(new String[] { "3", "0", "2" }, row("select Type, Tel_long, Status from Tbl_app_tel where Tel_To=?", "13911120002"));
		assertEquals("3", row("select Source from Tbl_App_Contacts where Tel=?", "13911120002")[0]);

		ListView calls = callsTab(main);
		View known = row(calls, "13922229871"), unknown = row(calls, "13911120002");
		assertEquals("Zhang San", text(known, R.id.tv_name));
		assertEquals("浙江杭州", text(known, R.id.tv_area));
		assertEquals(R.drawable.img_callin2, icon(known, R.id.iv_tel));
		assertEquals("（未知）", text(unknown, R.id.tv_name));
		assertEquals(R.drawable.img_callin1, icon(unknown, R.id.iv_tel));
		assertEquals("微营销未推送", text(unknown, R.id.tv_issend));
	}

	@Test
	public void theCallerCardAsksTheServerForANumberThisPhoneDoesNotKnow() throws Exception {
		withContacts("Li Si", "13911130001");
		app().getSharedPreferences("wyd_firstin", 0).edit().clear().commit();
		mainScreen();
		ShadowTelephonyManager phone = phone();
		View card = ring(phone, "13911130001");
		assertTrue(waitFor(() -> "Li Si".equals(text(card, R.id.tv_username))));
		card.findViewById(R.id.iv_guaduan).performClick();
		assertFalse(MyWindowManager.isWindowShowing());
		hangUp(phone);
		assertEquals("3", row("select Type from Tbl_app_tel where Tel_To=?", "13911130001")[0]);
	}

	@Test
	public void theCallsTabReloadsAfterANetworkFailureAndLoadsMore() throws Exception {
		SlidingActivity main = mainScreen();
		ShadowTelephonyManager phone = phone();
		for (int i = 10; i <= 30; i++) {
			ring(phone, "139111400" + i);
			hangUp(phone);
		}
		ProxySelector was = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			click(main, R.id.ll_call);
			assertTrue(waitFor(() -> "网络连接失败".equals(text(main, R.id.tv_prompt))));
		} finally {
			ProxySelector.setDefault(was);
		}
		click(main, R.id.btn_reload);
		ListView calls = main.findViewById(R.id.lv_tel);
		assertTrue(waitFor(() -> calls.getVisibility() == View.VISIBLE));
		assertEquals(21, calls.getCount());
		long t = SystemClock.uptimeMillis();
		calls.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int y = 300; y > -20000; y -= 50)
			calls.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, MotionEvent.ACTION_MOVE, 50, y, 0));
		calls.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, -20000, 0));
		assertTrue(waitFor(() -> calls.getCount() > 21));
		for (int i = 10; i <= 30; i++)
			assertNotNull(row(calls, "139111400" + i));
	}

	@Test
	public void aCustomerIsCalledFromTheContactsTheCallsTabAndTheNumberCard() throws Exception {
		SlidingActivity main = withContacts("Wang Wu", "13911150001", "Nobody", "+86");
		ListView contacts = main.findViewById(R.id.list_view);
		assertAsked(Intent.ACTION_CALL, "tel:13911150001", asked(row(contacts, "13911150001").findViewById(R.id.tv_call)));
		View empty = row(contacts, "Nobody");
		empty.findViewById(R.id.tv_call).performClick();
		empty.findViewById(R.id.ll_contactsinfo).performClick();
		settle();
		assertNull(shadowOf(app()).getNextStartedActivity());

		ShadowTelephonyManager phone = phone();
		phone.setCallState(CALL_STATE_OFFHOOK);
		hangUp(phone);
		assertNull(row("select * from Tbl_app_tel"));
		phone.getListener().onCallStateChanged(CALL_STATE_OFFHOOK, "13911150001");
		hangUp(phone);
		assertArrayEquals(new String[] { "2", "2" }, row("select Type, Status from Tbl_app_tel where Tel_To=?", "13911150001"));

		View call = row(callsTab(main), "13911150001");
		assertEquals(R.drawable.img_callout, icon(call, R.id.iv_tel));
		assertAsked(Intent.ACTION_CALL, "tel://13911150001", asked(call.findViewById(R.id.iv_tel)));
		Activity card = start(asked(call.findViewById(R.id.rl_telinfo)));
		assertAsked(Intent.ACTION_CALL, "tel://13911150001", asked(card.findViewById(R.id.btn_call)));
		assertAsked(Intent.ACTION_CALL, "tel://13911150001", asked(card.findViewById(R.id.tv_tel)));
	}

	@Test
	public void theNumberCardOpensFromACallRecordAndFromAContactRow() throws Exception {
		SlidingActivity main = withContacts("Zhao Liu", "13911160001", "Sun Qi", "13911160002");
		ShadowTelephonyManager phone = phone();
		ring(phone, "13911160001");
		hangUp(phone);
		ring(phone, "13911160009");
		hangUp(phone);

		Intent fromCall = asked(row(callsTab(main), "13911160001").findViewById(R.id.rl_telinfo));
		Activity card = start(fromCall);
		assertEquals("Zhao Liu", text(card, R.id.tv_name));
		assertEquals("编辑", text(card, R.id.tv_userset));
		assertEquals(View.GONE, card.findViewById(R.id.tv_loc).getVisibility());

		click(main, R.id.ll_contact);
		ListView contacts = main.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> contacts.getCount() == 3));
		Intent fromContact = asked(row(contacts, "13911160002").findViewById(R.id.ll_contactsinfo));
		assertEquals("13911160002", fromContact.getStringExtra("tel_from"));
		assertFalse(fromContact.getStringExtra("link_id").isEmpty());

		Intent added = asked(row(contacts, "13911160009").findViewById(R.id.ll_contactsinfo));
		assertFalse(added.getStringExtra("link_id").isEmpty());
		assertEquals("2", row("select Status from Tbl_App_Contacts where Tel=?", "13911160009")[0]);
		Activity addedCard = start(added);
		assertTrue(waitFor(() -> addedCard.findViewById(R.id.tv_loc).getVisibility() == View.VISIBLE));
		assertEquals("13911160009", text(addedCard, R.id.tv_name));
		assertEquals("新增", text(addedCard, R.id.tv_userset));
	}

	@Test
	public void oneNumbersCallHistoryIsShownAndCleared() throws Exception {
		SlidingActivity main = withContacts("Zhou Ba", "13911170001", "Wu Jiu", "13911170002");
		Activity card = start(asked(row((ListView) main.findViewById(R.id.list_view), "13911170002").findViewById(R.id.ll_contactsinfo)));
		Activity none = start(asked(card.findViewById(R.id.tv_telrecord)));
		assertEquals(View.GONE, none.findViewById(R.id.lv_telrecord).getVisibility());
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_prompt).getVisibility());
		click(none, R.id.tvset);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ShadowTelephonyManager phone = phone();
		answer(phone, ring(phone, "13911170001"));
		hangUp(phone);
		ring(phone, "13911170001");
		hangUp(phone);
		ring(phone, "13911170002");
		hangUp(phone);
		ListView calls = callsTab(main);
		Intent fromCall = asked(row(calls, "13911170001").findViewById(R.id.rl_telinfo));
		card = start(fromCall);
		Intent open = asked(card.findViewById(R.id.tv_telrecord));
		assertEquals("13911170001", open.getStringExtra("tel"));
		Activity history = start(open);
		ListView list = history.findViewById(R.id.lv_telrecord);
		assertEquals(2, list.getCount());
		assertTrue(text(history, R.id.title_name).endsWith("(2)"));
		assertEquals(R.drawable.img_callin1 + R.drawable.img_callin2,
				icon(list.getAdapter().getView(0, null, list), R.id.iv_call) + icon(list.getAdapter().getView(1, null, list), R.id.iv_call));
		click(history, R.id.tvset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		drain();
		assertNull(row("select * from Tbl_app_tel where Tel_To=?", "13911170001"));
		assertEquals(View.VISIBLE, history.findViewById(R.id.layout_prompt).getVisibility());
		shadowOf(main).receiveResult(fromCall, Activity.RESULT_CANCELED, null);
		assertTrue(waitFor(() -> calls.getVisibility() == View.VISIBLE));
		assertNull(row(calls, "13911170001"));
		assertNotNull(row(calls, "13911170002"));
	}

	@Test
	public void aPlainSmsIsWrittenFromTheContactsTheNumberCardAndTheMessagesTab() throws Exception {
		SlidingActivity main = withContacts("Zheng Shi", "13911180001");
		View contact = row((ListView) main.findViewById(R.id.list_view), "13911180001");
		assertAsked(Intent.ACTION_SENDTO, "smsto:13911180001", asked(contact.findViewById(R.id.tv_sentsms)));
		Activity card = start(asked(contact.findViewById(R.id.ll_contactsinfo)));
		assertAsked(Intent.ACTION_SENDTO, "smsto:13911180001", asked(card.findViewById(R.id.btn_msg)));
		click(main, R.id.ll_message);
		main.findViewById(R.id.btn_add).performClick();
		IntentForResult compose = shadowOf(main).getNextStartedActivityForResult();
		assertAsked(Intent.ACTION_SENDTO, "smsto:", compose.intent);
		assertEquals(1, compose.requestCode & 0xffff);
	}
}
