/*
 * Drives the address screens end to end against the test backend: each test logs in, opens the
 * address list from the home menu, then works the list, the new-address form, the region chooser
 * and the alter screen by clicks and typed text. A click starts an activity, next builds it, and
 * once the child finishes, result hands its result back so the list or form updates. Some tests
 * edit backend data mid-way so that one server reply fails.
 */
package com.dormerex.fittingsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.function.BooleanSupplier;

/** Addresses: the list, a new address with the region chooser, alter / delete / set default, the form's checks. */
public class AddressTest extends AppTest {

	/** Menu 收货地址 → the list, loaded. */
	private AddressManagerActivity addresses() {
		// rl_7 is the home-menu row that starts the address list; list then waits until at least
		// two rows are drawn, so callers can read rows 0 and 1 at once.
		login().findViewById(R.id.rl_7).performClick();
		AddressManagerActivity m = next(AddressManagerActivity.class);
		list(m, R.id.lv_address_manager, 2);
		return m;
	}

	/**
	 * Clicks the chooser row whose whole text is region, so a longer name that only contains
	 * region is not taken. With thenShown it waits for the next level to load; null is for the
	 * last level, where the click closes the chooser instead. Only rows already drawn are
	 * searched.
	 */
	private static void pick(AddressChooseActivity c, String region, String thenShown) {
		ListView lv = c.findViewById(R.id.lv_address_choose);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (screen(lv.getChildAt(i)).equals(region + "\n")) {
				click(lv, i);
				if (thenShown != null) {
					waitFor(() -> shown(c).contains(thenShown));
				}
				return;
			}
		}
		// Listing what is shown makes a failed pick readable, for example when a province is
		// missing.
		throw new AssertionError(region + " not in " + shown(c));
	}

	/** The row of an address, opened for altering. */
	private AlterAdressActivity alter(AddressManagerActivity m, int row) {
		click((ListView) m.findViewById(R.id.lv_address_manager), row);
		return next(AlterAdressActivity.class);
	}

	/** The alter screen closed with its tip; the list reloaded until it shows the change. */
	private void closed(AddressManagerActivity m, AlterAdressActivity a, String tip, BooleanSupplier reloaded) {
		// Order matters: the toast is read only after the screen has finished, and the result is
		// handed back before the wait, because delivering it is what makes the list reload.
		waitFor(a::isFinishing);
		assertEquals(tip, toast());
		result(m, a);
		waitFor(reloaded);
	}

	/**
	 * getChildAt needs the row to be drawn; the badge tv_moren being visible is the default mark.
	 */
	private static boolean marked(AddressManagerActivity m, int row) {
		return ((ListView) m.findViewById(R.id.lv_address_manager)).getChildAt(row).findViewById(R.id.tv_moren).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listShowsAddressesWithDefaultMarked() {
		AddressManagerActivity m = addresses();
		String s = shown(m);
		assertTrue(s, s.contains("收货地址管理\n张三\n"));
		assertTrue(s, s.contains("中国 北京 北京市 朝阳区\n建国路88号1单元101\n"));
		assertTrue(s, s.contains("中国 上海 上海市 浦东新区\n世纪大道100号20楼\n"));
		// Only row 0 carries the badge, so it follows the stored default rather than showing on
		// every row.
		assertTrue(marked(m, 0));
		assertFalse(marked(m, 1));
	}

	@Test
	public void newAddressWithRegionChooserIsAdded() {
		AddressManagerActivity m = addresses();
		m.findViewById(R.id.setting).performClick();
		NewAddressActivity n = next(NewAddressActivity.class);
		n.findViewById(R.id.Rl_address).performClick();
		AddressChooseActivity c = next(AddressChooseActivity.class);
		waitFor(() -> shown(c).contains("中国"));
		pick(c, "中国", "广东");
		pick(c, "广东", "深圳市");
		// Back, pressed down then up inside the chooser, goes up one level to the provinces
		// instead of closing; the wait for 浙江 and the isFinishing check confirm this.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> shown(c).contains("浙江"));
		assertFalse(c.isFinishing());
		pick(c, "浙江", "杭州市");
		pick(c, "杭州市", "西湖区");
		// Picking the district ends the chooser, and result passes the region back; the form shows
		// it with a leading space.
		pick(c, "西湖区", null);
		result(n, c);
		assertEquals(" 中国 浙江 杭州市 西湖区", text(n, R.id.tv_address));
		n.findViewById(R.id.Rl_address).performClick(); // reopened, then left at once
		AddressChooseActivity again = next(AddressChooseActivity.class);
		// Leaving with back must keep the region already chosen, which the final list check shows
		// was saved.
		again.findViewById(R.id.back).performClick();
		result(n, again);
		type(n, R.id.et_name, "王五");
		type(n, R.id.et_address_detail, "文三路1号");
		type(n, R.id.et_call_number, "13900000000");
		type(n, R.id.et_email, "w@example.com");
		type(n, R.id.et_postalcode, "310000");
		// Removing this account makes the next add reply 请先登录; the form stays open and the account
		// is put back before the second click succeeds.
		JsonObject me = backend.store.user(1);
		backend.store.list("users").remove(me); // the server refuses once
		tip(n, R.id.btn_add_address, "请先登录");
		assertFalse(n.isFinishing());
		backend.store.list("users").add(me);
		n.findViewById(R.id.btn_add_address).performClick();
		waitFor(n::isFinishing);
		assertEquals("添加成功", toast());
		result(m, n);
		waitFor(() -> shown(m).contains("中国 浙江 杭州市 西湖区\n文三路1号"));
	}

	@Test
	public void alterSavesSetsDefaultAndDeletes() {
		AddressManagerActivity m = addresses();
		AlterAdressActivity a = alter(m, 1);
		// The alter screen holds the stored region as the hint of tv_address, not as its text.
		assertEquals("中国 上海 上海市 浦东新区", ((TextView) a.findViewById(R.id.tv_address)).getHint().toString());
		type(a, R.id.et_name, "李四");
		a.findViewById(R.id.setting).performClick();
		closed(m, a, "修改成功", () -> shown(m).contains("李四"));

		a = alter(m, 1);
		a.findViewById(R.id.btn_set_default).performClick();
		// Making row 1 the default clears the badge on row 0, so only one address is marked.
		closed(m, a, "设置成功", () -> marked(m, 1));
		assertFalse(marked(m, 0));

		a = alter(m, 0);
		a.findViewById(R.id.btn_delete_address).performClick();
		confirm();
		// Delete asks first; confirm presses the dialog's positive button, and the list drops from
		// two rows to one, leaving the renamed address.
		closed(m, a, "删除成功", () -> ((ListView) m.findViewById(R.id.lv_address_manager)).getCount() == 1);
		assertTrue(shown(m).contains("李四"));
	}

	@Test
	public void formChecksRequiredMobileEmailAndPostcode() {
		AddressManagerActivity m = addresses();
		m.findViewById(R.id.setting).performClick();
		NewAddressActivity n = next(NewAddressActivity.class);
		type(n, R.id.et_name, "王五");
		type(n, R.id.et_address_detail, "文三路1号");
		type(n, R.id.et_call_number, "13900000000");
		n.findViewById(R.id.btn_add_address).performClick();
		// The required-field tip appears even with name, detail and phone filled, and it is read
		// without waiting, so the check happens before any request.
		assertEquals("请填写必填信息", toast()); // no region chosen

		AlterAdressActivity a = alter(m, 0);
		// fields[i] pairs with cases[i], the bad value for that field and the tip expected; for
		// example, i = 1 types a 10-digit number into et_call_number and expects 您的号码有误.
		int[] fields = {R.id.et_name, R.id.et_call_number, R.id.et_email, R.id.et_postalcode};
		String[][] cases = {{"", "请填写必填信息"}, {"1380000000", "您的号码有误"}, {"demo@", "您的邮箱有误"}, {"10002", "您的邮编有误"}};
		for (int i = 0; i < fields.length; i++) {
			EditText e = a.findViewById(fields[i]);
			String was = e.getText().toString();
			e.setText(cases[i][0]);
			a.findViewById(R.id.setting).performClick();
			assertEquals(cases[i][1], toast());
			// Restoring the old text keeps exactly one bad field per round, so each tip belongs to
			// that field.
			e.setText(was);
		}
		assertFalse(a.isFinishing());
		// The first stored address is row 0's, as its name shows; once it is removed, saving
		// replies 地址不存在 and the screen stays open.
		JsonObject stored = backend.shop.data.getAsJsonArray("addresses").get(0).getAsJsonObject();
		assertEquals("张三", stored.get("name").getAsString());
		backend.shop.data.getAsJsonArray("addresses").remove(stored); // deleted elsewhere meanwhile
		tip(a, R.id.setting, "地址不存在");
		assertFalse(a.isFinishing());
	}
}
