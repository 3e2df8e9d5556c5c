/*
 * Robolectric tests that drive the account screens through their views. Each test starts at the
 * launcher login screen or a logged-in MainActivity, types into fields and clicks. It then checks
 * the next activity, the tip shown, the saved preferences and the backend's store. launcher, next,
 * type, tip, waitFor and login come from AppTest; menu here opens a row of the home menu.
 */
package com.dormerex.fittingsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Register, reset the password, complete the info, the message centre and the settings. */
public class AccountTest extends AppTest {

	@Test
	public void registerByPhoneLogsInAtHome() {
		LoginActivity login = launcher();
		login.findViewById(R.id.btn_reg).performClick();
		RegistActivity reg = next(RegistActivity.class);
		type(reg, R.id.et_username, "13700000000");
		tip(reg, R.id.btn_get_check_code, "验证码已发送");
		type(reg, R.id.et_password, "abcdef");
		// The code comes from the backend's store for that number, so it can be read only after
		// the send step above.
		type(reg, R.id.et_check_code, backend.store.codes.get("13700000000"));
		tip(reg, R.id.btn_reg, "注册成功");
		result(login, reg); // the form closes and hands its account back: login logs in with it
		waitFor(login::isFinishing);
		next(MainActivity.class);
		// The saved username shows the new account was remembered after the automatic login.
		assertEquals("13700000000", prefs().getString("username", ""));
		assertEquals("[]", backend.cleartext.toString());
	}

