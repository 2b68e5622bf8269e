/*
 * Robolectric tests that drive the account flows through the real screens. Accounts, passwords and
 * SMS codes come from WYDServiceStub, and screen helpers such as click, type, next and relaunch
 * come from AppHost. Tests run in name order. Incoming texts are simulated by inserting rows into
 * the SMS inbox, so the code screens' observers react as on a device. laterText then checks that
 * leaving a code screen removes its observer.
 */
package com.renmefen.wyd;

import static com.renmefen.wyd.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.renmefen.decorview.test.*;
import com.renmefen.wyd.activity.login.ApplyForActivity;
import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.activity.system.GuideActivity;
import com.renmefen.wyd.activity.welcome.WelcomeActivity;
import com.renmefen.wyd.service.TelListenService;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wydservice.WYDServiceStub;

/** Account jobs A1..A6: log in, free trial, password reset, profile completion, walkthrough, logout. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {

	/** The phone's SMS store, empty at first. */
	@Before
	public void smsStore() {
		phoneData("sms", "body date");
	}

	/** A text arrives in the phone's inbox. */
	private static void textArrives(String body) {
		ContentValues sms = new ContentValues();
		sms.put("body", body);
		sms.put("date", System.currentTimeMillis());
		app().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		settle();
	}

	private static final String ORDINARY_TEXT = "周六包厢还有吗";

	/** An ordinary text on a later screen: the code screens listen no more. */
	private static void laterText() {
		textArrives(ORDINARY_TEXT);
		assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
	}

	/** The web service's text with the code that it sent last to the number. */
	private static String codeText(String tel) {
		// Builds a text in the message format the screens have to pull the code from.
		return "【商户】" + WYDServiceStub.lastSmsCode(tel) + "（验证码，1分钟内有效）";
	}

	/** Clicks and waits for the screen's answer (a toast or a started screen); returns the latest toast. */
	private static String submit(Activity a, int id) {
		// The toast count is taken before the click so the wait sees only a new toast or a newly
		// started screen.
		int n = ShadowToast.shownToastCount();
		click(a, id);
		// A started screen alone also ends the wait, in which case the returned toast is whichever
		// came last.
		waitFor(() -> ShadowToast.shownToastCount() > n || shadowOf(app()).peekNextStartedActivity() != null);
		return toast();
	}

	private static String logIn(Activity login, String user, String pwd) {
		type(login, R.id.edt_login_name, user);
		type(login, R.id.edt_login_pass, pwd);
		return submit(login, R.id.btn_login);
	}

	private static void assertFilled(Activity login, String user, String pwd, boolean remembered) {
		// Compares the three values as one string, such as "13700002001/trial1/false", so a
		// failure shows all of them.
		assertEquals(user + "/" + pwd + "/" + remembered, text(login, R.id.edt_login_name) + "/"
				+ text(login, R.id.edt_login_pass) + "/" + ((CheckBox) login.findViewById(R.id.cb_jzpsw)).isChecked());
	}

	/** A trial account made through the login screen's link (the code typed or from a text); back on the login. */
	private static Activity register(Activity login, String tel, String pwd, boolean bySms) throws Exception {
		click(login, R.id.tv_apply_for);
		Activity about = next();
		assertTrue(about instanceof ApplyForActivity);
		click(about, R.id.btn_apply);
		Activity form = next();
		type(form, R.id.ed_telas_account, tel);
		type(form, R.id.ed_inp_name, "试用" + tel);
		type(form, R.id.ed_apl_password, pwd);
		// Asking for a code also starts the countdown checked below.
		assertEquals("验证码已发送", submit(form, R.id.tv_get_password));
		if (bySms) {
			// The label follows the countdown format, for example "(58)重新获取", and the control
			// cannot be clicked.
			assertTrue(text(form, R.id.tv_get_password).matches("\\(\\d+\\)重新获取"));
			assertFalse(form.findViewById(R.id.tv_get_password).isClickable());
			// An ordinary text must leave the code field empty.
			textArrives(ORDINARY_TEXT);
			assertEquals("", text(form, R.id.ed_apply_yzcode));
			textArrives(codeText(tel));
			assertEquals("the code field filled from the text", WYDServiceStub.lastSmsCode(tel), text(form, R.id.ed_apply_yzcode));
			// Idling 61 simulated seconds goes past the 60-second countdown, so its finish
			// restores the label.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertEquals("获取验证码", text(form, R.id.tv_get_password));
		} else {
			type(form, R.id.ed_apply_yzcode, WYDServiceStub.lastSmsCode(tel));
		}
		assertEquals("试用注册成功", submit(form, R.id.btn_register));
		Activity back = next();
		// After sign-up, the login screen holds the new number and password, with remember left
		// unchecked.
		assertFilled(back, tel, pwd, false);
		return back;
	}

	@Test
	public void a1_logInRemembersTheAccountAndLogsInAgainFromACall() throws Exception {
		Activity login = loginScreen();
		type(login, R.id.edt_login_name, MERCHANT);
		type(login, R.id.edt_login_pass, PASSWORD);
		// Checks "remember" before logging in.
		click(login, R.id.cb_jzpsw);
		assertEquals("您好,示例酒楼", submit(login, R.id.btn_login));
		assertEquals(GuidImgOne.class, next().getClass());
		// A relaunch shows both the saved account and the password, with remember checked.
		assertFilled(relaunch(), MERCHANT, PASSWORD, true);

		// Declining first must finish the login screen; confirming then logs in with the saved
		// password.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			start(new Intent(app(), WelcomeActivity.class).putExtra("from", "call"));
			login = next();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("马上登录微预订吗？", shadowOf(d).getMessage());
			d.getButton(button).performClick();
			settle();
			if (button == AlertDialog.BUTTON_NEGATIVE)
				assertTrue(login.isFinishing());
		}
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals("您好,示例酒楼", toast());
		assertEquals(SlidingActivity.class, next().getClass());
	}

	@Test
	public void a1_loginRefusesEmptyPasswordWrongPasswordUnknownAndExpiredAccounts() throws Exception {
		Activity login = loginScreen();
		// A password of one space counts as empty.
		assertEquals("用户名或密码不能为空", logIn(login, MERCHANT, " "));
		assertEquals("密码错误", logIn(login, MERCHANT, "wyd654321"));
		assertEquals("该用户不存在", logIn(login, "13700009999", PASSWORD));
		assertEquals("该账号已过期", logIn(login, "13800000002", PASSWORD));
		// None of the refused logins starts a screen.
		assertNull(shadowOf(app()).peekNextStartedActivity());
	}

	@Test
	public void a1_logInWithoutRememberingKeepsNoPassword() throws Exception {
		assertEquals("您好,示例酒楼", logIn(loginScreen(), MERCHANT, PASSWORD));
		assertEquals(GuidImgOne.class, next().getClass());
		// Without remember, only the account name comes back.
		assertFilled(relaunch(), MERCHANT, "", false);

		start(new Intent(app(), WelcomeActivity.class).putExtra("from", "call"));
		Activity login = next();
		int toasts = ShadowToast.shownToastCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets queued work finish so the check below would see any login the dialog had sent.
		drain();
		settle();
		assertFilled(login, MERCHANT, "", false);
		assertEquals("no login is sent without a password", toasts, ShadowToast.shownToastCount());
		assertNull(shadowOf(app()).peekNextStartedActivity());
	}

	@Test
	public void a2_freeTrialAccountsAreFilledInOnLoginAndLogIn() throws Exception {
		Activity login = register(loginScreen(), "13700002001", "trial1", false);
		// Checks that the first sign-up's code screen stopped listening before the second sign-up
		// uses a text.
		laterText();
		login = register(login, "13700002002", "trial2", true);
		assertEquals("您好,商户13700002002", submit(login, R.id.btn_login));
		assertEquals(GuidImgOne.class, next().getClass());
	}

	@Test
	public void a3_resetPasswordRefusesTheOldOneAndTakesTheNew() throws Exception {
		Activity login = loginScreen();
		// Round 1 submits with no code and then with mismatched passwords; round 2 lets the code
		// text arrive before asking for a code.
		for (int i = 1; i <= 2; i++) {
			String tel = "1370000300" + i, pwd = "new" + i;
			login = register(login, tel, "old" + i, false);
			click(login, R.id.tv_reset_pws);
			Activity reset = next();
			type(reset, R.id.et_reset_newtel, tel);
			if (i == 1) {
				assertEquals("请输入验证码", submit(reset, R.id.btn_reset_next));
			} else {
				textArrives(ORDINARY_TEXT);
				assertEquals("", text(reset, R.id.et_reset_getyzcode));
				textArrives(codeText(tel));
				assertEquals("a code text before asking fills the field", WYDServiceStub.lastSmsCode(tel), text(reset, R.id.et_reset_getyzcode));
			}
			assertEquals("验证码已发送", submit(reset, R.id.btn_reset_yzcode));
			type(reset, R.id.et_reset_getyzcode, WYDServiceStub.lastSmsCode(tel));
			assertEquals("提交成功", submit(reset, R.id.btn_reset_next));
			Activity set = next();
			type(set, R.id.et_reset_newpaws, pwd);
			if (i == 1) {
				type(set, R.id.et_reinput_pws, pwd + "x");
				assertEquals("两次密码输入不一致，请重新输入", submit(set, R.id.et_resetsure));
			}
			type(set, R.id.et_reinput_pws, pwd);
			assertEquals("重置密码成功!", submit(set, R.id.et_resetsure));
			login = next();
			assertFilled(login, tel, pwd, false);
			assertEquals("密码错误", logIn(login, tel, "old" + i));
			assertEquals("您好,商户" + tel, logIn(login, tel, pwd));
			// The walkthrough was already shown in round 1, so round 2's login opens the main
			// screen.
			assertEquals(i == 1 ? GuidImgOne.class : SlidingActivity.class, next().getClass());
			if (i == 1)
				laterText();
			login = relaunch();
		}
	}

	@Test
	public void a4_profileCompletionAfterLoginThenTheWalkthroughAndNextTimeTheMainScreen() throws Exception {
		Activity login = loginScreen();
		// This account is sent to the profile form after login.
		assertEquals("您好,示例饭店", logIn(login, "13800000003", PASSWORD));
		Activity form = next();
		assertEquals(Improve_Registration.class, form.getClass());
		click(form, R.id.ll_back);
		laterText();
		// Backing out of the form and logging in again shows the form again.
		assertEquals("您好,示例饭店", logIn(relaunch(), "13800000003", PASSWORD));
		form = next();
		type(form, R.id.complet_tel, "13700004001");
		// The form refuses to submit without a name.
		assertEquals("请输您的姓名", submit(form, R.id.complet_sure));
		type(form, R.id.complet_name, "李老板");
		assertEquals("验证码已发送", submit(form, R.id.complet_getyzcode));
		textArrives(ORDINARY_TEXT);
		assertEquals("", text(form, R.id.complet_yzcode));
		textArrives(codeText("13700004001"));
		assertEquals(WYDServiceStub.lastSmsCode("13700004001"), text(form, R.id.complet_yzcode));
		assertEquals("信息完善成功", submit(form, R.id.complet_sure));
		// After completion comes the walkthrough, and the next login goes straight to the main
		// screen.
		assertEquals(GuidImgOne.class, next().getClass());
		assertEquals("您好,示例饭店", logIn(relaunch(), "13800000003", PASSWORD));
		assertEquals(SlidingActivity.class, next().getClass());
	}

	@Test
	public void a5_guideAndWalkthroughOnceADeviceAndTheGuideAgainFromTheMenu() throws Exception {
		freshDevice();
		launch();
		Activity guide = next();
		assertEquals(GuideActivity.class, guide.getClass());
		click(guide, R.id.img_start);
		assertEquals("您好,示例酒楼", logIn(next(), MERCHANT, PASSWORD));
		// Each of the six walkthrough pages advances when its first ImageView is touched.
		for (Class<?> page : new Class<?>[] { GuidImgOne.class, GuidImgTwo.class, GuidImgThree.class, GuidImgFore.class,
				GuidImgFive.class, GuidImgSixe.class }) {
			Activity a = next();
			assertEquals(page, a.getClass());
			first(a.getWindow().getDecorView(), ImageView.class)
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		Activity main = next();
		assertEquals(SlidingActivity.class, main.getClass());
		click(main, R.id.btn_set);
		// Opens the guide again from the settings menu.
		click(main, R.id.rl_userguide);
		guide = next();
		assertEquals(GuideActivity.class, guide.getClass());
		click(guide, R.id.img_start);
		assertTrue(guide.isFinishing());
		assertNull("the guide from the menu only closes", shadowOf(app()).peekNextStartedActivity());

		// A new account on the same device skips the guide and the walkthrough.
		Activity login = register(relaunch(), "13700005001", "trial5", false);
		assertEquals("您好,商户13700005001", submit(login, R.id.btn_login));
		assertEquals(SlidingActivity.class, next().getClass());
	}

	/** FragmentSet ends with System.exit(0): a SecurityManager (Java 17) turns the exit into an exception. */
	private static void logOut(Activity main) {
		click(main, R.id.btn_set);
		click(main, R.id.rl_exit);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定注销账户并退出吗?", shadowOf(d).getMessage());
		// Declining the dialog keeps the screen open.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(main.isFinishing());
		click(main, R.id.rl_exit);
		// An array, so the anonymous manager can record the status.
		int[] exit = { -1 };
		// The empty checkPermission lets every other check pass, including clearing the manager in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				// Throwing stops System.exit from ending the test JVM.
				throw new SecurityException("exit");
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
		} catch (SecurityException e) {
			// the app's exit
		} finally {
			// Always removed, so later tests run without it.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertTrue(main.isFinishing());
		// Logging out must stop the call-listening service.
		assertEquals(TelListenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void a6_logoutKeepsOrClearsTheSavedAccountStopsTheCallServiceAndExits() throws Exception {
		logOut(mainScreen());
		Activity login = relaunch();
		// After this logout, the login fields and remember come back empty.
		assertFilled(login, "", "", false);
		login = register(login, "13700006001", "trial6", false);
		click(login, R.id.cb_jzpsw);
		assertEquals("您好,商户13700006001", submit(login, R.id.btn_login));
		logOut(next());
		// A remembered account is still filled in after logout, but the prefs must not hold
		// "bol_ifjizhu".
		assertFilled(relaunch(), "13700006001", "trial6", true);
		assertFalse(app().getSharedPreferences("wydlogin", Context.MODE_PRIVATE).contains("bol_ifjizhu"));
	}
}
