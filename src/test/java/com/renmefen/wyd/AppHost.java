package com.renmefen.wyd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmefen.wyd.activity.main.SlidingActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import wydservice.WYDServiceStub;

/** Drives the app the way its host does: launcher intent, started activities, the main looper. */
public final class AppHost {

	public static final File DB = new File("/data/data/com.renmefen.wyd/databases/wyd.db");

	private AppHost() {
	}

	/** The web service stand-in on loopback and a fresh device: no copied database yet. */
	public static void freshDevice() {
		WYDServiceStub.start();
		DB.delete();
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

	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The seeded merchant of the web service stand-in (stubs/server/seed.txt). */
	public static final String MERCHANT = "13800000001", PASSWORD = "wyd123456";

	/** A first run from the launcher through the guide, login and walkthrough to the main screen. */
	public static SlidingActivity mainScreen() throws Exception {
		freshDevice();
		launch();
		Activity guide = next();
		click(guide, R.id.img_start);
		Activity login = next();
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

	/** The phone's own rows under an authority, as the device keeps them, answering the app's "column=?" selections. */
	public static void phoneData(String authority, String columns, Object[]... rows) {
		List<String> cols = Arrays.asList(columns.split(" "));
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(proj);
				for (Object[] r : rows)
					if (sel == null || String.valueOf(r[cols.indexOf(sel.replace("=?", ""))]).equals(args[0]))
						c.addRow(Arrays.stream(proj).map(p -> cols.contains(p) ? r[cols.indexOf(p)] : null).toArray());
				return c;
			}

			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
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
