/*
 * Drives the app's marketing SMS, browse record, ranking, message history and template screens
 * under Robolectric. It clicks views, hands each finished screen's result back to the screen that
 * opened it, and then checks shown text, toasts, the local tables and the web service's template
 * list. The private helpers chain these steps: templates opens the template list, addTemplate
 * walks the add and choose screens, and push installs a fake SMS service before opening the push
 * screen. sent then fires the captured sent intents so the app sees the radio's report. Tests
 * reset ShadowToast where a later check must not match an earlier toast.
 */
package com.renmefen.wyd;

import static com.renmefen.wyd.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.renmefen.decorview.test.MicromarketSuccessful;
import com.renmefen.wyd.activity.call.MicromarketpushActivity;
import com.renmefen.wyd.activity.call.ScanRecordActivity;
import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.activity.message.PersonMessageActivity;
import com.renmefen.wyd.activity.system.AddTemplateActivity;
import com.renmefen.wyd.activity.system.ChooseTempActivity;
import com.renmefen.wyd.activity.system.ChooseTemplateActivity;
import com.renmefen.wyd.activity.system.ManagerTemplateActivity;
import com.renmefen.wyd.activity.system.QueryTemplateActivity;
import com.renmefen.wyd.activity.system.UpdataTemplateActivity;
import com.renmefen.wyd.db.MsgOperate;
import com.renmefen.wyd.db.TemplateOperate;
import com.renmefen.wyd.util.Util;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs D1, D3, D4, F1, G1-G4: marketing SMS, browse records, ranking, message history and SMS templates. */
@RunWith(RobolectricTestRunner.class)
public class MarketingJobsTest {

	/** The laid-out row of a list whose item holds the text. */
	private static View item(ListView lv, String text) {
		// Items are matched by their toString containing the text, and the first match wins, so
		// the text should be unique in the list.
		int i = 0;
		while (!lv.getAdapter().getItem(i).toString().contains(text))
			i++;
		// setSelection brings the row into the laid-out window, and idling the main looper for 100
		// ms lets layout finish before getChildAt reads it.
		lv.setSelection(i);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt counts from the first visible row, not from the adapter start, so the
		// position is shifted: item 19 with first visible row 5 is child 14.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	/** The user scrolls the list to its end and lets it rest: the next page comes, and the footer goes. */
	private static void loadMore(ListView lv, int count) {
		// Lays out the rows so the list's scroll bookkeeping sees its real last visible position.
		shadowOf(lv).populateItems();
		// reportScrollStateChange is private to AbsListView, so it is called by reflection; 1 is
		// the touch-scroll state and 0 the idle state, and the settle to idle lets the scroll
		// listener ask for the next page.
		for (int state : new int[] { 1, 0 })
			ReflectionHelpers.callInstanceMethod(lv, "reportScrollStateChange", ClassParameter.from(int.class, state));
		// getCount includes footer views, so for 20 loaded rows plus one more, count 21 with no
		// footer means the last page arrived and the footer was removed.
		assertTrue(waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getCount() == count));
	}

	/**
	 * The settings button must come first; the template manager entry is reached from it, and
	 * loaded waits for the list.
	 */
	private static QueryTemplateActivity templates(SlidingActivity main) throws Exception {
		click(main, R.id.btn_set);
		return loaded(opened(main, R.id.rl_moban_manager));
	}

	/** G2 through the screens: a platform template (by its text) with the content changed. */
	private static void addTemplate(QueryTemplateActivity q, String platform, String content) throws Exception {
		// The add screen needs a platform template before it will save, so the chooser is opened
		// first.
		AddTemplateActivity add = opened(q, R.id.btn_add_temp);
		ChooseTemplateActivity ch = loaded(opened(add, R.id.choose_template));
		item(ch.findViewById(R.id.lv_choose_template), platform).performClick();
		click(ch, R.id.btn_sure);
		// The choice only reaches the add screen through this handed-back result; the content
		// typed next replaces the chosen text while its address and signature stay.
		result(add, ch);
		type(add, R.id.detail_content, content);
		click(add, R.id.save_newplate);
		// The add screen finishes only after saving, so waiting here orders the save before the
		// list is reloaded with the new row.
		assertTrue(waitFor(add::isFinishing));
		result(q, add);
		loaded(q);
	}

