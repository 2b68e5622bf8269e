/*
 * Drives reservation work through the app's real screens under Robolectric. It covers bookings
 * made from a customer's number card, the card's reservation list with its arrival, edit, delete
 * and hide actions, and the three tabs of the booking statistics screen. Each test builds a
 * customer with the shared helpers and books through book. It then checks what the screens show
 * against the local Tbl_app_Recerve rows read through ROWS and, where the server matters, against
 * the web service's answer. Checks on uploads poll with waitFor instead of asserting once. The
 * private helpers carry out the gestures the tests need: building list rows, a timed long press,
 * setting wheel pickers and firing a list's scroll-state change.
 */
package com.renmefen.wyd;

import static com.renmefen.wyd.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmefen.wyd.activity.call.PhoneDetailActivity;
import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Reservations on the number card (C1-C5) and the booking statistics of the menu (H1). */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobsTest {

	/**
	 * Rows come back in Recerve_ID order, so in booking order. Tests compare them with strings
	 * whose columns are the time as yyyyMMddHHmmss, the room name, the remark, IsCome, IsShow and
	 * Status. Rows are joined by ";" with no trailing separator.
	 */
	private static final String ROWS = "select Recerve_Time,Box_Name,Remark,IsCome,IsShow,Status from Tbl_app_Recerve order by Recerve_ID";

	/** The customer's reservation list, opened from the card, once the uploads of n bookings are done. */
	private static Activity records(PhoneDetailActivity c, int n) throws Exception {
		// Waits until every row's Status reads 2. The expected text is n copies of "2;", so the
		// query result gets one ";" appended to match: with n = 2 that is "2;2" plus ";" against
		// "2;2;". A row at another status, or a missing or extra row, keeps the wait going.
		assertTrue(waitFor(() -> "2;".repeat(n).equals(query("select Status from Tbl_app_Recerve") + ";")));
		click(c, R.id.tv_recerverecord);
		return next();
	}

	/** The row of the reservation list that shows hh:mm. */
	private static View row(Activity a, String hm) {
		ListView lv = a.findViewById(R.id.lv_reserverecord);
		// Makes the list build its row views; without this getChildCount can be zero and no row
		// would be found.
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (((TextView) lv.getChildAt(i).findViewById(R.id.tv_time)).getText().toString().equals(hm))
				return lv.getChildAt(i);
		// No row matched, so the message carries the whole screen's text to show which times were
		// listed.
		throw new AssertionError(hm + " not in " + texts(a));
	}

	/** A finger held on the view past the long-press time, then lifted. */
	private static void longPress(View v) {
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state, so the
		// press lands at (1, 1) inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Runs the main looper 100 ms past the long-press timeout so the view's pending long-press
		// callback fires while the finger is still down. Lifting earlier would end the gesture as
		// a plain tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	/** Sets the wheel date picker that a date field opens to now + days and confirms it. */
	private static void wheel(Activity a, int field, int days) {
		Calendar t = cal(days);
		click(a, field);
		// The picker is the latest popup window. Its year wheel is set to 20 plus the difference
		// from the current year, so a date later this year selects 20 and one in the next year
		// selects 21. The month wheel takes Calendar's zero-based month as is, and the day wheel
		// is zero-based, hence day of month minus 1.
		View w = shadowOf(app()).getLatestPopupWindow().getContentView();
		((WheelView) w.findViewById(R.id.year)).setCurrentItem(20 + t.get(Calendar.YEAR) - cal(0).get(Calendar.YEAR));
		((WheelView) w.findViewById(R.id.month)).setCurrentItem(t.get(Calendar.MONTH));
		((WheelView) w.findViewById(R.id.day)).setCurrentItem(t.get(Calendar.DAY_OF_MONTH) - 1);
		click(w.findViewById(R.id.ok_btn));
	}

	/**
	 * The menu is opened with btn_set before its statistics item is chosen, because items clicked
	 * while the menu is closed open nothing.
	 */
	private static Activity statistics(SlidingActivity s) throws Exception {
		click(s, R.id.btn_set);
		click(s, R.id.rl_statistical);
		return next();
	}

	private static void refresh(Activity st, int button, String shows) {
		click(st, button);
		// Polls because the figures arrive after the click; on failure the message is the screen's
		// current text.
		assertTrue(texts(st), waitFor(() -> texts(st).contains(shows)));
	}

	/** Scrolls the list to its end and lets its last page arrive: then it holds its n rows and no footer. */
	private static void loadMore(ListView lv, int n) {
		// Builds the rows first so the list has children when the scroll state is reported.
		shadowOf(lv).populateItems();
		// Reports a touch scroll (1) and then idle (0), AbsListView's scroll-state values, through
		// reflection. The list is never really scrolled here.
		for (int state : new int[] { 1, 0 })
			ReflectionHelpers.callInstanceMethod(lv, "reportScrollStateChange", ClassParameter.from(int.class, state));
		// Done once the footer is gone and the adapter holds exactly n rows, for example 21 after
		// the further page has been added.
		assertTrue(waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getCount() == n));
	}

	@Test
	public void c1BooksRoomsFromTheNumberCardAndUploadsThem() throws Exception {
		PhoneDetailActivity c = card(imported("张订房", "13911190001", "zhang"), "13911190001");
		// book takes days ahead, hour, minute, room index and remark. The expected rows show room
		// index 0, 1 and 2 stored as 牡丹厅, 芙蓉厅 and 大厅8号桌.
		book(c, 1, 18, 30, 1, "靠窗");
		assertEquals("预订成功", toast());
		// A successful booking closes its dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		book(c, 2, 9, 5, 2, "");
		// Both bookings end up with IsCome 0, IsShow 1 and Status 2. The empty remark of the
		// second leaves nothing between two commas.
		assertTrue(waitFor(() -> (day(1, "yyyyMMdd183000,芙蓉厅,靠窗,0,1,2;") + day(2, "yyyyMMdd090500,大厅8号桌,,0,1,2")).equals(query(ROWS))));
	}

	@Test
	public void c1RefusesABookingWithoutARoomOrInThePast() throws Exception {
		PhoneDetailActivity c = card(imported("", "13911190002", "13911190002"), "13911190002");
		c.findViewById(R.id.tv_recerve).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Submitting at once, before a room is chosen, gives the no-room message.
		d.findViewById(R.id.btn_submmit).performClick();
		assertEquals("您还未设置包厢，请先设置！", toast());
		// The first dialog is dismissed so bookingDialog opens a fresh one.
		d.dismiss();
		settle();
		d = bookingDialog(c);
		// One day back at 20:00 is in the past, so the time check refuses it.
		pick(d, R.id.btn_date, R.id.btn_time, -1, 20, 0);
		click(d.findViewById(R.id.btn_submmit));
		assertEquals("预订时间不能小于当前时间", toast());
		// The refused booking keeps the dialog open and writes no row, so ROWS reads null.
		assertTrue(d.isShowing());
		assertNull(query(ROWS));
	}

	@Test
	public void c2ListsTheCustomersReservationsAndMarksArrival() throws Exception {
		PhoneDetailActivity c = card(imported("刘到店", "13911190003", "liu"), "13911190003");
		book(c, 1, 18, 30, 0, "");
		book(c, 3, 11, 0, 1, "");
		Activity r = records(c, 2);
		// The header reads the count in brackets followed by the manage link, with the screen's
		// texts joined by " | ".
		assertTrue(texts(r), texts(r).startsWith("预订记录(2) | 管理 | "));
		assertTrue(texts(r).contains(day(3, "MM月dd日  | 11:00")) && texts(r).contains(day(1, "MM月dd日  | 18:30")));
		// Outside manage mode, tapping the state icon marks arrival: the first row's IsCome turns
		// from 0 to 1.
		click(row(r, "18:30").findViewById(R.id.iv_state));
		assertTrue(waitFor(() -> query(ROWS).startsWith(day(1, "yyyyMMdd183000,牡丹厅,,1,1,2;"))));
		// The row is looked up again rather than reused, so the check reads the row as it is shown
		// now.
		ImageView come = row(r, "18:30").findViewById(R.id.iv_state);
		assertEquals(R.drawable.button_come, shadowOf(come.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void c3EditsAReservation() throws Exception {
		PhoneDetailActivity c = card(imported("陈改期", "13911190004", "chen"), "13911190004");
		book(c, 1, 18, 30, 1, "生日");
		Activity r = records(c, 1);
		// Tapping a row opens the edit dialog filled from that record.
		click(row(r, "18:30"));
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner sp = d.findViewById(R.id.sp_edit_box);
		// The room spinner only shows the stored room once the room list has arrived, hence the
		// wait.
		assertTrue(waitFor(() -> "芙蓉厅".equals(sp.getSelectedItem())));
		assertEquals("生日", ((TextView) d.findViewById(R.id.edt_edit_remark)).getText().toString());
		// Moves the booking to four days ahead at 19:15, then picks room index 2.
		pick(d, R.id.btn_edit_date, R.id.btn_edit_time, 4, 19, 15);
		sp.setSelection(2);
		settle();
		click(d.findViewById(R.id.btn_edit_submmit));
		assertEquals("修改成功", toast());
		// row throws unless the list now shows 19:15.
		row(r, "19:15");
		// Still a single row, changed in place, with the remark kept and Status back at 2.
		assertTrue(waitFor(() -> day(4, "yyyyMMdd191500,大厅8号桌,生日,0,1,2").equals(query(ROWS))));
	}

	@Test
	public void c1c3AskForARoomWhenTheRoomListFailsOrHasNone() throws Exception {
		SlidingActivity s = imported("吴换房", "13911190010", "wu");
		PhoneDetailActivity c = card(s, "13911190010");
		book(c, 1, 18, 30, 1, "");
		book(c, 2, 12, 0, 2, "");
		Activity r = records(c, 2);
		click(row(r, "18:30"));
		Spinner sp = ShadowDialog.getLatestDialog().findViewById(R.id.sp_edit_box);
		// The first edit dialog shows its stored room, so the room list works before it is made to
		// fail.
		assertTrue(waitFor(() -> "芙蓉厅".equals(sp.getSelectedItem())));
		ProxySelector was = ProxySelector.getDefault();
		// Routing every connection through loopback port 9 makes the room-list request fail. The
		// previous selector is restored in finally so later requests connect again.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			click(row(r, "12:00"));
			assertTrue(waitFor(() -> "获取包厢列表失败".equals(toast())));
		} finally {
			ProxySelector.setDefault(was);
		}
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit_submmit));
		// Without the room list, the second record's room is not preselected, so submitting is
		// refused.
		assertEquals("not the room of the record before", "请选择预订包厢", toast());

		c = card(s, "13911190010");
		Util.debug = true; // its room list is state 1 without rooms
		try {
			click(c, R.id.tv_recerve);
			drain();
			click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submmit));
			assertEquals("您还未设置包厢，请先设置！", toast());
			r = records(c, 2);
			click(row(r, "18:30"));
			drain();
			click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit_submmit));
			assertEquals("请选择预订包厢", toast());
		} finally {
			Util.debug = false;
		}
		// Neither refused submit changed the stored bookings.
		assertEquals(day(1, "yyyyMMdd183000,芙蓉厅,,0,1,2;") + day(2, "yyyyMMdd120000,大厅8号桌,,0,1,2"), query(ROWS));
	}

	@Test
	public void c4DeletesAReservationHereAndOnTheServer() throws Exception {
		PhoneDetailActivity c = card(imported("赵取消", "13911190005", "zhao"), "13911190005");
		// Forty days ahead is a day no other test in this class books, so the server query below
		// sees only these two.
		book(c, 40, 18, 30, 0, "");
		book(c, 40, 12, 0, 1, "");
		Activity r = records(c, 2);
		longPress(row(r, "12:00"));
		// The long-press dialog's tv_hide item removes the 12:00 booking from the list and from
		// Tbl_app_Recerve.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_hide));
		assertTrue(texts(r).startsWith("预订记录(1) | 管理 | "));
		row(r, "18:30");
		assertEquals(day(40, "yyyyMMdd183000,牡丹厅,,0,1,2"), query(ROWS));
		String d = day(40, "yyyyMMdd");
		// Polls the server's time query for that one day, page 1 of 20: it must still list 18:30
		// but no longer 12:00.
		assertTrue(waitFor(() -> {
			String s = ws(Util.second_level_Recerve, Util.third_level_Recerve, Util.timeQuery_url, "userid", userid(), "startdate", d,
					"enddate", d, "page", 1, "count", 20, "type", "1").toString();
			return s.contains("18:30") && !s.contains("12:00");
		}));
	}

	@Test
	public void c5HidesAndShowsReservationsInManageMode() throws Exception {
		PhoneDetailActivity c = card(imported("孙隐藏", "13911190006", "sun"), "13911190006");
		book(c, 1, 18, 30, 0, "");
		book(c, 2, 12, 0, 1, "");
		Activity r = records(c, 2);
		// tvset toggles manage mode; while it is on, the bar offers cancel, show all and hide all.
		click(r, R.id.tvset);
		assertTrue(texts(r).contains("取消 | ") && texts(r).endsWith("全部显示 | 全部隐藏 |"));
		click(row(r, "12:00").findViewById(R.id.iv_state));
		// In manage mode the state icon toggles visibility, not arrival: the 12:00 row gets IsShow
		// 0 while its IsCome stays 0.
		assertTrue(waitFor(() -> query(ROWS).endsWith("120000,芙蓉厅,,0,0,2")));
		// The count stays at 2 while managing; the hidden row drops out only after manage mode is
		// left.
		assertTrue(texts(r).startsWith("预订记录(2)"));
		click(r, R.id.tvset);
		assertTrue(texts(r).startsWith("预订记录(1) | 管理 | "));
		row(r, "18:30");
		click(r, R.id.tvset);
		// Hide all covers both rows, so leaving manage mode shows the empty-list text.
		click(r, R.id.btn_allhide);
		click(r, R.id.tvset);
		assertTrue(texts(r).contains("当前没有预订记录"));
		click(r, R.id.tvset);
		click(r, R.id.btn_allshow);
		click(r, R.id.tvset);
		assertTrue(texts(r).startsWith("预订记录(2) | 管理 | "));
		// After show all, both rows are visible again and neither was marked as arrived.
		assertEquals("0,1;0,1", query("select IsCome,IsShow from Tbl_app_Recerve"));
	}

	@Test
	public void h1ShowsTheBookingStatisticsOverTheChosenDates() throws Exception {
		// Imports two customers; the second has an empty name, so the name ranking lists it by
		// phone number.
		SlidingActivity s = imported("李统计", "13911190007", "li", "", "13911190008", "13911190008");
		PhoneDetailActivity c = card(s, "13911190007");
		book(c, 200, 18, 30, 1, "");
		book(c, 201, 12, 0, 0, "");
		book(card(s, "13911190008"), 201, 19, 0, 2, "");
		// All three bookings on days 200 and 201 must be uploaded before the statistics are read.
		assertTrue(waitFor(() -> "2;2;2".equals(query("select Status from Tbl_app_Recerve"))));
		Activity st = loaded(statistics(s));
		wheel(st, R.id.t_time_start_tv, 201);
		click(st, R.id.t_imv_refresh);
		// A start date after the end date is refused with a toast.
		assertEquals("结束日期不可小于开始日期", toast());
		wheel(st, R.id.t_time_start_tv, 200);
		wheel(st, R.id.t_time_end_tv, 201);
		refresh(st, R.id.t_imv_refresh, "3条预订");
		// Each listed booking shows its number, its date and time, and the customer's name.
		assertTrue(texts(st).contains(day(200, "1 | yyyy-MM-dd 18:30 | 李统计 | 2 | ")));
		click(st, R.id.tv_tab_name);
		wheel(st, R.id.n_time_start_tv, 200);
		wheel(st, R.id.n_time_end_tv, 201);
		// The name tab ranks customers by bookings: the first with 2, then the second, shown by
		// number, with 1.
		refresh(st, R.id.n_imv_refresh, "2人预订3次 | 排名 | 姓名 | 预订次数 | 1 | 李统计 | 2次 | 2 | 13911190008 | 1次");
		click(st, R.id.tv_tab_paiming);
		wheel(st, R.id.p_time_start_tv, 200);
		wheel(st, R.id.p_time_end_tv, 201);
		// The ranking tab counts by who took the bookings, and all three were taken under one
		// account.
		refresh(st, R.id.p_imv_refresh, "1人接订3次 | 排名 | 接订人 | 接订次数 | 1 | 王经理 | 3次");
	}

	@Test
	public void h1RefreshesAfterLoadingMoreLikeAFreshQuery() throws Exception {
		SlidingActivity s = imported("周常客", "13911190009", "zhou");
		PhoneDetailActivity c = card(s, "13911190009");
		// 21 bookings on day 300, at 08:00 through 08:20.
		for (int i = 0; i < 21; i++)
			book(c, 300, 8, i, 0, "");
		// The count query binds Status as a parameter and waits for all 21 uploads.
		assertTrue(waitFor(() -> "21".equals(query("select count(*) from Tbl_app_Recerve where Status=?", "2"))));
		Activity st = statistics(s);
		wheel(st, R.id.t_time_start_tv, 300);
		wheel(st, R.id.t_time_end_tv, 300);
		refresh(st, R.id.t_imv_refresh, "21条预订");
		ListView lv = st.findViewById(R.id.lv_ordtime);
		loadMore(lv, 21);
		// A day with no bookings must then show the empty prompt instead of keeping the rows
		// loaded before.
		wheel(st, R.id.t_time_start_tv, 301);
		wheel(st, R.id.t_time_end_tv, 301);
		click(st, R.id.t_imv_refresh);
		// The prompt is found through the list's parent.
		View prompt = ((View) lv.getParent()).findViewById(R.id.layout_prompt);
		assertTrue(waitFor(() -> prompt.getVisibility() == View.VISIBLE));
		assertEquals("没有找到您想要的信息", ((TextView) prompt.findViewById(R.id.tv_prompt)).getText().toString());
	}

	@Test
	public void h1RanksMoreThanAPageOfStaffAndLoadsTheRest() throws Exception {
		// i runs from 10 to 30, which is 21 values, giving phones 13999000010 to 13999000030 and
		// app ids staff10 to staff30. Each add must answer state 1.
		SlidingActivity s = mainScreen();
		for (int i = 10; i <= 30; i++) // each of 21 staff books a room on their own phone
			assertEquals(1, ws(Util.second_level_Recerve, Util.third_level_Recerve, Util.addRecerve_url, "userid", DES.encryptDES("139990000" + i),
					"app_id", "staff" + i, "link_id", "", "recerve_time", day(400, "yyyyMMdd") + "0800", "box_id", "1", "box_name", "牡丹厅",
					"remark", "").optInt("state"));
		Activity st = statistics(s);
		click(st, R.id.tv_tab_paiming);
		wheel(st, R.id.p_time_start_tv, 400);
		wheel(st, R.id.p_time_end_tv, 400);
		// 21 staff with one booking each.
		refresh(st, R.id.p_imv_refresh, "21人接订21次");
		ListView lv = st.findViewById(R.id.lv_ordpaimin);
		loadMore(lv, 21);
		shadowOf(lv).populateItems();
		// After loading more, rows 20 and 21 show the last two staff.
		assertTrue(texts(st).contains("20 | 员工29 | 1次 | 21 | 员工30 | 1次"));
	}
}
