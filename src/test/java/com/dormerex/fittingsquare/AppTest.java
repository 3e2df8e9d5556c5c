/*
 * Base class for the screen tests: before each test it starts a new backend, routes the app's HTTP
 * and HTTPS traffic to it through JVM proxy and trust-store properties, and resets app statics,
 * then stops the backend after the test. Its static helpers drive Robolectric activities as a user
 * would. login and next build activities from the intents the app started, waitFor pumps the main
 * looper until network replies land, screen and shown read visible text as lines, and result
 * passes a finished child's result to its caller. Everything runs on the test thread, and anything
 * asynchronous goes through waitFor.
 */
package com.dormerex.fittingsquare;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.fittingsquare.utils.StaticUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Base of the job tests: a fresh backend stand-in per test, reached through the JVM proxy setting (https through its CONNECT tunnel, trusting its certificate). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The account the backend stand-in knows. */
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";

	/**
	 * Replaced in every test by startBackend; tests edit its data directly to shape what the
	 * server answers.
	 */
	protected Backend backend;

	@Before
	public void startBackend() {
		backend = Backend.start(0);
		// HTTP goes to the backend's port and HTTPS to its separate tunnel port. These properties
		// are JVM-wide, but each test sets them again, so a test that changes one, such as the
		// HTTPS port, affects only itself.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(backend.tunnelPort()));
		// The trust store lets HTTPS through the tunnel accept the backend's certificate.
		System.setProperty("javax.net.ssl.trustStore", Backend.keystore());
		System.setProperty("javax.net.ssl.trustStorePassword", Backend.KEYSTORE_PASSWORD);
		// Cleared so that one test's login does not carry into the next.
		StaticUtils.IS_LOGIN = false;
		// app statics outlive a test: point the photo folder at this test's storage
		StaticUtils.FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fittingsquare/cache/";
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds (network replies arrive from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms up to a 15 s deadline. Each round idles the main looper first so
		// posted callbacks run, then checks the condition, so even a condition that is already
		// true gets one idle.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Reaching the deadline fails the test instead of returning, so callers never go on with
		// an unmet condition.
		fail("timed out waiting");
	}

	/** Logs in from the launcher with the stand-in's account, as a user does; returns the home screen. */
	public static MainActivity login() {
		// The login screen finishes itself once the server accepts, and the home screen is built
		// from the intent it started.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
		return next(MainActivity.class);
	}

	/** Starts the activity that the last startActivity asked for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> type) {
		// Started intents are drained in order. Intents for other classes are consumed and
		// dropped, so a later next for one of them will not find it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			fail("no " + type.getSimpleName() + " started");
		}
		// Built with the found intent so its extras reach onCreate; setup takes the activity to
		// resumed.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts that a screen shows, one line each, as a user would read them. */
	public static String screen(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// An invisible view ends the walk for its whole subtree, so hidden rows and bars add no
		// lines.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text wins over hint; an empty field with hint X adds "[X]" and a newline.
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			} else if (hint != null && hint.length() > 0) {
				sb.append('[').append(hint).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in index order, so lines come out in layout order.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	// Shared helpers of the job tests.

	public static LoginActivity launcher() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The app's saved account. */
	public static SharedPreferences prefs() {
		// Mode 0 is the private mode.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userdata", 0);
	}

	/** The texts of an activity's whole window. */
	public static String shown(Activity a) {
		return screen(a.getWindow().getDecorView());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String toast() {
		// The text of the latest toast shown so far, or null when none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and waits for the tip. */
	public static void tip(Activity a, int id, String tip) {
		a.findViewById(id).performClick();
		// Waiting on equality means the tip must be the latest toast, not merely one shown
		// earlier.
		waitFor(() -> tip.equals(toast()));
	}

	/** The list, once it shows at least this many rows. */
	public static ListView list(Activity a, int id, int rows) {
		ListView lv = a.findViewById(id);
		// Counts drawn child views, not adapter items, so rows must be laid out to be counted.
		waitFor(() -> lv.getChildCount() >= rows);
		return lv;
	}

	public static void click(ListView lv, int row) {
		// Uses the row index as position, id and child index; GoodsTest.clickRow adjusts for
		// scrolling and uses adapter ids.
		lv.performItemClick(lv.getChildAt(row), row, row);
	}

	/** Hands the result the finished child set to the activity that started it. */
	public static void result(Activity caller, Activity child) {
		// The child must already be finishing. Its own starting intent stands for the request, and
		// the code and data are whatever it set as its result.
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Presses the positive button of the latest alert dialog. */
	public static void confirm() {
		// Needs an alert dialog to have been shown already.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The page a WebSiteActivity loads as data. */
	public static String page(WebSiteActivity site) {
		WebView web = site.findViewById(R.id.wv_web);
		// The page text arrives by network, so this waits for loadDataWithBaseURL.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Asserts the action calls System.exit (turned into a SecurityException so the test JVM lives). */
	public static void exits(ThrowingRunnable action) {
		SecurityManager old = System.getSecurityManager();
		// Every permission is allowed except exit, so only System.exit becomes an exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertThrows(SecurityException.class, action);
		} finally {
			// The previous manager is restored even when the assertion fails, so the override
			// never outlives this call.
			System.setSecurityManager(old);
		}
	}
}