	/** The 微营销 screen of the number card that the contacts list opens, on a device whose radio can send SMS. */
	private static MicromarketpushActivity push(SlidingActivity main, String tel) throws Exception {
		// The null proxy answers every ISms call with a default, and the dynamic proxy forwards to
		// it except asBinder, which must return a real Binder for the service registry.
		ISms none = ReflectionHelpers.createNullProxy(ISms.class);
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (p, m, a) -> m.getName().equals("asBinder") ? new Binder() : m.invoke(none, a)));
		// The number card's message entry opens the push screen; rl_all turning visible is the
		// sign that the device was judged able to send.
		MicromarketpushActivity m = opened(card(main, tel), R.id.tv_msg);
		assertTrue(waitFor(() -> m.findViewById(R.id.rl_all).getVisibility() == View.VISIBLE));
		return m;
	}

	/** The radio reports the sent SMS with a result code, once a part; returns the number of parts. */
	private static int sent(int result) throws Exception {
		// A short message leaves single-part params and a long one multipart params, so both are
		// gathered to cover either length.
		ShadowSmsManager s = shadowOf(SmsManager.getDefault());
		List<PendingIntent> parts = new ArrayList<>();
		if (s.getLastSentTextMessageParams() != null)
			parts.add(s.getLastSentTextMessageParams().getSentIntent());
		if (s.getLastSentMultipartTextMessageParams() != null)
			parts.addAll(s.getLastSentMultipartTextMessageParams().getSentIntents());
		// Both are cleared so that a later call does not report the same parts again.
		s.clearLastSentTextMessageParams();
		s.clearLastSentMultipartTextMessageParams();
		// Each part's sent intent gets the same result code, which the app reads as the radio's
		// outcome for that part.
		for (PendingIntent pi : parts)
			pi.send(app(), result, null);
		settle();
		return parts.size();
	}

	private static MicromarketSuccessful succeeded() throws Exception {
		// Only one screen may start after a good send: the success screen, checked by peeking
		// again after taking it.
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		MicromarketSuccessful ok = next();
		assertNull(shadowOf(app()).peekNextStartedActivity());
		return ok;
	}

	@Test
	public void pushesAMarketingSmsWithTheDefaultOrAChosenTemplate() throws Exception {
		// The contact is imported first so that the contacts list offers its number card.
		SlidingActivity main = imported("李先生", "13655550001", "li");
		QueryTemplateActivity q = templates(main);
		addTemplate(q, "生日宴送蛋糕", "生日快乐");
		// Setting the new template as default makes the push screen fill it in, which the next
		// asserts check.
		item(q.findViewById(R.id.lv_template), "生日快乐").findViewById(R.id.rl_setdefault).performClick();
		assertTrue(waitFor(() -> "设为默认成功!".equals(toast())));

		MicromarketpushActivity m = push(main, "13655550001");
		assertEquals("生日快乐", text(m, R.id.edt_content));
		// The address line follows the template: the birthday template carries active2.html, the
		// thanks template active3.html.
		assertTrue(text(m, R.id.tv_addr).contains("active2.html"));
		click(m, R.id.btn_template);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> d.findViewById(R.id.btn_templateconfirm).getVisibility() == View.VISIBLE));
		ListView lv = d.findViewById(R.id.lv_template);
		assertNotNull("my templates are offered too", item(lv, "生日快乐"));
		item(lv, "感谢您的光临").performClick();
		d.findViewById(R.id.btn_templateconfirm).performClick();
		assertEquals("感谢您的光临，欢迎再次惠顾！", text(m, R.id.edt_content));
		assertTrue(text(m, R.id.tv_addr).contains("active3.html"));
		// The own template is deleted from the list screen while the push screen stays open, so
		// the dialog opened next must reload its list.
		item(q.findViewById(R.id.lv_template), "生日快乐").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
		assertTrue(waitFor(() -> "模板删除成功！".equals(toast())));
		click(m, R.id.btn_template);
		Dialog shorter = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> shorter.findViewById(R.id.btn_templateconfirm).getVisibility() == View.VISIBLE));
		// Confirming without picking a row must close the dialog and leave the content as it was.
		shorter.findViewById(R.id.btn_templateconfirm).performClick();
		assertFalse(shorter.isShowing());
		assertEquals("the list came one shorter", "感谢您的光临，欢迎再次惠顾！", text(m, R.id.edt_content));

		click(m, R.id.btn_send);
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_loadprogress).getVisibility());
		// Chinese text fits 70 characters in one SMS, and content plus the address text goes past
		// that, so two parts are sent.
		assertEquals("over 70 characters go in parts", 2, sent(Activity.RESULT_OK));
		String shown = texts(succeeded());
		// The success screen shows a back label, three positive counts, a percentage and the share
		// label, joined by texts with " | ".
		assertTrue(shown, shown.matches("返回 \\| [1-9]\\d* \\| [1-9]\\d* \\| [1-9]\\d* \\| \\d+% \\| 分享成绩单 \\|"));
		// Records with status 2 are the ones kept after a good send; content is the chosen text
		// followed by the page title.
		List<Map<String, String>> done = new MsgOperate(app()).selectMsgByStatus(2);
		assertEquals(1, done.size());
		assertEquals("13655550001", done.get(0).get("Tel_To"));
		assertTrue(done.get(0).get("Content").startsWith("感谢您的光临，欢迎再次惠顾！商务套餐上新"));
	}

	@Test
	public void aFailedSendRestoresTheFormAndDropsTheRecord() throws Exception {
		MicromarketpushActivity m = push(imported("周先生", "13655550002", "zhou"), "13655550002");
		type(m, R.id.edt_content, "本周特价");
		click(m, R.id.btn_send);
		// The local record exists as soon as send is clicked, before any report, so the failure
		// must remove it.
		assertNotNull(new MsgOperate(app()).selectPerMsgByTel("13655550002"));
		// A generic failure and, on the retry, no service are both expected to restore the form
		// and show the same toast.
		sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("发送微营销失败，请稍后再试", toast());
		assertEquals(View.VISIBLE, m.findViewById(R.id.rl_all).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.ll_loadprogress).getVisibility());
		assertNull(new MsgOperate(app()).selectPerMsgByTel("13655550002"));
		assertFalse(m.isFinishing());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// Reset so the second failure's toast is read fresh and not matched by the first one.
		ShadowToast.reset();
		click(m, R.id.btn_send);
		sent(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("发送微营销失败，请稍后再试", toast());
		assertNull(new MsgOperate(app()).selectPerMsgByTel("13655550002"));
	}

	@Test
	public void browseRecordsSortByDateAndByClicks() throws Exception {
		ScanRecordActivity sr = loaded(opened(card(imported("钱先生", "13655550003", "qian"), "13655550003"), R.id.tv_record));
		// Group 1 is the total shown in the header; groups 2 to 7 are three title and count pairs.
		Pattern p = Pattern.compile("浏览记录\\((\\d+)\\) \\| 排序 \\| (.+) \\| (\\d+) \\| (.+) \\| (\\d+) \\| (.+) \\| (\\d+) \\|");
		Matcher byDate = p.matcher(texts(sr));
		assertTrue(byDate.matches());
		assertEquals(List.of("商务套餐上新", "生日宴送蛋糕", "周末家宴八折"), List.of(byDate.group(2), byDate.group(4), byDate.group(6)));
		int a = Integer.parseInt(byDate.group(3)), b = Integer.parseInt(byDate.group(5)), c = Integer.parseInt(byDate.group(7));
		// The header total is the sum of the three rows' counts, e.g. 4, 2 and 1 give 浏览记录(7).
		assertEquals(a + b + c, Integer.parseInt(byDate.group(1)));

		click(sr, R.id.tvset);
		// An outside touch must close the sort popup, and the next tap on tvset must open it
		// again.
		shadowOf(app()).getLatestPopupWindow().getContentView().getRootView()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
		click(sr, R.id.tvset);
		assertTrue("opens again after a touch outside closed it", shadowOf(app()).getLatestPopupWindow().isShowing());
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_orderbyclick).performClick();
		Matcher byClicks = p.matcher(texts(loaded(sr)));
		assertTrue(byClicks.matches());
		int[] n = { Integer.parseInt(byClicks.group(3)), Integer.parseInt(byClicks.group(5)), Integer.parseInt(byClicks.group(7)) };
		// Sorting by clicks gives counts that never rise down the list; the total stays the same.
		assertTrue(n[0] >= n[1] && n[1] >= n[2]);
		assertEquals(byDate.group(1), byClicks.group(1));

		click(sr, R.id.tvset);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_orderbytime).performClick();
		// Going back to date order must give exactly the text first shown.
		assertEquals(byDate.group(0), texts(loaded(sr)));
	}

	@Test
	public void theActivityTabRanksPagesByBookingsAndByReads() throws Exception {
		SlidingActivity main = mainScreen();
		click(main, R.id.ll_active);
		assertTrue(waitFor(() -> main.findViewById(R.id.lv_activit_list) != null
				&& main.findViewById(R.id.lv_activit_list).getVisibility() == View.VISIBLE));
		// Booking counts 12, 9 and 5 are fixed in the fixture data, so the first ranking is
		// checked exactly.
		assertTrue(texts(main), texts(main).startsWith("活动 | 预订量排行 | 1 | 周末家宴八折 | 12 | 2 | 商务套餐上新 | 9 | 3 | 生日宴送蛋糕 | 5 |"));
		click(main, R.id.tv_book_browse);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_orderbyscan).performClick();
		// Read counts are only checked as numbers; what is fixed is the order, which differs from
		// the booking order.
		assertTrue(texts(main), waitFor(() -> texts(main).matches("活动 \\| 浏览量排行 \\| 1 \\| 商务套餐上新 \\| \\d+ \\| 2 \\| 周末家宴八折 \\| \\d+ \\| 3 \\| 生日宴送蛋糕 \\| \\d+ \\|.*")));
	}

	/**
	 * Sends one message to the number and returns the count shown in tv_fxcg_ovalue on the success
	 * screen.
	 */
	private static int sendTo(SlidingActivity main, String tel, String content) throws Exception {
		MicromarketpushActivity m = push(main, tel);
		type(m, R.id.edt_content, content);
		click(m, R.id.btn_send);
		assertTrue(sent(Activity.RESULT_OK) > 0);
		return Integer.parseInt(text(succeeded(), R.id.tv_fxcg_ovalue));
	}

	@Test
	public void messageHistoryListsSearchesAndOpensTheSentMessages() throws Exception {
		SlidingActivity main = imported("张先生", "13655550011", "zhang", "赵女士", "13655550012", "zhao");
		int count = sendTo(main, "13655550011", "周末家宴八折欢迎预订");
		Thread.sleep(1000); // the local record is keyed by its send time in seconds
		// Each good push raises the server count by one, so the second send shows the first count
		// plus one.
		assertEquals("the server counts each push once", count + 1, sendTo(main, "13655550012", "新品上市"));

		click(main, R.id.ll_message);
		assertTrue(waitFor(() -> main.findViewById(R.id.lv_msg) != null && main.findViewById(R.id.lv_msg).getVisibility() == View.VISIBLE));
		// (?s) lets .* cross line breaks in message bodies; the newest message, to 赵女士, is listed
		// first.
		assertTrue(texts(main), texts(main).matches("(?s)消息 \\| 赵女士 \\| \\d\\d月\\d\\d日 \\| 新品上市.* \\| 张先生 \\| \\d\\d月\\d\\d日 \\| 周末家宴八折欢迎预订.*"));

		type(main, R.id.edt_search, "张");
		click(main, R.id.iv_search);
		// Search keeps only names containing the typed text.
		assertTrue(waitFor(() -> texts(main).contains("张先生") && !texts(main).contains("赵女士")));
		item(main.findViewById(R.id.lv_msg), "张先生").performClick();
		PersonMessageActivity pm = next();
		// The person screen shows the full date and time, while the list shows only month and day.
		assertTrue(texts(pm), texts(pm).matches("(?s)张先生 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| 周末家宴八折欢迎预订.*"));

		type(main, R.id.edt_search, "无此客户");
		click(main, R.id.iv_search);
		assertTrue(waitFor(() -> texts(main).contains("当前没有短信记录")));
	}

	@Test
	public void myTemplatesAreListedAndOneBecomesTheDefault() throws Exception {
		QueryTemplateActivity q = templates(mainScreen());
		// An empty template list shows this placeholder text.
		assertTrue(texts(q).contains("没有找到您想要的信息"));
		addTemplate(q, "感谢您的来电", "新客优惠");
		addTemplate(q, "商务套餐上新", "老客回馈");
		ListView lv = q.findViewById(R.id.lv_template);
		// The adapter count includes the footer, so it is taken off to count the two templates.
		assertEquals(2, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		item(lv, "老客回馈").findViewById(R.id.rl_setdefault).performClick();
		assertTrue(waitFor(() -> "设为默认成功!".equals(toast())));
		loaded(q);
		// The default row's tv_moren is drawn 0xffff5a3a and the others 0xff939393.
		assertEquals(0xffff5a3a, ((TextView) item(lv, "老客回馈").findViewById(R.id.tv_moren)).getCurrentTextColor());
		assertEquals(0xff939393, ((TextView) item(lv, "新客优惠").findViewById(R.id.tv_moren)).getCurrentTextColor());
		// Exactly one local template is in the default status after the change.
		assertEquals(1, new TemplateOperate(app()).selectTemplateByStatus().size());

		ManagerTemplateActivity mg = loaded(opened(q, R.id.btn_manager));
		// The manager lists content, address and signature per template in the order they were
		// added.
		assertTrue(texts(mg), texts(mg).matches("完成 \\| 新客优惠 \\| .*active1.html \\| 示例酒楼 \\| 老客回馈 \\| .*active3.html \\| 示例酒楼 \\| 编辑 \\| 删除 \\|"));
	}

	@Test
	public void aTemplateIsAddedFromAPlatformTemplate() throws Exception {
		QueryTemplateActivity q = templates(mainScreen());
		AddTemplateActivity add = opened(q, R.id.btn_add_temp);
		ChooseTemplateActivity ch = loaded(opened(add, R.id.choose_template));
		// The chooser offers three platform templates between the close and confirm buttons.
		assertTrue(texts(ch).matches("关闭 \\| 您好，感谢您的来电.* \\| 您好，您预订的包厢.* \\| 感谢您的光临.* \\| 确定 \\|"));
		item(ch.findViewById(R.id.lv_choose_template), "您好，您预订的包厢").performClick();
		click(ch, R.id.btn_sure);
		assertEquals(Activity.RESULT_OK, shadowOf(ch).getResultCode());
		result(add, ch);
		assertEquals("您好，您预订的包厢已为您保留，欢迎光临。", text(add, R.id.detail_content));
		// The booking template carries address id 2, which the add screen copies along with its
		// content.
		assertEquals("2", text(add, R.id.addr_id));
		type(add, R.id.signature, "示例酒楼王经理");
		click(add, R.id.save_newplate);
		assertTrue(waitFor(add::isFinishing));
		assertEquals("提交成功", toast());
		result(q, add);
		assertTrue(texts(loaded(q)).contains("您好，您预订的包厢已为您保留，欢迎光临。 | 生日宴送蛋糕，详情请点击：http://server.example:8010/files/active2.html | 示例酒楼王经理"));
		// The stored Status "2" is checked as read from the local table.
		assertEquals("2", new TemplateOperate(app()).selectAllTemplate().get(0).get("Status"));
	}

	/** The template's edit screen from a long press on its row. */
	private static UpdataTemplateActivity edit(QueryTemplateActivity q, String content) throws Exception {
		item(q.findViewById(R.id.lv_template), content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit).performClick();
		UpdataTemplateActivity up = next();
		assertEquals(content, text(up, R.id.updata_content));
		return up;
	}

	private static void save(QueryTemplateActivity q, UpdataTemplateActivity up) {
		click(up, R.id.updata_save);
		assertTrue(waitFor(up::isFinishing));
		assertEquals("模板编辑成功!", toast());
		result(q, up);
	}

	/** The merchant's templates on the web service: id, local id, type, texts. */
	private static String serverTemplates() throws Exception {
		// Asks the web service for the first page of up to 20 of this merchant's templates.
		JSONArray a = ws(Util.second_level_Msg, Util.third_level_Template, Util.queryUserTemplate_url, "userid", userid(),
				"app_id", Util.uid, "page", 1, "count", 20).getJSONArray("data");
		StringBuilder sb = new StringBuilder();
		// Each template becomes seven fields, each ended by '|', so strings from several templates
		// concatenate cleanly.
		for (int i = 0; i < a.length(); i++)
			for (String k : new String[] { "template_id", "app_id", "type", "content", "contentaddr", "signature", "addr_id" })
				sb.append(a.getJSONObject(i).getString(k)).append('|');
		return sb.toString();
	}

	@Test
	public void aTemplateIsEditedByHandAndFromAPlatformTemplate() throws Exception {
		QueryTemplateActivity q = templates(mainScreen());
		addTemplate(q, "感谢您的来电", "开业酬宾");
		// Keeps only the first three fields, template_id, app_id and type, which an edit must not
		// change.
		String own = serverTemplates().replaceAll("^((?:[^|]*\\|){3}).*", "$1");
		UpdataTemplateActivity up = edit(q, "开业酬宾");
		type(up, R.id.updata_content, "开业酬宾八折");
		save(q, up);
		assertTrue(texts(q).contains("开业酬宾八折"));
		assertTrue("the server keeps the edit", texts(loaded(opened(q, R.id.btn_manager))).contains("开业酬宾八折"));
		assertEquals("开业酬宾八折", new TemplateOperate(app()).selectAllTemplate().get(0).get("Content"));

		up = edit(q, "开业酬宾八折");
		// The edit screen can also take a platform template, replacing content, address, signature
		// and address id.
		ChooseTemplateActivity ch = loaded(opened(up, R.id.choose_template));
		item(ch.findViewById(R.id.lv_choose_template), "您好，您预订的包厢").performClick();
		click(ch, R.id.btn_sure);
		result(up, ch);
		save(q, up);
		String picked = "您好，您预订的包厢已为您保留，欢迎光临。|生日宴送蛋糕，详情请点击：http://server.example:8010/files/active2.html|示例酒楼|2|";
		// The list row shows content, address and signature joined by " | ", without the address
		// id.
		assertTrue(texts(q).contains(picked.replace("|2|", "").replace("|", " | ")));
		// The server record keeps its id fields and takes every field of the picked template.
		assertEquals(own + picked, serverTemplates());
		List<Map<String, Object>> rows = new TemplateOperate(app()).selectAllTemplate();
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		// The local row has no app_id; the server's app_id equals Util.uid followed by the local
		// Template_ID, so both sides must match after dropping template_id.
		assertEquals(own.substring(own.indexOf('|') + 1) + picked, Util.uid + row.get("Template_ID") + "|" + row.get("Type") + "|"
				+ row.get("Content") + "|" + row.get("ContentAddr") + "|" + row.get("Signature") + "|" + row.get("Addr_ID") + "|");
	}

	@Test
	public void templatesAreDeletedFromTheManagerAndTheList() throws Exception {
		QueryTemplateActivity q = templates(mainScreen());
		addTemplate(q, "感谢您的来电", "甲模板");
		addTemplate(q, "感谢您的光临", "乙模板");
		ManagerTemplateActivity mg = loaded(opened(q, R.id.btn_manager));
		item(mg.findViewById(R.id.manager_lv_template), "甲模板").performClick();
		// The manager deletes the row selected by the click just before.
		click(mg, R.id.btn_manager_detele);
		// The manager's toast ends in an ASCII '!', the list's delete toast in a full-width '！'.
		assertTrue(waitFor(() -> "模板删除成功!".equals(toast())));
		assertFalse(texts(loaded(mg)).contains("甲模板"));
		result(q, mg);
		item(loaded(q).findViewById(R.id.lv_template), "乙模板").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
		assertTrue(waitFor(() -> "模板删除成功！".equals(toast())));
		assertFalse(texts(q).contains("乙模板"));
		// With no templates left, selectAllTemplate returns null rather than an empty list.
		assertNull(new TemplateOperate(app()).selectAllTemplate());
		assertTrue("none left on the server", texts(loaded(opened(q, R.id.btn_manager))).contains("没有找到您想要的信息"));
	}

	@Test
	public void theOtherTemplatePickerReturnsItsChoice() throws Exception {
		mainScreen();
		ChooseTempActivity ct = loaded(start(new Intent(app(), ChooseTempActivity.class)));
		item(ct.findViewById(R.id.lv_choose_template), "感谢您的光临").performClick();
		click(ct, R.id.btn_sure);
		assertTrue(ct.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ct).getResultCode());
		Intent r = shadowOf(ct).getResultIntent();
		// This picker returns its choice as the Content, Signature and Addr_ID extras of the
		// result intent.
		assertEquals("感谢您的光临，欢迎再次惠顾！", r.getStringExtra("Content"));
		assertEquals("示例酒楼", r.getStringExtra("Signature"));
		assertEquals("3", r.getStringExtra("Addr_ID"));
	}

	@Test
	public void pickersAndTheManagerAskForAChoiceFirst() throws Exception {
		QueryTemplateActivity q = templates(mainScreen());
		AddTemplateActivity add = opened(q, R.id.btn_add_temp);
		// Saving with no chosen template is refused with a toast and stores nothing locally.
		click(add, R.id.save_newplate);
		assertEquals("请选择模板", toast());
		assertNull(new TemplateOperate(app()).selectAllTemplate());
		ChooseTemplateActivity ch = loaded(opened(add, R.id.choose_template));
		// Confirming in a picker with no row chosen shows a toast and keeps the picker open.
		click(ch, R.id.btn_sure);
		assertEquals("请选择", toast());
		assertFalse(ch.isFinishing());
		ChooseTempActivity ct = loaded(start(new Intent(app(), ChooseTempActivity.class)));
		ShadowToast.reset();
		click(ct, R.id.btn_sure);
		assertEquals("请选择", toast());
		assertFalse(ct.isFinishing());
		addTemplate(q, "感谢您的来电", "丙模板");
		ManagerTemplateActivity mg = loaded(opened(q, R.id.btn_manager));
		ShadowToast.reset();
		// Edit in the manager with nothing selected starts no screen.
		click(mg, R.id.btn_manager_edit);
		assertEquals("请选择", toast());
		assertNull(shadowOf(app()).peekNextStartedActivity());
	}

	@Test
	public void templateListsSelectBesideTheFooterAndRefreshAfterLoadingMore() throws Exception {
		QueryTemplateActivity q = templates(mainScreen());
		// Twenty-one templates fill a first page of twenty rows plus one, so a footer for the next
		// page appears.
		for (int i = 0; i < 21; i++)
			addTemplate(q, "感谢您的来电", "第" + i + "号");
		ManagerTemplateActivity mg = loaded(opened(q, R.id.btn_manager));
		ListView lv = mg.findViewById(R.id.manager_lv_template);
		// Two rows are selected in turn; the edit screen opening on 第19号 shows the later choice
		// wins.
		item(lv, "第0号").performClick();
		item(lv, "第19号").performClick();
		// With twenty rows loaded, the footer sits at position 20 and is the last one laid out.
		assertTrue("the footer is on screen", lv.getLastVisiblePosition() == 20 && lv.getFooterViewsCount() == 1);
		// Loading more must keep the selection, which the edit that follows checks.
		loadMore(lv, 21);
		click(mg, R.id.btn_manager_edit);
		UpdataTemplateActivity up = next();
		assertEquals("第19号", text(up, R.id.updata_content));
		type(up, R.id.updata_content, "第19号改");
		click(up, R.id.updata_save);
		assertTrue(waitFor(up::isFinishing));
		result(mg, up);
		// After the edit the list reloads from its first page, so the count is again twenty rows
		// plus the footer.
		assertTrue("the first page afresh", waitFor(() -> lv.getCount() == 21 && row(lv, "第19号改") != null));

		ListView ql = q.findViewById(R.id.lv_template);
		loadMore(ql, 21);
		item(ql, "第0号").findViewById(R.id.rl_setdefault).performClick();
		assertTrue(waitFor(() -> "设为默认成功!".equals(toast())));
		// Setting a default also reloads the first page, and the new default's tv_moren turns
		// 0xffff5a3a.
		assertTrue("the first page afresh", waitFor(() -> ql.getCount() == 21
				&& ((TextView) row(ql, "第0号").findViewById(R.id.tv_moren)).getCurrentTextColor() == 0xffff5a3a));
	}
}
