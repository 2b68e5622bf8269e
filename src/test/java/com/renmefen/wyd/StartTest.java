/*
 * Launches the app as its launcher entry would and follows the screens it opens, printing each
 * one's class and text to the test output. The first run goes from welcome through the guide to
 * login, and a second launch on the same device skips the guide.
 */
package com.renmefen.wyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renmefen.wyd.activity.login.LoginActivity;
import com.renmefen.wyd.activity.system.GuideActivity;
import com.renmefen.wyd.activity.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the app launched from its manifest's launcher, printing each screen that opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void device() {
		// Each test starts from a fresh device so the first-run path is taken again.
		AppHost.freshDevice();
	}

	private static Activity show(Activity a) {
		System.out.println("[start] " + a.getClass().getSimpleName() + ": " + AppHost.texts(a));
		return a;
	}

	@Test
	public void firstRunGoesThroughTheGuideToLoginAndLaterRunsStraightToLogin() throws Exception {
		Activity welcome = show(AppHost.launch());
		assertTrue(welcome instanceof WelcomeActivity);
		assertTrue("the launcher copies the database", AppHost.DB.exists());
		Activity guide = show(AppHost.next());
		assertTrue(guide instanceof GuideActivity);
		AppHost.click(guide, R.id.img_start);
		assertEquals(LoginActivity.class, show(AppHost.next()).getClass());

		// Same device, second launch: welcome leads straight to login.
		Activity again = AppHost.launch();
		assertTrue(again instanceof WelcomeActivity);
		Activity login = show(AppHost.next());
		assertEquals(LoginActivity.class, login.getClass());
	}

	@Test
	public void theMerchantReachesTheMainScreen() throws Exception {
		show(AppHost.mainScreen());
	}
}
