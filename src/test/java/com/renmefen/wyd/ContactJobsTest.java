/*
 * Robolectric tests of the contact jobs. Each test fills the device's phone book through AppHost's
 * content-provider helpers, logs in, and works the main screen's contacts list, pick screen, add
 * and edit screens and long-press menu. Results are checked in three places: the rows as the
 * adapter draws them (`rows`), the app's database (`query`), and the web service's copy
 * (`onServer`). Server uploads and list reloads run in the background, so checks on them go
 * through `waitFor`.
 */
package com.renmefen.wyd;

import static com.renmefen.wyd.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.util.Util;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Contacts jobs E1-E6: import from the phone book, browse and search, add, edit, view, delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	private static ListView list(Activity main) {
		return (ListView) main.findViewById(R.id.list_view);
	}

	/** Each row of the contact list as drawn: its letter (first of a group), name, number, last call, last SMS. */
	private static List<String> rows(Activity main) {
		// Each row comes from a fresh `getView` call, so it reflects the adapter's data whatever
		// is scrolled into view. Hidden or empty fields are left out: the first row of a group
		// gives letter, name and number, and a later row of the same group gives no letter.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list(main).getCount(); i++) {
			View v = list(main).getAdapter().getView(i, null, list(main));
			StringBuilder sb = new StringBuilder();
			for (int id : new int[] { R.id.alpha, R.id.name, R.id.number, R.id.last_teltime, R.id.last_sms }) {
				TextView t = v.findViewById(id);
				if (t.getVisibility() == View.VISIBLE && t.length() > 0)
					sb.append(sb.length() > 0 ? " " : "").append(t.getText());
			}
			out.add(sb.toString());
		}
		return out;
	}

	/** Long press on a contact as the finger makes it (down, held, up), which opens nothing else, and one item of the dialog that opens. */
	private static void operate(Activity main, String name, int item) {
		// Selecting the row and idling 100 ms lays it out as a child, so its view can be found
		// among the visible children. If no child shows the name, `v` stays null.
		View v = null;
		for (int i = 0; i < list(main).getCount(); i++)
			if (text(list(main).getAdapter().getView(i, null, list(main)), R.id.name).equals(name))
				list(main).setSelection(i);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < list(main).getChildCount(); i++)
			if (text(list(main).getChildAt(i), R.id.name).equals(name))
				v = list(main).getChildAt(i).findViewById(R.id.ll_contactsinfo);
		// Down, then 1 s idle, then up is held long enough to be a long press. The check that no
		// activity is asked proves it was not also taken as a click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		drain();
		settle();
		assertNull(shadowOf(app()).peekNextStartedActivity());
		click(ShadowDialog.getLatestDialog().findViewById(item));
	}

	/**
	 * `month` is zero-based as in `Calendar`: 1990, 2, 5 is stored as 1990-03-05.
	 */
	private static void pickDate(Activity a, int field, int year, int month, int day) {
		click(a, field);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The title bar's "+" and an item of its pop-up. */
	private static Activity plus(SlidingActivity main, int item) throws Exception {
		// The pop-up item is clicked directly, and `next()` starts the screen the click asked for.
		click(main, R.id.btn_add);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return next();
	}

	/**
	 * The letter overlay is a view added to the window manager, so it is searched for there rather
	 * than in the activity's own view tree.
	 */
	private static boolean overlay(Activity main, String letter) {
		return ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews().stream()
				.anyMatch(v -> v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().equals(letter));
	}

	@Test
	public void importFromThePhoneBookSomeThenAllAndKeepTheListAfterARestart() throws Exception {
		// Five phone-book entries: one with a "+86" prefix, one with no number, and one duplicate.
		// The pick screen lists three, with the prefix dropped.
		phoneBook("张三", "+8613911110001", "zhang 张 san 三", "李四", "13911110002", "li 李 si 四", "王五", "", "wang 王 wu 五",
				"Alice", "13911110004", "Alice", "李四", "13911110002", "li 李 si 四");
		SlidingActivity main = mainScreen();
		ShadowTelephonyManager phone = phone();
		// A call from an unknown number first creates a contact at Status 1, not yet uploaded.
		// That contact then heads the list under "#".
		ring(phone, "13911119099");
		hangUp(phone);
		assertEquals("1", query("select Status from Tbl_App_Contacts where Tel=?", "13911119099"));
		assertEquals("启用通讯录", text(main, R.id.tv_title));
		click(main, R.id.ll_start_sync);
		Activity pick = next();
		assertEquals("联系人导入 | 全选 | 已选中0项 | 张三 | 13911110001 | 选择 | 李四 | 13911110002 | 选择 | Alice | 13911110004 | 选择 | 导入 |",
				texts(pick));
		ListView lv = ((android.app.ListActivity) pick).getListView();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.contactitem_select_cb).performClick();
		assertEquals("已选中1项", text(pick, R.id.tv_checked_number));
		// Importing one ticked entry gives 2 rows: the caller's contact and the imported one.
		importAndReturn(main, pick, 2);
		assertEquals("联系人", text(main, R.id.tv_title));
		assertTrue(waitFor(() -> rows(main).get(0).startsWith("# 13911119099 ")));
		String call = rows(main).get(0);
		assertEquals(Arrays.asList(call, "Z 张三 13911110001"), rows(main));
		assertTrue(waitFor(() -> "0".equals(query("select count(*) from Tbl_App_Contacts where Status=?", "1"))));
		assertNotEquals("0", query("select count(*) from Tbl_app_area"));
		assertEquals("", query("select OwnerShip from Tbl_App_Contacts where Tel=?", "13911110001"));
		assertEquals("张三", onServer("13911110001").getString("user_name"));
		assertEquals("the contact from the call, as it is", "", onServer("13911119099").getString("user_name"));

		// Selecting all three again adds only the two new ones, for 4 rows, so the one imported
		// earlier is not duplicated.
		pick = plus(main, R.id.tv_input_contact);
		click(pick, R.id.ll_choose_all);
		assertEquals("已选中3项", text(pick, R.id.tv_checked_number));
		importAndReturn(main, pick, 4);
		List<String> all = Arrays.asList(call, "A Alice 13911110004", "L 李四 13911110002", "Z 张三 13911110001");
		// The result of `waitFor` is ignored so that a timeout fails in the next line with both
		// lists shown.
		waitFor(() -> rows(main).equals(all));
		assertEquals(all, rows(main));
		assertEquals("LI 李 SI 四", query("select Sort_key from Tbl_App_Contacts where Tel=?", "13911110002"));
		assertEquals("广东深圳", query("select OwnerShip from Tbl_App_Contacts where Tel=?", "13911110004"));
		assertTrue(waitFor(() -> "0".equals(query("select count(*) from Tbl_App_Contacts where Status=?", "1"))));
		assertEquals("李四", onServer("13911110002").getString("user_name"));
		assertEquals("Alice", onServer("13911110004").getString("user_name"));

		// Reset as in a new process before the relaunch. After login the main screen opens on the
		// calls tab, and the contacts are still there.
		Util.blSync = false;
		SlidingActivity again = mainScreen(relaunch());
		assertEquals("通话记录", text(again, R.id.tv_title));
		click(again, R.id.ll_contact);
		assertTrue(waitFor(() -> list(again).getCount() == 4));
		waitFor(() -> rows(again).equals(all));
		assertEquals(all, rows(again));
	}

	@Test
	public void importTakesAPhoneContactWithoutASortKey() throws Exception {
		// A phone contact with neither name nor sort key is still imported and uploaded.
		imported("张三", "13911117001", "zhang 张 san 三", null, "13911117002", null);
		assertNotNull(onServer("13911117002"));
	}

	@Test
	public void aContactTickedBeforeSelectAllAndUntickedAfterIsNotImported() throws Exception {
		phoneBook("张三", "13911119001", "zhang 张 san 三", "李四", "13911119002", "li 李 si 四");
		SlidingActivity main = mainScreen();
		click(main, R.id.ll_start_sync);
		Activity pick = next();
		ListView lv = ((android.app.ListActivity) pick).getListView();
		// Tick first, select all, untick first: one stays selected, and only that one is imported.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.contactitem_select_cb).performClick();
		click(pick, R.id.ll_choose_all);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.contactitem_select_cb).performClick();
		assertEquals("已选中1项", text(pick, R.id.tv_checked_number));
		importAndReturn(main, pick, 1);
		assertEquals(Arrays.asList("L 李四 13911119002"), rows(main));
	}

	@Test
	public void browseByLetterWithLastCallAndSmsAndSearch() throws Exception {
		// `before` is three days back in milliseconds (3 × 86400000). A call at that time shows as
		// month, day and time; an SMS sent today shows as time only.
		long now = System.currentTimeMillis(), before = now - 3 * 86400000L;
		phoneData("call_log", "number name type date duration", new Object[] { "13911112002", "李四", 1, before, 60 });
		phoneData("sms", "address body date", new Object[] { "13911112001", "您好", now });
		SlidingActivity main = imported("张三", "13911112001", "zhang 张 san 三", "赵六", "13911112003", "zhao 赵 liu 六",
				"李四", "13911112002", "li 李 si 四", "Alice", "13911112004", "Alice");
		String call = new SimpleDateFormat("MM月dd日 HH:mm").format(before), sms = new SimpleDateFormat("HH:mm").format(now);
		// The fourth row has no letter because it is the second member of the Z group.
		List<String> all = Arrays.asList("A Alice 13911112004", "L 李四 13911112002 " + call, "Z 张三 13911112001 " + sms,
				"赵六 13911112003");
		waitFor(() -> rows(main).equals(all));
		assertEquals(all, rows(main));

		View bar = main.findViewById(R.id.MyLetterListView01);
		// y at 26.5/27 of the bar's height is the middle of the last of 27 equal slices, which
		// lands on Z as the assertions show. That selects position 2 and shows a Z overlay, which
		// is gone once 2 s have passed.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 26.5f / 27, 0));
		settle();
		assertEquals(2, list(main).getSelectedItemPosition());
		assertTrue(overlay(main, "Z"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(overlay(main, "Z"));

		// A name character filters the list to one row. The digits shared by all four numbers keep
		// all four. A name with no match, after pressing query, only toasts and leaves all four.
		type(main, R.id.et_inputcontent, "李");
		assertTrue(waitFor(() -> rows(main).equals(Arrays.asList("L 李四 13911112002 " + call))));
		type(main, R.id.et_inputcontent, "1391111200");
		assertEquals(4, list(main).getCount());
		type(main, R.id.et_inputcontent, "钱");
		click(main, R.id.btn_query);
		assertEquals("没有查到符合条件的联系人信息", toast());
		assertEquals(4, list(main).getCount());
	}

	@Test
	public void addAContactWithADefaultAvatarSexAndBirthday() throws Exception {
		SlidingActivity main = imported("张三", "13911113001", "zhang 张 san 三", "Alice", "13911113004", "Alice");
		Activity add = plus(main, R.id.tv_add_contact);
		// Default avatar item 2 is chosen and handed back as a result. One tap on the sex icon
		// gives Sex 0, and the picked birthday is stored as 1990-03-05.
		click(add, R.id.contact_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_default_pic).performClick();
		Activity avatar = next();
		GridView gv = avatar.findViewById(R.id.gv_photo);
		gv.performItemClick(gv.getAdapter().getView(2, null, gv), 2, 2);
		result(add, avatar);
		type(add, R.id.contact_name, "钱七");
		type(add, R.id.contact_tel, "13911113007");
		click(add, R.id.img_sex);
		pickDate(add, R.id.contact_birthday, 1990, 2, 5);
		type(add, R.id.contact_hobby, "喝茶");
		click(add, R.id.btn_save);
		assertEquals("新增成功!", toast());
		assertTrue(add.isFinishing());
		result(main, add);
		assertEquals(Arrays.asList("A Alice 13911113004", "Q 钱七 13911113007", "Z 张三 13911113001"), rows(main));
		// The row reaches Status 2 after upload. A stored image string longer than 100 characters
		// and a server image name ending in ".jpg" show the avatar went along.
		assertTrue(waitFor(() -> "2".equals(query("select Status from Tbl_App_Contacts where Tel=?", "13911113007"))));
		assertEquals("QIAN 钱 QI 七|0|1990-03-05|广东深圳", query("select Sort_key||'|'||Sex||'|'||Birthday||'|'||OwnerShip "
				+ "from Tbl_App_Contacts where Tel=?", "13911113007"));
		assertTrue(query("select User_Img from Tbl_App_Contacts where Tel=?", "13911113007").length() > 100);
		JSONObject s = onServer("13911113007");
		assertEquals("钱七|0|喝茶|true", s.getString("user_name") + "|" + s.getString("sex") + "|" + s.getString("hobby") + "|"
				+ s.getString("user_img").endsWith(".jpg"));
	}

	@Test
	public void addScreenRejectsAnEmptyNumberAFutureBirthdayAndAnExistingContact() throws Exception {
		// Checks run in this order: empty number, existing number, birthday next January 1st.
		// After the three refusals the screen stays open and the table still holds the one
		// contact.
		SlidingActivity main = imported("张三", "13911116001", "zhang 张 san 三");
		Activity add = plus(main, R.id.tv_add_contact);
		type(add, R.id.contact_name, "孙八");
		click(add, R.id.btn_save);
		assertEquals("联系方式不可为空", toast());
		type(add, R.id.contact_tel, "13911116001");
		click(add, R.id.btn_save);
		assertEquals("联系人已存在不可重复登记!", toast());
		type(add, R.id.contact_tel, "13911116008");
		pickDate(add, R.id.contact_birthday, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		click(add, R.id.btn_save);
		assertEquals("出生日期不可大于当前日期", toast());
		assertFalse(add.isFinishing());
		assertEquals("1", query("select count(*) from Tbl_App_Contacts"));
	}

	@Test
	public void editAContactFromTheListAndFromItsNumberCard() throws Exception {
		SlidingActivity main = imported("张三", "13911114001", "zhang 张 san 三", "李四", "13911114002", "li 李 si 四",
				"Alice", "13911114004", "Alice");
		// The long-press edit opens with name and number filled in. Renaming moves the row from
		// the Z group to S, the sex tap gives 0, and the change reaches the server.
		operate(main, "张三", R.id.tv_edit);
		Activity edit = next();
		assertEquals("保存到本机 | 保存 | 张三 | 13911114001 |", texts(edit));
		type(edit, R.id.up_contact_name, "孙八");
		type(edit, R.id.up_contact_hobby, "钓鱼");
		click(edit, R.id.up_contact_sex);
		click(edit, R.id.up_btn_save);
		assertEquals("联系人修改成功!", toast());
		result(main, edit);
		assertEquals(Arrays.asList("A Alice 13911114004", "L 李四 13911114002", "S 孙八 13911114001"), rows(main));
		assertTrue(waitFor(() -> "2".equals(query("select Status from Tbl_App_Contacts where Tel=?", "13911114001"))));
		JSONObject s = onServer("13911114001");
		assertEquals("孙八|0|钓鱼", s.getString("user_name") + "|" + s.getString("sex") + "|" + s.getString("hobby"));

		Activity card = card(main, "李四");
		assertEquals("编辑", text(card, R.id.tv_userset));
		// Editing from the number card updates the card at once. Going back hands the card's
		// result to the main screen, which reloads the new name.
		click(card, R.id.tv_userset);
		edit = next();
		type(edit, R.id.up_contact_name, "李小四");
		click(edit, R.id.up_btn_save);
		result(card, edit);
		assertEquals("李小四", text(card, R.id.tv_name));
		click(card, R.id.ll_back);
		result(main, card);
		assertEquals(Arrays.asList("A Alice 13911114004", "L 李小四 13911114002", "S 孙八 13911114001"), rows(main));
		assertTrue(waitFor(() -> onServer("13911114002").optString("user_name").equals("李小四")));
	}

	@Test
	public void viewAContact() throws Exception {
		SlidingActivity main = imported("张三", "13911115001", "zhang 张 san 三", "Alice", "13911115004", "Alice");
		// Details show the name, the upper-cased sort key and the number.
		operate(main, "张三", R.id.tv_detail);
		assertEquals("联系人详情 | 张三 | ZHANG 张 SAN 三 | 13911115001 |", texts(next()));
	}

	@Test
	public void deleteAContactHereAndOnTheServer() throws Exception {
		SlidingActivity main = imported("张三", "13911118001", "zhang 张 san 三", "Alice", "13911118004", "Alice");
		assertNotNull(onServer("13911118004"));
		// The long-press delete removes the local row, so the query returns null. The server loses
		// the contact too, while the other contact stays.
		operate(main, "Alice", R.id.tv_detele);
		assertEquals("删除联系人成功!", toast());
		assertEquals(Arrays.asList("Z 张三 13911118001"), rows(main));
		assertNull(query("select Link_ID from Tbl_App_Contacts where Tel=?", "13911118004"));
		assertTrue(waitFor(() -> onServer("13911118004") == null));
		assertNotNull(onServer("13911118001"));
	}
}
