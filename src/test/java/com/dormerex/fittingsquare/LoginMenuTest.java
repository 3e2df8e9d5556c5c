/*
 * Every test starts from launcher() or login(), acts by clicking views or sending key events, then
 * checks toasts, dialogs, shared preferences, started intents and the fake backend's store. Checks
 * that depend on a server reply go through waitFor. Checks the app makes on its own are asserted
 * right after the click. The menu's open state is read through slid as the scroll offset of the
 * SlidingView holding the home page.
 */
package com.dormerex.fittingsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormerex.fittingsquare.model.Constant;
import com.dormerex.fittingsquare.view.SlidingView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Start, log in, auto-login, the side menu and leaving the app. */
public class LoginMenuTest extends AppTest {

	/** Lets the menu's slide animation run to its end; returns the home page's scroll offset. */
	private static int slid(MainActivity main) {
		// The paused main looper runs only tasks due within the idled span, so the slide must end
		// within one second of virtual time or the offset below is a mid-slide value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View v = main.findViewById(R.id.fragment_sliding);
		// Climbs from the menu fragment's view to its nearest SlidingView ancestor; if there is
		// none, the loop ends in an exception rather than returning.
		while (!(v instanceof SlidingView)) {
			v = (View) v.getParent();
		}
		// 0 means the menu is closed. When it is open the tests expect -Constant.menuWidth, which
		// shifts the home page right by the menu's width.
		return v.getScrollX();
	}

	private static int colour(MainActivity main, int row) {
		// The cast assumes the row's background is a plain colour; a selector or shape background
		// would throw ClassCastException.
		return ((ColorDrawable) main.findViewById(row).getBackground()).getColor();
	}

	@Test
	public void startAnnouncesNewerVersion() {
		// Sets the served versionCode to 2, which the test expects to be newer than the installed
		// app's, so start must show the update dialog.
		backend.store.data.getAsJsonObject("version").addProperty("versionCode", 2);
		launcher();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Printing an empty list gives "[]", so nothing may be recorded in backend.cleartext
		// during start.
		assertEquals("[]", backend.cleartext.toString());
	}

	@Test
	public void loginTipsForEmptyFieldAndWrongPassword() {
		LoginActivity login = launcher();
		type(login, R.id.et_username, PHONE);
		// Only the username is filled, so the empty-field tip comes from a local check and is
		// asserted without waiting.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("手机号或密码不能为空", toast());
		type(login, R.id.et_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong password is judged by the server, so its tip arrives later.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("username", ""));
	}

	@Test
	public void savedAccountLogsInByItselfAndKeepsUidAndKey() {
		// commit writes synchronously, so the account is already saved when launcher() starts
		// LoginActivity.
		prefs().edit().putString("username", PHONE).putString("password", PASSWORD).commit();
		LoginActivity login = launcher();
		waitFor(login::isFinishing);
		MainActivity main = next(MainActivity.class);
		assertEquals(1, prefs().getInt("uid", 0));
		assertEquals(backend.store.user(1).get("key").getAsString(), prefs().getString("key", ""));
		waitFor(() -> shown(main).contains("￥"));
	}

	@Test
	public void menuSlidesInAndOutAndRowsSwitch() {
		MainActivity main = login();
		View menu = main.findViewById(R.id.fragment_menu);
		assertEquals(0, slid(main));
		main.findViewById(R.id.img_menu_fragment).performClick();
		assertEquals(-Constant.menuWidth, slid(main));
		assertEquals(View.VISIBLE, menu.getVisibility());
		main.findViewById(R.id.img_menu_fragment).performClick();
		assertEquals(0, slid(main));
		// Closing hides the menu as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		// A full press, down then up, of the hardware menu key must open the menu just as the icon
		// does.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(-Constant.menuWidth, slid(main));

		// 待支付 highlights its own row and opens its list; the menu slides back
		main.findViewById(R.id.rl_5).performClick();
		assertEquals(main.getResources().getColor(R.color.ivory), colour(main, R.id.rl_5));
		// Only the clicked row turns ivory; another row such as rl_2 must be white.
		assertEquals(main.getResources().getColor(R.color.white), colour(main, R.id.rl_2));
		Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WaitingHistoryActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("待支付", list.getStringExtra("title"));
		assertEquals(0, slid(main));
	}

	@Test
	public void homeRowReloadsHomePage() {
		MainActivity main = login();
		// Waits until the first row and its picture have loaded, so the renaming below can't be
		// picked up by the first load instead of the reload.
		waitFor(() -> ((ListView) main.findViewById(R.id.listview_main)).getChildCount() > 0);
		waitFor(() -> ((ImageView) main.findViewById(R.id.listview_main).findViewById(R.id.img_main))
				.getDrawable() instanceof BitmapDrawable);
		// Renames the is_new goods only in the backend store, so the new name can appear only if
		// the home row refetches.
		for (JsonElement e : backend.store.list("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("is_new").getAsInt() == 1) {
				g.addProperty("goods_name", "新到的亚麻衬衫");
			}
		}
		main.findViewById(R.id.img_menu_fragment).performClick();
		main.findViewById(R.id.rl_1).performClick();
		waitFor(() -> shown(main).contains("新到的亚麻衬衫"));
		assertEquals(main.getResources().getColor(R.color.ivory), colour(main, R.id.rl_1));
	}

	@Test
	public void logOutRowClearsSavedAccount() {
		MainActivity main = login();
		main.findViewById(R.id.rl_10).performClick();
		assertTrue(main.isFinishing());
		// Logging out empties all preferences, uid and key included, not just the name and
		// password.
		assertEquals(0, prefs().getAll().size());
		LoginActivity login = next(LoginActivity.class);
		// The condition is already true, so this only gives queued work one waitFor pass. The
		// login screen must still be open afterwards, since no account is left to log in with.
		waitFor(() -> true);
		assertFalse(login.isFinishing());
		assertEquals("", text(login, R.id.et_username));
	}

	@Test
	public void backTwiceClosesApp() {
		MainActivity main = login();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The same event is sent twice; the first press only shows the tip and keeps the activity
		// open.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出程序", toast());
		assertFalse(main.isFinishing());
		exits(() -> main.dispatchKeyEvent(back));
		assertTrue(main.isFinishing());
	}
}