	@Test
	public void registerRefusesBadPhoneShortPasswordAndMissingOrWrongCode() {
		launcher().findViewById(R.id.btn_reg).performClick();
		RegistActivity reg = next(RegistActivity.class);
		type(reg, R.id.et_username, "1370000");
		tip(reg, R.id.btn_get_check_code, "手机号不合法");
		type(reg, R.id.et_username, "13700000000");
		type(reg, R.id.et_password, "abc");
		tip(reg, R.id.btn_reg, "密码不能少于6位");
		type(reg, R.id.et_password, "abcdef");
		tip(reg, R.id.btn_reg, "请输入验证码");
		type(reg, R.id.et_check_code, "000000");
		tip(reg, R.id.btn_reg, "验证码错误");
		assertFalse(reg.isFinishing());
		// The user list still holds 2 entries, so none of the refused clicks registered anyone.
		assertEquals(2, backend.store.list("users").size());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() {
		LoginActivity login = launcher();
		login.findViewById(R.id.tv_find).performClick();
		// Built through ActivityController from the intent login started, not through next, so the
		// test can later drive its lifecycle down to destroy.
		ActivityController<ResetPassActivity> form = Robolectric.buildActivity(ResetPassActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ResetPassActivity reset = form.get();
		type(reset, R.id.edit, PHONE);
		tip(reset, R.id.btn, "验证码已发送");
		Button btn = reset.findViewById(R.id.btn);
		// After a send the button shows a seconds countdown and cannot be clicked.
		assertTrue(btn.getText().toString().endsWith("秒后重发"));
		assertFalse(btn.isClickable());
		type(reset, R.id.edit1, backend.store.codes.get(PHONE));
		reset.findViewById(R.id.btn_1).performClick();
		ResetPassActivity_1 reset1 = next(ResetPassActivity_1.class);
		form.pause().stop().destroy(); // the finished form goes; its resend countdown stops
		// The countdown text is taken and the main looper runs 3 seconds further; a countdown
		// still running after destroy would change the text.
		String left = btn.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, btn.getText().toString());
		type(reset1, R.id.edit, "newpass1");
		type(reset1, R.id.edit1, "newpass1");
		reset1.findViewById(R.id.btn_1).performClick();
		waitFor(reset1::isFinishing);
		// The reset screen finishes with result code 200, which login receives before the new
		// password is tried.
		assertEquals(200, shadowOf(reset1).getResultCode());
		type(login, R.id.et_username, PHONE);
		type(login, R.id.et_password, "newpass1");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		next(MainActivity.class);
	}

	@Test
	public void resetRefusesBadNumberWrongCodeAndDifferentPasswords() {
		launcher().findViewById(R.id.tv_find).performClick();
		ResetPassActivity reset = next(ResetPassActivity.class);
		type(reset, R.id.edit, "12345");
		tip(reset, R.id.btn, "您的手机号码有误");
		type(reset, R.id.edit, "13700000000");
		tip(reset, R.id.btn, "该手机号未注册");
		assertEquals("获取验证码", text(reset, R.id.btn)); // not locked five minutes
		assertTrue(reset.findViewById(R.id.btn).isClickable());
		type(reset, R.id.edit, PHONE);
		tip(reset, R.id.btn, "验证码已发送");
		// A wrong code still passes this first screen; it is rejected only when the new password
		// is submitted below.
		type(reset, R.id.edit1, "000000");
		reset.findViewById(R.id.btn_1).performClick();
		ResetPassActivity_1 reset1 = next(ResetPassActivity_1.class);
		type(reset1, R.id.edit, "newpass1");
		type(reset1, R.id.edit1, "newpass2");
		tip(reset1, R.id.btn_1, "两次输入的密码不一致");
		type(reset1, R.id.edit1, "newpass1");
		tip(reset1, R.id.btn_1, "验证码错误");
		assertFalse(reset1.isFinishing());
		// User 1 still has PASSWORD, so no refused step changed it.
		assertEquals(PASSWORD, backend.store.user(1).get("password").getAsString());
	}

	@Test
	public void refusedSavedAccountAsksToLogInAgain() {
		// commit writes synchronously, so the launcher sees this saved account as soon as it
		// starts; the test expects oldpass to be refused.
		prefs().edit().putString("username", PHONE).putString("password", "oldpass").putInt("uid", 1).commit();
		LoginActivity login = launcher();
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		// After the refusal the username field shows the saved number again.
		assertEquals(PHONE, text(login, R.id.et_username));
	}

	/** Opens a menu row of the home screen. */
	static void menu(MainActivity main, int row) {
		main.findViewById(R.id.img_menu_fragment).performClick();
		main.findViewById(row).performClick();
		waitFor(() -> true);
	}

	@Test
	public void messageCentreListsMessagesAndShowsOne() {
		MainActivity main = login();
		menu(main, R.id.msg);
		// The list fills after the reply arrives, so the test waits for a message title before
		// counting rows.
		waitFor(() -> shown(main).contains("双十二活动"));
		ListView list = main.findViewById(R.id.listview_main);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(shown(main).contains("消息中心"));
		// Tapping the first row opens an alert with that message's full text.
		click(list, 0);
		assertEquals("双十二活动：指定商品限时促销，详见首页。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void settingsCheckUpdateHelpAboutAndExit() {
		MainActivity main = login();
		menu(main, R.id.rl_8);
		// Raising the server's versionCode to 2 before the click makes UpdateManager see a newer
		// version and show its dialog.
		backend.store.data.getAsJsonObject("version").addProperty("versionCode", 2);
		main.findViewById(R.id.setting1).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		main.findViewById(R.id.setting2).performClick();
		WebSiteActivity help = next(WebSiteActivity.class);
		assertTrue(shown(help).contains("帮助"));
		assertTrue(page(help).contains("<h3>帮助</h3>"));
		main.findViewById(R.id.setting4).performClick();
		WebSiteActivity about = next(WebSiteActivity.class);
		assertTrue(page(about).contains("<h3>关于试衣坊</h3>"));

		// The exit click finishes the activity and empties the preferences, so the next start has
		// no saved account.
		exits(() -> main.findViewById(R.id.setting5).performClick());
		assertTrue(main.isFinishing());
		assertEquals(0, prefs().getAll().size());
	}

	@Test
	public void helpPageHomeButtonShowsThePageAgain() {
		MainActivity main = login();
		menu(main, R.id.rl_8);
		main.findViewById(R.id.setting2).performClick();
		WebSiteActivity help = next(WebSiteActivity.class);
		page(help);
		WebView web = help.findViewById(R.id.wv_web);
		// onPageStarted is called directly to check that the progress bar shows while a page
		// loads.
		shadowOf(web).getWebViewClient().onPageStarted(web, null, null);
		assertEquals(View.VISIBLE, help.findViewById(R.id.webview_progressbar).getVisibility());
		// After other content has replaced the page, the home button brings the help page back; a
		// null last URL shows no loadUrl call was made.
		web.loadDataWithBaseURL(null, "other", "text/html", "utf-8", null);
		help.findViewById(R.id.imgview_browser_home).performClick();
		waitFor(() -> page(help).contains("<h3>帮助</h3>"));
		assertEquals(null, shadowOf(web).getLastLoadedUrl());
	}
}
