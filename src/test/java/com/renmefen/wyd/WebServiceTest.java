/*
 * Reaches the web service through the app's own request helpers and its login screen, covering
 * registration, login, contacts, call records, reservations, message templates, messages and the
 * activity list. The helpers chain the calls in order. register asks for an SMS code of type 3 and
 * completes UserAdd with the code WYDServiceStub kept for that phone. loggedIn sets the account
 * fields from a fresh registration, and contact adds a contact, then reads back its link_id. Tests
 * compare the service's JSON answers field by field.
 */
package com.renmefen.wyd;

import static com.renmefen.wyd.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renmefen.decorview.test.GuidImgOne;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wydservice.WYDServiceStub;

/** The web service stand-in reached through the app's own calling code: its login screen and connectWYD. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	/**
	 * Seeded from the clock, modulo 10,000,000, so each run registers new numbers; each
	 * registration then takes the next value.
	 */
	private static int n = (int) (System.currentTimeMillis() % 10000000);

	@Before
	public void device() {
		// Each test starts from a fresh device.
		freshDevice();
	}

	/** A new trial account as FreeUserApply registers it (GetSmsCode type 3, then UserAdd), returning its phone. */
	private static String register(String pwd) throws Exception {
		// Pads n to eight digits after 139, giving 11 digits: n = 1234567 gives 13901234567.
		String tel = String.format("139%08d", n++);
		JSONObject r = ws(Util.second_level_sys, Util.third_level_Sys, Util.getSmsCode_url, "userid", userid(), "tel", tel, "type", "3");
		assertEquals(1, r.getInt("state"));
		// The code is read back from WYDServiceStub and sent with the password encrypted by
		// DES.encryptDES; both calls must answer state 1.
		assertEquals(1, ws(Util.second_level_sys, Util.third_level_Sys, Util.userAdd_url, "true_name", "试用" + tel, "phone", tel,
				"pwd", DES.encryptDES(pwd), "code", WYDServiceStub.lastSmsCode(tel)).getInt("state"));
		return tel;
	}

	/** A new account that the app has logged in as: Util.UserAccount and Util.uid as LoginActivity sets them. */
	private static void loggedIn() throws Exception {
		Util.UserAccount = register("pw1234");
		// uid joins the account, the current time in milliseconds and 1234, and app ids below
		// append a local id to it.
		Util.uid = Util.UserAccount + System.currentTimeMillis() + "1234";
	}

	/** A contact uploaded as ContactFragment.saveContact sends it; its link_id from QueryContactsID. */
	private static String contact(String localId, String tel, String name) throws Exception {
		// Optional fields such as ownership go as null, the rest as fixed values, and the add must
		// answer state 1.
		assertEquals(1, ws(Util.second_level_Contacts, Util.third_level_Contacts, Util.addContacts_url, "userid", userid(),
				"app_id", Util.uid + localId, "type", "2", "source", "1", "tel", tel, "user_name", name, "sort_key", "KE HU",
				"sex", "1", "user_img", "", "base64bytestring", "", "ownership", null, "company", null, "birthday", "1990-01-02",
				"hobby", "茶", "car_no", null, "wechat_no", null, "public_no", null, "remark", null).getInt("state"));
		JSONObject r = ws(Util.second_level_Contacts, Util.third_level_Contacts, Util.queryContactsID_url, "userid", userid(),
				"app_id", Util.uid + localId);
		// Looking up the same app id gives state as the string 1 along with the contact's link_id.
		assertEquals("1", r.getString("state"));
		return r.getString("link_id");
	}

	private static void toastShows(String text) {
		// Polls, since the toast follows a server answer.
		assertTrue(text, waitFor(() -> text.equals(toast())));
	}

	@Test
	public void loginScreenLogsInWithAnAccountUserAddMadeAndTellsUnknownUserAndWrongPassword() throws Exception {
		// Cleared so the last check shows that login set it.
		Util.UserAccount = "";
		String tel = register("trial88");
		Activity login = loginScreen();
		type(login, R.id.edt_login_name, "13999999999x");
		type(login, R.id.edt_login_pass, "trial88");
		click(login, R.id.btn_login);
		// An unknown name gives the no-user toast.
		toastShows("该用户不存在");
		type(login, R.id.edt_login_name, tel);
		type(login, R.id.edt_login_pass, "wrong88");
		click(login, R.id.btn_login);
		toastShows("密码错误");
		// A wrong password is refused and the screen stays open.
		assertFalse(login.isFinishing());
		type(login, R.id.edt_login_pass, "trial88");
		click(login, R.id.btn_login);
		// A correct login greets the merchant by phone number, starts GuidImgOne and finishes the
		// login screen.
		toastShows("您好,商户" + tel);
		assertEquals(GuidImgOne.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(tel, Util.UserAccount);
	}

	@Test
	public void contactsAddedAreFoundByAppIdAndByNumber() throws Exception {
		loggedIn();
		String link = contact("7", "13512345678", "李客户");
		assertFalse(link.isEmpty());
		// Adding again under the same app id with a new name keeps the link_id and stores the new
		// name.
		assertEquals(link, contact("7", "13512345678", "李先生"));
		JSONObject r = ws(Util.second_level_Contacts, Util.third_level_Contacts, Util.queryTelFromInfo_url, "userid", userid(),
				"tel", "13512345678");
		assertEquals("1", r.getString("state"));
		JSONObject d = r.getJSONArray("data").getJSONObject(0);
		// getString throws JSONException for a missing key, so the loop checks that each field is
		// present.
		for (String k : new String[] { "tel", "user_img", "hobby", "last_time", "last_box", "sex" })
			d.getString(k);
		assertEquals("李先生", d.getString("user_name"));
		// An app id never added gives state 4.
		assertEquals("4", ws(Util.second_level_Contacts, Util.third_level_Contacts, Util.queryContactsID_url, "userid", userid(),
				"app_id", Util.uid + "8").getString("state"));
	}

	@Test
	public void callRecordAddedIsListedByQueryTelRecord() throws Exception {
		loggedIn();
		// Adds one call record from another number to the account.
		assertEquals(1, ws(Util.second_level_TelList, Util.third_level_TelList, Util.addTelRecord_url, "userid", userid(),
				"app_id", Util.uid + "1", "link_id", "", "type", "3", "tel_from", "13600001111", "tel_to", Util.UserAccount,
				"tel_time", day(0, "yyyyMMddHHmmss"), "tel_long", "0").getInt("state"));
		JSONObject r = ws(Util.second_level_TelList, Util.third_level_TelList, Util.queryTelRecord_url, "userid", userid(),
				"type", "1", "app_id", Util.uid, "page", 1, "count", 20);
		assertEquals("1", r.getString("state"));
		// Listing by uid finds exactly that record.
		assertEquals(1, r.getInt("total"));
		JSONObject d = r.getJSONArray("data").getJSONObject(0);
		for (String k : new String[] { "app_id", "link_id", "user_name", "tel_time", "isclick" })
			d.getString(k);
		// tel_from and type come back as sent, with issend 0.
		assertEquals("13600001111|3|0", d.getString("tel_from") + "|" + d.getString("type") + "|" + d.getString("issend"));
	}

	@Test
	public void reservationIsCountedByTimeQueryInItsDateRangeOnly() throws Exception {
		loggedIn();
		String link = contact("1", "13700002222", "王客户");
		// A booking for that contact at 18:30 on one day.
		assertEquals(1, ws(Util.second_level_Recerve, Util.third_level_Recerve, Util.addRecerve_url, "userid", userid(),
				"app_id", Util.uid + "1", "link_id", link, "recerve_time", "20250601183000", "box_id", "1", "box_name", "牡丹厅",
				"remark", "靠窗").getInt("state"));
		JSONObject r = ws(Util.second_level_Recerve, Util.third_level_Recerve, Util.timeQuery_url, "userid", userid(),
				"startdate", "20250601", "enddate", "20250601", "page", 1, "count", 20, "type", "1");
		assertEquals("1", r.getString("state"));
		assertEquals(1, r.getInt("total"));
		JSONObject d = r.getJSONArray("data").getJSONObject(0);
		// name comes from the contact, time is written with dashes and a colon, and rownums
		// numbers the row from 1.
		assertEquals("王客户|2025-06-01 18:30|1", d.getString("name") + "|" + d.getString("time") + "|" + d.getString("rownums"));
		// A range after that day finds nothing and answers state 4.
		assertEquals("4", ws(Util.second_level_Recerve, Util.third_level_Recerve, Util.timeQuery_url, "userid", userid(),
				"startdate", "20250602", "enddate", "20250630", "page", 1, "count", 20, "type", "1").getString("state"));
	}

	@Test
	public void templateAddedAndSetAsDefaultIsListedDecoded() throws Exception {
		loggedIn();
		// Text fields are URL-encoded, including spaces, angle brackets and an ampersand, and must
		// be listed decoded.
		JSONObject r = ws(Util.second_level_Msg, Util.third_level_Template, Util.addTemplate_url, "userid", userid(),
				"app_id", Util.uid + "3", "type", "2", "content", URLEncoder.encode("欢迎 光临 <本店> & 再来", "UTF-8"),
				"contentaddr", URLEncoder.encode("详情：http://x.example/a?b=1", "UTF-8"), "signature", URLEncoder.encode("李记", "UTF-8"),
				"addr_id", "2");
		assertEquals("1", r.getString("state"));
		assertTrue(r.has("homeId"));
		String id = r.getString("template_id");
		// After setTemplate the list shows this template with tempstatus 1.
		assertEquals("1", ws(Util.second_level_Msg, Util.third_level_Template, Util.setTemplate_url, "userid", userid(),
				"template_id", id).getString("state"));
		r = ws(Util.second_level_Msg, Util.third_level_Template, Util.queryUserTemplate_url, "userid", userid(), "app_id", Util.uid,
				"page", 1, "count", 20);
		assertEquals(1, r.getInt("total"));
		JSONObject d = r.getJSONArray("data").getJSONObject(0);
		assertEquals(id + "|" + Util.uid + "3|2|欢迎 光临 <本店> & 再来|详情：http://x.example/a?b=1|李记|2|1",
				d.getString("template_id") + "|" + d.getString("app_id") + "|" + d.getString("type") + "|" + d.getString("content")
						+ "|" + d.getString("contentaddr") + "|" + d.getString("signature") + "|" + d.getString("addr_id") + "|"
						+ d.getString("tempstatus"));
	}

	@Test
	public void messagesAddedGrowTheCounts() throws Exception {
		loggedIn();
		JSONObject d = null;
		for (int i = 1; i <= 2; i++) {
			JSONObject r = ws(Util.second_level_Msg, Util.third_level_Msg, Util.addMsg_url, "userid", userid(), "sendtype", "2",
					"type", 0, "app_id", Util.uid + i, "content", URLEncoder.encode("您好 欢迎光临\n李记", "UTF-8"), "addr_id", "1",
					"tel_to", "13800138000", "send_people", Util.UserAccount, "sendtime", day(0, "yyyyMMddHHmmss"), "isrealtime", 1);
			assertEquals("1", r.getString("state"));
			d = r.getJSONObject("data");
			// Each add answers the running count: 1, then 2.
			assertEquals("" + i, d.getString("Count"));
		}
		// After two sends, today's count and the total are both 2, which is 100 percent.
		assertEquals("2|2|100%", d.getString("Todaycount") + "|" + d.getString("All") + "|" + d.getString("Percent"));
	}

	@Test
	public void queryActiveListsTheMerchantsPagesByClicks() throws Exception {
		Util.UserAccount = MERCHANT;
		JSONObject r = ws(Util.second_level_Active, Util.third_level_Active, Util.queryActive_url, "userid", userid(), "sort", 2,
				"page", 1, "count", 20);
		assertEquals("1", r.getString("state"));
		// MERCHANT's account has three activities, returned in the fixed title order checked
		// below.
		assertEquals(3, r.getInt("total"));
		JSONArray a = r.getJSONArray("data");
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			titles.append(a.getJSONObject(i).getString("title")).append(' ');
			// parseInt throws unless actcount is a whole number.
			Integer.parseInt(a.getJSONObject(i).getString("actcount"));
			// Each addr lies under the service's files address for activities.
			assertTrue(a.getJSONObject(i).getString("addr").startsWith("http://server.example:8010/files/active"));
		}
		assertEquals("商务套餐上新 周末家宴八折 生日宴送蛋糕 ", titles.toString());
	}
}
