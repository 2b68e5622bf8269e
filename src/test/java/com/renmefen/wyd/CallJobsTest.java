/*
 * Robolectric tests that drive the app's call jobs end to end through AppHost: a first run imports
 * phone contacts and logs in, `phone()` binds the call-listening service that the login started,
 * and `ring`/`hangUp` move the shadow telephony state to show and dismiss the caller card. Each
 * test then checks three things: what the app wrote to its database (`Tbl_app_tel`,
 * `Tbl_App_Contacts`), what the calls tab, number card and history screen show, and which intents
 * the app asked for. `phone()` has to run after the login, because it consumes the started-service
 * intent the login left behind.
 */
package com.renmefen.wyd;

import static android.telephony.TelephonyManager.*;
import static com.renmefen.wyd.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.activity.welcome.WelcomeActivity;
import com.renmefen.wyd.service.MyWindowManager;
import com.renmefen.wyd.util.Util;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Every test begins from `freshDevice()` by way of `imported` or `mainScreen`, so no database row
 * or call record carries over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

	/** Answered on the caller card, the call lasts a second. */
	private static void answer(ShadowTelephonyManager phone, View card) throws Exception {
		// The card has to be gone before the phone goes off-hook. Sleeping 1100 ms then lets a
		// full second pass, so the recorded length (`Tel_long`) is 1 when the call later goes
		// idle, as the first test expects.
		card.findViewById(R.id.iv_jieting).performClick();
		assertFalse(MyWindowManager.isWindowShowing());
		phone.setCallState(CALL_STATE_OFFHOOK);
		Thread.sleep(1100);
	}

	/**
	 * The tab loads its rows in the background. The list only becomes visible once they are in, so
	 * rows are read after that point.
	 */
	private static ListView callsTab(SlidingActivity main) {
		click(main, R.id.ll_call);
		ListView calls = main.findViewById(R.id.lv_tel);
		assertTrue(waitFor(() -> calls.getVisibility() == View.VISIBLE));
		return calls;
	}

	/**
	 * Icons are compared by the drawable resource the image was created from, not by bitmap, so
	 * tests can assert `R.drawable` ids directly.
	 */
	private static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void assertAsked(String action, String data, Intent i) {
		assertEquals(action, i.getAction());
		assertEquals(data, i.getDataString());
	}

	@Test
	public void incomingCallsShowTheCallerCardAndReachTheCallsTab() throws Exception {
		// A booking one day ahead at 18:30 in the first room gives the caller card a last booking
		// time and room to show when this number rings.
		SlidingActivity main = imported("Zhang San", "13922229871", "Zhang San");
		book(card(main, "13922229871"), 1, 18, 30, 0, "");
		ShadowTelephonyManager phone = phone();
		View card = ring(phone, "13922229871");
		assertEquals("Zhang San", text(card, R.id.tv_username));
		assertEquals("13922229871", text(card, R.id.tv_tel));
		assertEquals("浙江杭州", text(card, R.id.tv_area));
		assertEquals(day(1, "yyyy-MM-dd 18:30"), text(card, R.id.tv_lasttime));
		assertEquals("牡丹厅", text(card, R.id.tv_lastbox));
		// This call is answered. The caller card's last time must match the booking, e.g.
		// tomorrow's date followed by 18:30.
		answer(phone, card);
		// After the call the service asks for the welcome screen with "from"=call. It needs
		// `FLAG_ACTIVITY_NEW_TASK` because it starts an activity from a service, not from an
		// activity.
		Intent welcome = hangUp(phone);
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals("call", welcome.getStringExtra("from"));
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		start(welcome);
		assertEquals("call", shadowOf(app()).getNextStartedActivity().getStringExtra("from"));
		// An answered incoming call is stored as Type 1, from the merchant's account, 1 second
		// long, Status 2.
		assertEquals("1," + MERCHANT + ",1,2", query("select Type, Tel_From, Tel_long, Status from Tbl_app_tel where Tel_To=?", "13922229871"));

		// An unknown number that rings and is never answered is stored as Type 3, 0 seconds,
		// Status 2. It is also added to the contacts with Source 3.
		card = ring(phone, "13911120002");
		assertEquals("13911120002", text(card, R.id.tv_tel));
		hangUp(phone);
		assertEquals("3,0,2", query("select Type, Tel_long, Status from Tbl_app_tel where Tel_To=?", "13911120002"));
		assertEquals("3", query("select Source from Tbl_App_Contacts where Tel=?", "13911120002"));

		// The known caller's row shows its name, area and the `img_callin2` icon. The unanswered
		// unknown caller shows a placeholder name, `img_callin1` and the not-pushed text.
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
		imported("Li Si", "13911130001", "Li Si");
		// `mainScreen()` goes through `freshDevice()`, which deletes the app's database, so the
		// number now exists only on the server. Clearing `wyd_firstin` puts that preference file
		// back as the first run found it.
		app().getSharedPreferences("wyd_firstin", 0).edit().clear().commit();
		mainScreen();
		ShadowTelephonyManager phone = phone();
		View card = ring(phone, "13911130001");
		// The name only arrives after the card's server query, so it is waited for. Declining on
		// the card closes it before the phone goes idle, and the call is still recorded as Type 3.
		assertTrue(waitFor(() -> "Li Si".equals(text(card, R.id.tv_username))));
		card.findViewById(R.id.iv_guaduan).performClick();
		assertFalse(MyWindowManager.isWindowShowing());
		hangUp(phone);
		assertEquals("3", query("select Type from Tbl_app_tel where Tel_To=?", "13911130001"));
	}

	@Test
	public void theCallsTabReloadsAfterANetworkFailureAndLoadsMore() throws Exception {
		SlidingActivity main = mainScreen();
		ShadowTelephonyManager phone = phone();
		// This creates 21 unanswered incoming calls, numbers ending 10 through 30, each giving one
		// record.
		for (int i = 10; i <= 30; i++) {
			ring(phone, "139111400" + i);
			hangUp(phone);
		}
		ProxySelector was = ProxySelector.getDefault();
		// Sending every connection to a loopback proxy on port 9 makes the tab's first request
		// fail, so the failure prompt shows. The `finally` restores the old selector so reload and
		// every later request reach the web service again.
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
		// After the reload the first load puts 21 entries in the list's count.
		assertEquals(21, calls.getCount());
		// A drag upward from y=300 to y=-20000 in 50 px steps, 50 ms apart, then an up 500 ms
		// later, scrolls to the end of the list. That makes it load more, and a count above 21
		// shows the further page arrived.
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
		// The second contact's number is only "+86". Clicking its call button or its row asks for
		// no activity at all.
		SlidingActivity main = imported("Wang Wu", "13911150001", "Wang Wu", "Nobody", "+86", "Nobody");
		ListView contacts = main.findViewById(R.id.list_view);
		assertAsked(Intent.ACTION_CALL, "tel:13911150001", asked(row(contacts, "13911150001").findViewById(R.id.tv_call)));
		View empty = row(contacts, "Nobody");
		empty.findViewById(R.id.tv_call).performClick();
		empty.findViewById(R.id.ll_contactsinfo).performClick();
		settle();
		assertNull(shadowOf(app()).getNextStartedActivity());

		ShadowTelephonyManager phone = phone();
		// Going off-hook and then idle with no number records nothing. Handing the off-hook state
		// with a number straight to the service's listener records an outgoing call: Type 2,
		// Status 2.
		phone.setCallState(CALL_STATE_OFFHOOK);
		hangUp(phone);
		assertNull(query("select * from Tbl_app_tel"));
		phone.getListener().onCallStateChanged(CALL_STATE_OFFHOOK, "13911150001");
		hangUp(phone);
		assertEquals("2,2", query("select Type, Status from Tbl_app_tel where Tel_To=?", "13911150001"));

		View call = row(callsTab(main), "13911150001");
		assertEquals(R.drawable.img_callout, icon(call, R.id.iv_tel));
		assertAsked(Intent.ACTION_CALL, "tel://13911150001", asked(call.findViewById(R.id.iv_tel)));
		Activity card = start(asked(call.findViewById(R.id.rl_telinfo)));
		assertAsked(Intent.ACTION_CALL, "tel://13911150001", asked(card.findViewById(R.id.btn_call)));
		assertAsked(Intent.ACTION_CALL, "tel://13911150001", asked(card.findViewById(R.id.tv_tel)));
	}

	@Test
	public void theNumberCardOpensFromACallRecordAndFromAContactRowAndSavesACalledNumber() throws Exception {
		// One call from a known contact and one from an unknown number; the unknown number becomes
		// a third contact.
		SlidingActivity main = imported("Zhao Liu", "13911160001", "Zhao Liu", "Sun Qi", "13911160002", "Sun Qi");
		ShadowTelephonyManager phone = phone();
		ring(phone, "13911160001");
		hangUp(phone);
		ring(phone, "13911160009");
		hangUp(phone);

		// A number card opened from a known contact's call record shows the name and the edit
		// label, with the location text hidden.
		Intent fromCall = asked(row(callsTab(main), "13911160001").findViewById(R.id.rl_telinfo));
		Activity card = start(fromCall);
		assertEquals("Zhao Liu", text(card, R.id.tv_name));
		assertEquals("编辑", text(card, R.id.tv_userset));
		assertEquals(View.GONE, card.findViewById(R.id.tv_loc).getVisibility());

		click(main, R.id.ll_contact);
		ListView contacts = main.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> contacts.getCount() == 3));
		// A contact row asks for the card with its number as "tel_from" and a non-empty "link_id".
		// The link id comes from a server call made before the intent is sent.
		Intent fromContact = asked(row(contacts, "13911160002").findViewById(R.id.ll_contactsinfo));
		assertEquals("13911160002", fromContact.getStringExtra("tel_from"));
		assertFalse(fromContact.getStringExtra("link_id").isEmpty());

		// The number added from the call also gets a link id, and its local contact is at Status 2
		// (uploaded).
		Intent added = asked(row(contacts, "13911160009").findViewById(R.id.ll_contactsinfo));
		assertFalse(added.getStringExtra("link_id").isEmpty());
		assertEquals("2", query("select Status from Tbl_App_Contacts where Tel=?", "13911160009"));
		Util.debug = true; // the server's reply is state 1 without a data array
		try {
			Activity withoutData = start(added);
			drain();
			assertEquals("13911160009 新增", text(withoutData, R.id.tv_name) + " " + text(withoutData, R.id.tv_userset));
		} finally {
			Util.debug = false;
		}
		// With normal replies the location becomes visible once the card has applied the server's
		// answer, so that is what the wait watches for.
		Activity addedCard = start(added);
		assertTrue(waitFor(() -> addedCard.findViewById(R.id.tv_loc).getVisibility() == View.VISIBLE));
		assertEquals("13911160009", text(addedCard, R.id.tv_name));
		assertEquals("新增", text(addedCard, R.id.tv_userset));
		// The edit screen for a new number shows only the number. Saving a name stores it locally
		// with an upper-case pinyin sort key and Source 2, then uploads it until the server's
		// `user_name` matches.
		click(addedCard, R.id.tv_userset);
		Activity edit = next();
		assertEquals("新建到本机 | 保存 | 13911160009 |", texts(edit));
		type(edit, R.id.up_contact_name, "周九");
		click(edit, R.id.up_btn_save);
		assertEquals("联系人新增成功!", toast());
		result(addedCard, edit);
		assertEquals("周九 编辑", text(addedCard, R.id.tv_name) + " " + text(addedCard, R.id.tv_userset));
		assertEquals("周九|ZHOU 周 JIU 九|2", query("select User_Name||'|'||Sort_key||'|'||Source from Tbl_App_Contacts where Tel=?",
				"13911160009"));
		assertTrue(waitFor(() -> "周九".equals(onServer("13911160009").optString("user_name"))));
	}

	@Test
	public void oneNumbersCallHistoryIsShownAndCleared() throws Exception {
		SlidingActivity main = imported("Zhou Ba", "13911170001", "Zhou Ba", "Wu Jiu", "13911170002", "Wu Jiu");
		// A contact with no calls opens an empty history: the list is hidden, the prompt is shown,
		// and clearing opens no confirmation dialog.
		Activity card = card(main, "13911170002");
		Activity none = start(asked(card.findViewById(R.id.tv_telrecord)));
		assertEquals(View.GONE, none.findViewById(R.id.lv_telrecord).getVisibility());
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_prompt).getVisibility());
		click(none, R.id.tvset);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ShadowTelephonyManager phone = phone();
		// Two calls from the first number (one answered, one not) and one call from the second.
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
		// The first number's history has 2 entries, and its title ends with "(2)". Summing both
		// icon ids checks there is one `img_callin1` and one `img_callin2` whatever order the list
		// puts them in.
		assertEquals(2, list.getCount());
		assertTrue(text(history, R.id.title_name).endsWith("(2)"));
		assertEquals(R.drawable.img_callin1 + R.drawable.img_callin2,
				icon(list.getAdapter().getView(0, null, list), R.id.iv_call) + icon(list.getAdapter().getView(1, null, list), R.id.iv_call));
		// Confirming the clear deletes that number's records in the background; `drain` waits for
		// that work before the table is checked.
		click(history, R.id.tvset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		drain();
		assertNull(query("select * from Tbl_app_tel where Tel_To=?", "13911170001"));
		assertEquals(View.VISIBLE, history.findViewById(R.id.layout_prompt).getVisibility());
		// Handing the main screen a canceled result for the card's request makes the calls tab
		// reload without the cleared number.
		shadowOf(main).receiveResult(fromCall, Activity.RESULT_CANCELED, null);
		assertTrue(waitFor(() -> calls.getVisibility() == View.VISIBLE));
		assertNull(row(calls, "13911170001"));
		assertNotNull(row(calls, "13911170002"));
	}

	@Test
	public void aPlainSmsIsWrittenFromTheContactsTheNumberCardAndTheMessagesTab() throws Exception {
		SlidingActivity main = imported("Zheng Shi", "13911180001", "Zheng Shi");
		// The contacts row and the number card both compose an SMS to the number ("smsto:" plus
		// the number). The messages tab's add button instead asks for a result with an empty
		// "smsto:".
		assertAsked(Intent.ACTION_SENDTO, "smsto:13911180001", asked(row(main.findViewById(R.id.list_view), "13911180001")
				.findViewById(R.id.tv_sentsms)));
		Activity card = card(main, "13911180001");
		assertAsked(Intent.ACTION_SENDTO, "smsto:13911180001", asked(card.findViewById(R.id.btn_msg)));
		click(main, R.id.ll_message);
		main.findViewById(R.id.btn_add).performClick();
		IntentForResult compose = shadowOf(main).getNextStartedActivityForResult();
		assertAsked(Intent.ACTION_SENDTO, "smsto:", compose.intent);
		// Only the low 16 bits are compared, so any bits set above them don't matter; the request
		// code asked for there is 1.
		assertEquals(1, compose.requestCode & 0xffff);
	}
}
