/*
 * These tests cover the personal centre reached from a goods detail screen: its name and order
 * badges, the screens its rows open, the logged-out state, avatar upload and the profile form.
 * centre() logs in and opens the detail screen only once per test, keeping it in detail, so a
 * second call just taps the icon again for a fresh centre. Activities started for a result are
 * taken from ShadowActivity and answered with receiveResult. crop() plays the camera-crop or
 * gallery app by writing the image to the file the app named.
 */
package com.dormerex.fittingsquare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormerex.fittingsquare.utils.StaticUtils;
import com.dormerex.fittingsquare.view.SelectIconDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** The personal centre (from the goods detail's top-right icon), its rows, avatar, profile and 退出. */
public class PersonalCentreTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test, so this starts null in every test and is set by
	 * the first centre() call.
	 */
	private GoodsDetailActivity_0 detail;

	/** Log in, open the first goods of the home list, tap its top-right icon: the loaded centre. */
	private PersonActivity centre() {
		// A second call in the same test skips login and reuses the detail screen, as the avatar
		// test does after uploading.
		if (detail == null) {
			MainActivity main = login();
			ListView lv = main.findViewById(R.id.listview_main);
			waitFor(() -> lv.getChildCount() > 0);
			click(lv, 0);
			detail = next(GoodsDetailActivity_0.class);
		}
		detail.findViewById(R.id.setting).performClick();
		PersonActivity p = next(PersonActivity.class);
		// The name shows 未登录 until the user data arrives, so waiting on it means the name and
		// badges are loaded.
		waitFor(() -> !text(p, R.id.tv_show_username).equals("未登录"));
		return p;
	}

	/** Clicks a row; returns the intent of the screen it opens. */
	private static Intent open(Activity a, int row) {
		a.findViewById(row).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Asserts that exactly one screen was started, which also leaves the queue empty for the
		// next open().
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return i;
	}

	private static String opens(Activity a, int row) {
		// The short class name is relative to the package, for example ".AddressManagerActivity".
		return open(a, row).getComponent().getShortClassName();
	}

	@Test
	public void centreShowsNameAndOrderCountsAndRowsOpenScreens() {
		PersonActivity p = centre();
		assertEquals("小试", text(p, R.id.tv_show_username));
		assertEquals("个人中心", text(p, R.id.tv_menu_title));
		int[] badges = {R.id.tv_cycle_num_dfk, R.id.tv_cycle_num_dfh, R.id.tv_cycle_num_dsh, R.id.tv_cycle_num_lszd};
		for (int k = 0; k < 4; k++) {
			// Badge k shows user 1's backend count for state k + 1; for example, k = 0 is the
			// unpaid count.
			assertEquals(String.valueOf(backend.shop.orderCount(1, k + 1)), text(p, badges[k]));
		}
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_cycle_lszd).getVisibility());
		int[] orders = {R.id.ll_dfk, R.id.ll_dfh, R.id.ll_dsh, R.id.ll_lszd};
		String[] titles = {"待付款", "待发货", "待收货", "历史账单"};
		for (int k = 0; k < 4; k++) {
			Intent i = open(p, orders[k]);
			assertEquals(".WaitingHistoryActivity", i.getComponent().getShortClassName());
			// r_id carries the same state number, so each list opens on its own state.
			assertEquals(k + 1, i.getIntExtra("r_id", 0));
			assertEquals(titles[k], i.getStringExtra("title"));
		}
		assertEquals(".AddressManagerActivity", opens(p, R.id.rl_address_manager));
		assertEquals(".MyCollectActivity", opens(p, R.id.rl_my_review));
		assertEquals(".UserInfoActivity", opens(p, R.id.rl_user_info));
		assertEquals(".RefundManagerActivity", opens(p, R.id.rl_return_manager));
		assertEquals(".ShoppingBusActivity", opens(p, R.id.rl_my_cart));
		assertEquals(".RegistActivity", opens(p, R.id.btn_person_regist));
		p.findViewById(R.id.rl_help).performClick();
		WebSiteActivity help = next(WebSiteActivity.class);
		assertEquals("帮助", text(help, R.id.title_top_bar));
		assertTrue(page(help).contains("<h3>帮助</h3>"));
	}

	@Test
	public void countsRefreshWhenAnOrderListCloses() {
		PersonActivity p = centre();
		p.findViewById(R.id.ll_dfh).performClick();
		WaitingHistoryActivity list = next(WaitingHistoryActivity.class);
		// The shipment changes only the backend, so the badge can change only through a refresh
		// when the list returns its result.
		backend.shop.ship(1002, "yuantong", "YT1"); // shipped meanwhile
		list.findViewById(R.id.back).performClick();
		result(p, list);
		String shipped = String.valueOf(backend.shop.orderCount(1, 3));
		waitFor(() -> text(p, R.id.tv_cycle_num_dsh).equals(shipped));
	}

	@Test
	public void quitShowsCentreLoggedOutAndRowsAskToLogIn() {
		PersonActivity p = centre();
		p.findViewById(R.id.btn_person_quite).performClick();
		// After 退出 the name is empty, not 未登录. The static IS_LOGIN flag is cleared and all
		// preferences are removed.
		waitFor(() -> text(p, R.id.tv_show_username).isEmpty());
		assertFalse(StaticUtils.IS_LOGIN);
		assertEquals(0, prefs().getAll().size());
		for (int badge : new int[] {R.id.ll_cycle_dfk, R.id.ll_cycle_dfh, R.id.ll_cycle_dsh, R.id.ll_cycle_lszd}) {
			assertEquals(View.GONE, p.findViewById(badge).getVisibility());
		}
		// When logged out, every member-only row leads to the login screen, while register still
		// opens RegistActivity.
		for (int row : new int[] {R.id.ll_dfk, R.id.ll_lszd, R.id.rl_address_manager, R.id.rl_my_review, R.id.rl_user_info,
				R.id.rl_return_manager, R.id.rl_my_cart, R.id.ll_userInfo}) {
			assertEquals(".LoginActivity", opens(p, row));
		}
		assertEquals(".RegistActivity", opens(p, R.id.btn_person_regist));
	}

	/** The crop app: writes a 200×200 JPEG where the app asked. */
	private static File crop(Intent request) throws IOException {
		// The target file comes from the request's EXTRA_OUTPUT; a request without it makes
		// getPath run on null and throw.
		File out = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream os = new FileOutputStream(out)) {
			// The 200-pixel width lets a later check tell the uploaded image from any other
			// avatar.
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		return out;
	}

	private static Dialog avatarDialog(PersonActivity p) {
		// Each call removes one queued request, so the empty loop drains earlier starts and the
		// next read sees only what the dialog starts.
		while (shadowOf(p).getNextStartedActivityForResult() != null) {
			// screens opened before
		}
		p.findViewById(R.id.ll_userInfo).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SelectIconDialog && d.isShowing());
		return d;
	}

	@Test
	public void photoIsCroppedUploadedAndShownFromServer() throws IOException {
		PersonActivity p = centre();
		avatarDialog(p).findViewById(R.id.dialog_take_photo).performClick();
		ShadowActivity sp = shadowOf(p);
		Intent camera = sp.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera reply carries no data; on RESULT_OK the app must go on to a crop request.
		sp.receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropper = sp.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", cropper.getAction());
		File cropped = crop(cropper);
		// The crop reply is an empty intent, so the uploaded bytes can only come from the file
		// named in EXTRA_OUTPUT.
		sp.receiveResult(cropper, Activity.RESULT_OK, new Intent());
		waitFor(() -> "头像上传成功".equals(toast()));
		// The server must keep the exact file bytes, stored for user 1 under /avatar/1_1.jpg, and
		// record its URL in touxiang.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), backend.store.files.get("/avatar/1_1.jpg"));
		assertEquals("http://shop.example/avatar/1_1.jpg", backend.store.user(1).get("touxiang").getAsString());

		PersonActivity again = centre();
		ImageView avatar = again.findViewById(R.id.iv_default_photo);
		// The second centre loads its avatar from touxiang; a width of 200 shows it is the
		// uploaded image.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200);
	}

	@Test
	public void galleryPickIsUploadedAndCancelUploadsNothing() throws IOException {
		PersonActivity p = centre();
		ShadowActivity sp = shadowOf(p);
		Dialog d = avatarDialog(p);
		d.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(d.isShowing());
		// Cancel closes the dialog without starting any screen.
		assertNull(sp.getNextStartedActivityForResult());
		avatarDialog(p).findViewById(R.id.dialog_take_photo).performClick();
		sp.receiveResult(sp.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(sp.getNextStartedActivityForResult()); // no crop of a photo never taken

		avatarDialog(p).findViewById(R.id.dialog_select_phtot).performClick();
		Intent gallery = sp.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// The gallery reply is also answered by writing to EXTRA_OUTPUT, so the gallery request
		// must carry that extra.
		File picked = crop(gallery);
		sp.receiveResult(gallery, Activity.RESULT_OK, new Intent());
		waitFor(() -> "头像上传成功".equals(toast()));
		assertArrayEquals(Files.readAllBytes(picked.toPath()), backend.store.files.get("/avatar/1_1.jpg"));
	}

	private UserInfoActivity profile() {
		centre().findViewById(R.id.rl_user_info).performClick();
		UserInfoActivity u = next(UserInfoActivity.class);
		// A filled phone field shows the server's profile data has arrived.
		waitFor(() -> text(u, R.id.et_phone).length() > 0);
		return u;
	}

	@Test
	public void profileFilledFromServerSavesWithAndWithoutNewPassword() {
		UserInfoActivity u = profile();
		assertEquals("用户信息", text(u, R.id.title_top_bar));
		assertEquals(PHONE, text(u, R.id.et_phone));
		assertEquals("demo@example.com", text(u, R.id.et_mail));
		assertEquals("440301198808152025", text(u, R.id.et_idcard));
		// Only the address changes and the password fields stay blank, so the save must not touch
		// the password.
		type(u, R.id.et_addr, "广州市天河区体育西路3号");
		tip(u, R.id.setting, "保存成功");
		assertTrue(u.isFinishing()); // closed with the tip: no re-login with an empty password
		assertEquals("广州市天河区体育西路3号", backend.store.user(1).get("addr").getAsString());

		UserInfoActivity u2 = profile();
		type(u2, R.id.et_oldpassword, PASSWORD);
		type(u2, R.id.et_newpassword, "abcdefg");
		type(u2, R.id.et_repassword, "abcdefg");
		tip(u2, R.id.setting, "保存成功");
		waitFor(u2::isFinishing);
		assertEquals("abcdefg", backend.store.user(1).get("password").getAsString());
		// The new password is also written to the saved account, so the next automatic login uses
		// it.
		assertEquals("abcdefg", prefs().getString("password", ""));
		assertEquals("[]", backend.cleartext.toString());
	}

	@Test
	public void profileRefusesBadMailPhoneIdCardAndDifferentPasswords() {
		UserInfoActivity u = profile();
		type(u, R.id.et_oldpassword, PASSWORD);
		type(u, R.id.et_newpassword, "abcdefg");
		type(u, R.id.et_repassword, "abcdefh");
		// Each bad field is fixed before the next one is broken, so each save fails on a single
		// check: passwords, mail, then phone, then ID card.
		tip(u, R.id.setting, "两次密码不一致");
		type(u, R.id.et_repassword, "abcdefg");
		type(u, R.id.et_mail, "demo@");
		tip(u, R.id.setting, "邮箱不合法");
		type(u, R.id.et_mail, "demo@example.com");
		type(u, R.id.et_phone, "1380000");
		// "1380000" has 7 digits against the 11 of PHONE.
		tip(u, R.id.setting, "电话号码不合法");
		type(u, R.id.et_phone, PHONE);
		type(u, R.id.et_idcard, "44030119880815");
		// 14 digits, against the 18 of the valid number above.
		tip(u, R.id.setting, "身份证号不合法");
		assertFalse(u.isFinishing());
		// None of the refused saves reached the server; the stored password is unchanged.
		assertEquals(PASSWORD, backend.store.user(1).get("password").getAsString());
	}
}
