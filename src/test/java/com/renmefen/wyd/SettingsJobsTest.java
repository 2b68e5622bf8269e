/*
 * Exercises the settings menu and the screens reached from it, such as feedback, the update
 * download, QR sharing, about and help, and statistics sharing, plus several screens started
 * directly by Intent. Network outcomes are steered by swapping the default ProxySelector: pointing
 * it at loopback port 9 makes requests fail. download runs a one-shot HTTP responder on a loopback
 * port to control how many bytes an update delivers. Each swap is undone in a finally block so
 * later requests reach the service again. Sharing is checked through the last ShareSDK log
 * message, and SMS sharing through the Intent the app starts.
 */
package com.renmefen.wyd;

import static com.renmefen.wyd.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renmefen.decorview.test.GuidActivity;
import com.renmefen.decorview.test.MicromarketSuccessful;
import com.renmefen.decorview.test.ShareToFriend;
import com.renmefen.decorview.test.TestGetYzCode;
import com.renmefen.wyd.activity.call.TelRecordActivity;
import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.activity.main.ViewFlipperActivity;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import wydservice.WYDServiceStub;

/** Settings menu jobs H2-H6, sharing D2 and the screens that nothing opens, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * Base that shared and downloadable links are expected to start with; share pages are matched
	 * as this base plus share, digits and .html.
	 */
	private static final String FILES = "http://server.example:8010/files/";

	/**
	 * Opens the side menu, since menu items only act while it is open.
	 */
	private static SlidingActivity menu() throws Exception {
		SlidingActivity s = mainScreen();
		click(s, R.id.btn_set);
		return s;
	}

	/** What the ShareSDK stand-in was last asked to share. */
	private static String shared() {
		List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("ShareSDK");
		// Returns an empty string when nothing was shared yet, so a startsWith check fails with a
		// message instead of throwing.
		return l.isEmpty() ? "" : l.get(l.size() - 1).msg;
	}

	@Test
	public void feedbackIsSent() throws Exception {
		Activity f = opened(menu(), R.id.rl_feedback);
		type(f, R.id.feedcontent, "希望能导出预订记录");
		type(f, R.id.optional_content, "王经理");
		click(f, R.id.feedsave);
		// The screen finishes once the submit succeeds, so the test waits for isFinishing before
		// reading the toast.
		assertTrue(waitFor(f::isFinishing));
		assertEquals("提交成功", toast());
	}

	@Test
	public void feedbackNeedsTextAndTellsWhenTheNetworkDoesNotAnswer() throws Exception {
		Activity f = opened(menu(), R.id.rl_feedback);
		// Empty content is refused before any request.
		click(f, R.id.feedsave);
		assertEquals("意见或建议不可为空", toast());
		type(f, R.id.feedcontent, "建议");
		ProxySelector was = ProxySelector.getDefault();
		// Requests now fail at connection and give the network-failure toast; the old selector is
		// restored in finally.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			click(f, R.id.feedsave);
			assertTrue(waitFor(() -> "网络连接失败".equals(toast())));
		} finally {
			ProxySelector.setDefault(was);
		}
		// A failed submit leaves the screen open.
		assertFalse(f.isFinishing());
	}

	@Test
	public void updateDownloadsTheNamedFileAndTheInstallCheckRefusesIt() throws Exception {
		// External storage is reported as mounted before the update starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SlidingActivity s = menu();
		click(s, R.id.rl_checkupdate);
		// The version dialog appears only after the version query answers; its remark text comes
		// from that answer.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_version) != null));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("修复已知问题", ((TextView) d.findViewById(R.id.tv_remark)).getText().toString());
		d.findViewById(R.id.btn_update_version).performClick();
		assertTrue(waitFor(() -> "网络信号较弱，连接超时，请稍候再试".equals(toast())));
		ProgressBar bar = null;
		// Picks the first shown dialog that holds the progress bar. Later dialogs leave bar
		// unchanged, and if none has it bar stays null and the next line fails.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			bar = bar != null ? bar : (ProgressBar) shown.findViewById(R.id.pb_download);
		assertEquals(100, bar.getProgress());
		// One notification remains, no wyd.apk is left on external storage and no further activity
		// is started.
		assertEquals(1, shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "wyd.apk").exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * The update that the menu offers, downloaded through a proxy on loopback that answers with size bytes, sends sent
	 * of them and, if that is fewer, drops the connection once cut: the download dialog.
	 */
	private static Dialog download(SlidingActivity s, int size, int sent, CountDownLatch cut) throws Exception {
		click(s, R.id.rl_checkupdate);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_version) != null));
		// Port 0 picks a free loopback port; a backlog of 1 fits the single connection accepted.
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// try-with-resources closes both the listening socket and the accepted connection, so
			// one download is served and the port is released.
			try (ServerSocket p = proxy; Socket c = p.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
				// Skips the request line and headers up to the blank line. If the client closes
				// early, readLine returns null and the resulting NullPointerException ends in the
				// catch.
				while (!in.readLine().isEmpty())
					;
				c.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + size + "\r\n\r\n").getBytes());
				// Writes sent zero bytes after announcing size, for example 1024 of 2048, which
				// leaves the body half delivered.
				c.getOutputStream().write(new byte[sent]);
				// Only a short body waits on cut. When sent equals size the latch is never
				// touched, which is why the full download can pass null.
				if (sent < size) {
					cut.await();
					// Linger 0 makes the close at the end of the try reset the connection instead
					// of closing it normally, so the client sees it drop mid-body.
					c.setSoLinger(true, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Daemon, so a responder still blocked on accept or on cut does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		ProxySelector was = ProxySelector.getDefault();
		// The app's request now goes to the responder, which answers the same way whatever URL is
		// asked for.
		ProxySelector.setDefault(ProxySelector.of((InetSocketAddress) proxy.getLocalSocketAddress()));
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_version).performClick();
			// The selector is restored only once the progress dialog is up.
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pb_download) != null));
		} finally {
			ProxySelector.setDefault(was);
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateShowsTheProgressOfALargeFileAndCanBeTriedAgainWhenTheDownloadBreaks() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SlidingActivity s = menu();
		// 22 << 20 is 23,068,672 bytes, all of them sent.
		Dialog d = download(s, 22 << 20, 22 << 20, null);
		assertTrue(waitFor(() -> "网络信号较弱，连接超时，请稍候再试".equals(toast())));
		// A completed download closes the dialog with the bar at 100.
		assertFalse(d.isShowing());
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.pb_download)).getProgress());

		CountDownLatch cut = new CountDownLatch(1);
		// Half of a 2048-byte body is sent, then the connection is cut once the dialog is up.
		Dialog broken = download(s, 2048, 1024, cut);
		cut.countDown();
		assertTrue(waitFor(() -> !broken.isShowing()));
		// After the break no notification stays, and the update can be requested again.
		assertEquals(0, shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		click(s, R.id.rl_checkupdate);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_version) != null));
	}

	@Test
	public void appLinkIsShownAsQrCodeAndSharedToQq() throws Exception {
		Activity q = opened(menu(), R.id.rl_share);
		Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// Reads the shown bitmap's pixels and decodes them with ZXing's QR reader; the code must
		// be the base plus wyd.apk.
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
		assertEquals(FILES + "wyd.apk", code);
		Activity share = opened(q, R.id.ll_share);
		click(share, R.id.ll_share_qq);
		// The QQ item hands the same link to sharing and closes the share screen.
		assertTrue(shared(), shared().startsWith("QQ share") && shared().contains("url=" + FILES + "wyd.apk"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndHelpOpens() throws Exception {
		SlidingActivity s = menu();
		Activity about = opened(s, R.id.rl_about);
		assertEquals("V1.0", text(about, R.id.tv_version));
		Activity help = opened(s, R.id.rl_help);
		// Help opens its own titled screen, and its back link finishes it.
		assertEquals("帮助中心", text(help, R.id.title_name));
		click(help, R.id.ll_back);
		assertTrue(help.isFinishing());
	}

	@Test
	public void menuItemsOpenNothingWhileTheMenuIsClosed() throws Exception {
		SlidingActivity s = menu();
		// A second btn_set click closes the menu, after which neither item starts an activity.
		click(s, R.id.btn_set);
		click(s, R.id.rl_about);
		click(s, R.id.rl_share);
		settle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void marketingResultIsSharedToWeChatMomentsAndSms() throws Exception {
		mainScreen();
		// Count is given as a String extra.
		Activity ok = start(new Intent(app(), MicromarketSuccessful.class).putExtra("Count", "1"));
		String day = day(0, "yyyy-MM-dd");
		// The expected share text carries today's date as yyyy-MM-dd.
		String text = "【示例酒楼】低调秀一下偶" + day + "预订成绩单！";
		// Both WeChat targets are opened from btn_wyx_share. Each must log its platform name, the
		// text and a share page URL with a numeric id.
		for (String p : new String[] { "Wechat", "WechatMoments" }) {
			Activity share = loaded(opened(ok, R.id.btn_wyx_share));
			click(share, p.equals("Wechat") ? R.id.ll_share_weixin : R.id.ll_share_pyquang);
			assertTrue(shared(), shared().startsWith(p + " share") && shared().contains("text=" + text)
					&& shared().matches(".*url=" + FILES + "share\\d+\\.html.*"));
			assertTrue(share.isFinishing());
		}
		Activity share = loaded(opened(ok, R.id.ll_wyx_share));
		click(share, R.id.ll_share_sms);
		Intent sms = shadowOf(app()).getNextStartedActivity();
		// The SMS item starts an intent of the MMS/SMS type, whose body is the text directly
		// followed by the URL.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches(text + FILES + "share\\d+\\.html"));
	}

	@Test
	public void rankingIsSharedBySms() throws Exception {
		Activity st = opened(menu(), R.id.rl_statistical);
		click(st, R.id.tv_tab_paiming);
		// The share bar is shown on the ranking tab.
		assertEquals(View.VISIBLE, st.findViewById(R.id.ll_tjshare).getVisibility());
		// Drops the first five characters of the start date shown; the body must carry what
		// remains for both the start and the end of the range.
		String day = text(st, R.id.p_time_start_tv).substring(5);
		Activity share = loaded(opened(st, R.id.btn_tjshare));
		click(share, R.id.ll_share_sms);
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body"),
				sms.getStringExtra("sms_body").matches("【示例酒楼】" + day + "至" + day + "经理预订排行榜出炉 ！" + FILES + "share\\d+\\.html"));
	}

	@Test
	public void theCancelButtonClosesTheShareScreen() throws Exception {
		// Started directly with a from extra.
		Activity share = start(new Intent(app(), ShareToFriend.class).putExtra("from", "二维码"));
		click(share, R.id.btn_closeshare);
		assertTrue(share.isFinishing());
	}

	@Test
	public void codeTestScreenGetsACodeAndCountsDown() throws Exception {
		freshDevice();
		Activity t = start(new Intent(app(), TestGetYzCode.class));
		type(t, R.id.et_reset_newtel, "13800000002");
		click(t, R.id.btn_reset_yzcode);
		assertTrue(waitFor(() -> "验证码已发送".equals(toast())));
		// The service kept a code for the number.
		assertNotNull(WYDServiceStub.lastSmsCode("13800000002"));
		View b = t.findViewById(R.id.btn_reset_yzcode);
		// The button counts down from 60; both 60 and 59 are accepted depending on whether a tick
		// has run, and the button is not clickable meanwhile.
		assertTrue(text(t, R.id.btn_reset_yzcode), text(t, R.id.btn_reset_yzcode).matches("\\((60|59)\\)重新获取"));
		assertFalse(b.isClickable());
		// 61 seconds of main-looper time runs the countdown out, restoring the label and
		// clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(t, R.id.btn_reset_yzcode));
		assertTrue(b.isClickable());
	}

	@Test
	public void guideTestScreenOpensTheCallRecords() throws Exception {
		mainScreen();
		Activity g = start(new Intent(app(), GuidActivity.class));
		// The guide button opens the call record screen.
		assertTrue(opened(g, R.id.btnguid) instanceof TelRecordActivity);
	}

	@Test
	public void slideShowFlipsThenOpensTheMainScreen() throws Exception {
		Activity v = start(new Intent(app(), ViewFlipperActivity.class));
		ViewFlipper f = v.findViewById(R.id.viewflipper);
		assertEquals(6, f.getChildCount());
		int[][] swipe = { { MotionEvent.ACTION_DOWN, 0, 400 }, { MotionEvent.ACTION_MOVE, 20, 300 },
				{ MotionEvent.ACTION_MOVE, 40, 150 }, { MotionEvent.ACTION_UP, 50, 50 } };
		// Each row holds action, event time in ms and x, with y fixed at 300. The finger moves
		// from x 400 to 50 within 50 ms, a leftward swipe that advances one slide.
		for (int[] e : swipe)
			v.dispatchTouchEvent(MotionEvent.obtain(0, e[1], e[0], e[2], 300, 0));
		assertEquals(1, f.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// After 61 seconds the show starts SlidingActivity on its own and finishes.
		assertEquals(SlidingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(v.isFinishing());

		Activity left = start(new Intent(app(), ViewFlipperActivity.class));
		// Leaving with Back must cancel that timed start.
		left.onBackPressed();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertNull("left with Back, the slide show opens nothing later", shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void shareAndUpdateAnswersAfterTheMainScreenClosedOpenNothing() throws Exception {
		for (int item : new int[] { R.id.rl_share, R.id.rl_checkupdate }) {
			// Main screen for the share item, then a relaunch before the update item.
			SlidingActivity s = item == R.id.rl_share ? mainScreen() : mainScreen(relaunch());
			click(s, R.id.btn_set);
			CountDownLatch answer = new CountDownLatch(1);
			// Parks a task on AsyncTask's serial executor that waits on answer, so background work
			// started by the menu item queues behind it and cannot answer before the screen has
			// finished.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					answer.await();
				} catch (InterruptedException e) {
				}
			});
			click(s, item);
			s.finish();
			settle();
			// Released only after finish; drain and settle then let the queued work and its result
			// run.
			answer.countDown();
			drain();
			settle();
			// A result arriving for the finished screen starts nothing.
			assertNull(shadowOf(app()).getNextStartedActivity());
		}
	}

	@Test
	public void connectWebAsksTheServiceThroughKsoap() throws Exception {
		freshDevice();
		// Calls the app's web service client directly with the version query, and the JSON answer
		// must carry state 1 and the version.
		JSONObject o = new JSONObject(ConnectWebservice2.getInStance().connectWeb(Util.second_level_sys, Util.third_level_Sys,
				Util.queryVersion_url, params("userid", userid(), "no", Util.no)));
		assertEquals(1, o.getInt("state"));
		assertEquals("V1.1", o.getJSONObject("data").getString("version"));
	}
}
