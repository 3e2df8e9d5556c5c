/*
 * Walks the cart and checkout screens against the test backend. The cart opens from the home menu,
 * rows are edited or deleted in place, and 结算 leads to checkout, where address, dispatch and
 * payment are chosen through child activities whose results are handed back with result. Totals
 * are checked as the goods price plus the freight the server gives for the chosen address and
 * dispatch, for example 59.0 + 10.0 = 69.0. Tests shape replies by editing backend.shop.data
 * before opening screens, and check outcomes in that data, such as order counts.
 */
package com.dormerex.fittingsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.android.app.SecurePayService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Cart, edit a cart row, checkout review, choosing address / dispatch / payment, placing the order. */
public class CartCheckoutTest extends AppTest {

	/** Menu 购物车 → the cart, loaded. */
	private ShoppingBusActivity cart() {
		// rl_2 is the home-menu row that opens the cart; at least one row must be drawn before
		// tests use it.
		login().findViewById(R.id.rl_2).performClick();
		ShoppingBusActivity cart = next(ShoppingBusActivity.class);
		list(cart, R.id.pull_refresh_shopping_listview, 1);
		return cart;
	}

	/** 结算 → checkout, with the freight of the shipping method in. */
	private BalanceBooks checkout() {
		cart().findViewById(R.id.btn_msjs).performClick();
		BalanceBooks b = next(BalanceBooks.class);
		// Checkout is ready once the goods list has a row and the dispatch field no longer reads
		// 请选择, meaning the shipping reply with its freight has arrived; list waits on its own
		// inside this condition.
		waitFor(() -> list(b, R.id.slv_goods_list, 1) != null && !text(b, R.id.tv_dispatching_type).equals("请选择"));
		return b;
	}

	private void noDefaultAddress() {
		// With no address flagged def, checkout opens with no address chosen.
		for (JsonElement a : backend.shop.data.getAsJsonArray("addresses")) a.getAsJsonObject().addProperty("def", false);
	}

	@Test
	public void cartListsRowsWithTotalAndOpensGoods() {
		ShoppingBusActivity cart = cart();
		String s = shown(cart);
		// The row's lines come in layout order and end with the total of 1 × 59.0.
		assertTrue(s, s.contains("纯棉圆领T恤\n规格：\n白色 M\n59.0元\n数量：\n1\n编辑\n合计：\n59.0元"));
		click((ListView) cart.findViewById(R.id.pull_refresh_shopping_listview), 0);
		Intent i = shadowOf(cart).getNextStartedActivity();
		assertEquals(GoodsDetailActivity_0.class.getName(), i.getComponent().getClassName());
		// The row passes its goods id as the goods_id extra; 0 would mean it was missing.
		assertEquals(1, i.getIntExtra("goods_id", 0));
	}

	@Test
	public void editRowRefusesZeroChangesQuantityAndDeletes() {
		ShoppingBusActivity cart = cart();
		View row = list(cart, R.id.pull_refresh_shopping_listview, 1).getChildAt(0);
		row.findViewById(R.id.btn_edit).performClick();
		EditText num = row.findViewById(R.id.et_num);
		// A quantity of 0 is refused before any request, so the tip is read at once without
		// waiting.
		num.setText("0");
		row.findViewById(R.id.btn_finish).performClick();
		assertEquals("请输入数量", toast());
		// 999 passes the local check but the server answers 库存不足, so that tip is awaited.
		num.setText("999");
		row.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> "库存不足".equals(toast()));
		// Edit is pressed again because the failed reply reset the row; 3 then gives a total of 3
		// × 59.0 = 177.0.
		row.findViewById(R.id.btn_edit).performClick();
		num.setText("3");
		row.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> text(cart, R.id.tv_price_count).equals("177.0元"));

		// The row is fetched again because the list reloads after the quantity change.
		View row2 = list(cart, R.id.pull_refresh_shopping_listview, 1).getChildAt(0);
		row2.findViewById(R.id.btn_edit).performClick();
		row2.findViewById(R.id.btn_delete).performClick();
		confirm();
		// Deleting the only row hides the account bar and the bottom buttons and leaves the list
		// empty.
		waitFor(() -> cart.findViewById(R.id.ll_account).getVisibility() == View.GONE);
		assertEquals(View.GONE, cart.findViewById(R.id.ll_downButton).getVisibility());
		assertEquals(0, ((ListView) cart.findViewById(R.id.pull_refresh_shopping_listview)).getCount());
	}

	@Test
	public void editReplyResetsItsOwnRowOfTwo() {
		// A deep copy with a new cart_id gives a second, independent row, so the test can tell
		// which row a reply resets.
		JsonObject second = backend.shop.data.getAsJsonArray("cart").get(0).getAsJsonObject().deepCopy();
		second.addProperty("cart_id", 2);
		backend.shop.data.getAsJsonArray("cart").add(second);
		ListView lv = list(cart(), R.id.pull_refresh_shopping_listview, 2);
		View first = lv.getChildAt(0), other = lv.getChildAt(1);
		first.findViewById(R.id.btn_edit).performClick();
		other.findViewById(R.id.btn_edit).performClick();
		((EditText) first.findViewById(R.id.et_num)).setText("999");
		first.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> "库存不足".equals(toast()));
		// Only the row whose edit failed is reset; the other row keeps its edit controls visible.
		assertEquals(View.GONE, first.findViewById(R.id.ll_after_edit).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.ll_after_edit).getVisibility());
	}

	@Test
	public void checkoutShowsAddressGoodsAndTotalWithFreight() {
		BalanceBooks b = checkout();
		// 69.0 is 59.0 for the goods plus 10.0 freight for the default address and dispatch.
		waitFor(() -> text(b, R.id.tv_amount).equals("69.0元"));
		String s = shown(b);
		assertTrue(s, s.contains("张三\n电话：\n13800000000\n中国 北京 北京市 朝阳区\n建国路88号1单元101\n纯棉圆领T恤\n59.0元\nX1\n配送方式\n圆通快递"));
		assertTrue(s, s.contains("合计：\n69.0元\n（含运费：\n10.0"));
	}

	@Test
	public void cartOverBuyLimitStopsWithTip() {
		// A limit of 0 for goods 1 stops checkout: the tip is read straight after the click, and
		// no activity is started.
		backend.shop.data.getAsJsonObject("buy_limit").addProperty("1", 0);
		cart().findViewById(R.id.btn_msjs).performClick();
		assertEquals("抱歉，你的账号仅限购1件，请核对订单", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void choosingAnotherAddressAsksFreightAgain() {
		noDefaultAddress();
		JsonObject a = backend.shop.data.getAsJsonArray("addresses").get(1).getAsJsonObject();
		// New region ids on the second address change the freight the server returns for it.
		a.addProperty("province_id", 6);
		a.addProperty("city_id", 60);
		a.addProperty("district_id", 600);
		cart().findViewById(R.id.btn_msjs).performClick();
		BalanceBooks b = next(BalanceBooks.class);
		list(b, R.id.slv_goods_list, 1);
		assertEquals("请选择地址", text(b, R.id.tv_receiver));
		b.findViewById(R.id.rl_chose_address).performClick();
		AddressManagerActivity m = next(AddressManagerActivity.class);
		// With the type extra 200, a click on a row finishes the list, and result asserts that
		// before handing the choice to checkout.
		assertEquals(200, m.getIntent().getIntExtra("type", 0));
		click(list(m, R.id.lv_address_manager, 2), 1);
		result(b, m);
		// Choosing an address asks for the freight again: 59.0 + 30.0 = 89.0, with 30.0 shown in
		// tv_yf.
		waitFor(() -> text(b, R.id.tv_amount).equals("89.0元"));
		assertEquals("中国 新疆 乌鲁木齐市 天山区", text(b, R.id.tv_address));
		assertEquals("30.0", text(b, R.id.tv_yf));
		b.findViewById(R.id.btn_js_balance).performClick();
		waitFor(b::isFinishing);
		// The count under (1, 1) starts at 1, as noAddressStopsDispatchChoiceAndOrderWithTips
		// shows, so 2 means one order was added.
		assertEquals(2, backend.shop.orderCount(1, 1));
	}

	@Test
	public void choosingDispatchAndPaymentTakesTheirFreightAndName() {
		BalanceBooks b = checkout();
		b.findViewById(R.id.rl_dispatching_type).performClick();
		PayDispatchChooseActivity d = next(PayDispatchChooseActivity.class);
		ListView lv = list(d, R.id.lv_address_choose, 2);
		// The choice screen lists both methods, and row 0 is the one picked.
		assertEquals("配送方式选择\n顺丰速运\n圆通快递\n", shown(d));
		click(lv, 0);
		result(b, d);
		assertEquals("顺丰速运", text(b, R.id.tv_dispatching_type));
		// The picked method's freight replaces the default's: 59.0 + 20.0 = 79.0, read right after
		// the result with no wait.
		assertEquals("79.0元", text(b, R.id.tv_amount));
		b.findViewById(R.id.rl_pay_type).performClick();
		PayDispatchChooseActivity p = next(PayDispatchChooseActivity.class);
		assertEquals("支付方式选择\n支付宝\n", shown(p));
		click(list(p, R.id.lv_address_choose, 1), 0);
		result(b, p);
		assertEquals("支付宝", text(b, R.id.tv_pay_type));
		b.findViewById(R.id.btn_js_balance).performClick();
		waitFor(b::isFinishing);
		// Index 5 of orders is read as the order just placed; it must carry the picked ship_id 1
		// and that method's freight of 20.0.
		JsonObject o = backend.shop.data.getAsJsonArray("orders").get(5).getAsJsonObject();
		assertEquals(1, o.get("ship_id").getAsInt());
		assertEquals(20.0, o.get("cost_freight").getAsDouble(), 0);
	}

	@Test
	public void placingOrderMakesUnpaidOrderAndEmptiesCart() {
		ShoppingBusActivity cart = cart();
		cart.findViewById(R.id.btn_msjs).performClick();
		BalanceBooks b = next(BalanceBooks.class);
		waitFor(() -> text(b, R.id.tv_amount).equals("69.0元"));
		b.findViewById(R.id.btn_js_balance).performClick();
		waitFor(b::isFinishing);
		assertEquals("订单提交成功，请在待支付中付款", toast());
		assertEquals(2, backend.shop.orderCount(1, 1));
		// Handing checkout's result to the cart makes it reload, and with the cart now empty its
		// account bar is hidden.
		result(cart, b);
		waitFor(() -> cart.findViewById(R.id.ll_account).getVisibility() == View.GONE);
	}

	@Test
	public void placingOrderStartsPaymentAndAPaidOrderIsPaid() {
		// setPaid is static, so it is reset in finally to keep other tests unpaid.
		SecurePayService.setPaid(true);
		try {
			BalanceBooks b = checkout();
			b.findViewById(R.id.btn_js_balance).performClick();
			waitFor(b::isFinishing);
			// A paid order is counted under (1, 2) instead: (1, 1) stays at 1 while (1, 2) reaches
			// 2.
			assertEquals(1, backend.shop.orderCount(1, 1));
			assertEquals(2, backend.shop.orderCount(1, 2));
		} finally {
			SecurePayService.setPaid(false);
		}
	}

	@Test
	public void noAddressStopsDispatchChoiceAndOrderWithTips() {
		noDefaultAddress();
		cart().findViewById(R.id.btn_msjs).performClick();
		BalanceBooks b = next(BalanceBooks.class);
		list(b, R.id.slv_goods_list, 1);
		b.findViewById(R.id.rl_dispatching_type).performClick();
		// Dispatch can only be chosen after an address, so the click gives the address tip and
		// opens nothing.
		assertEquals("请选择地址", toast());
		b.findViewById(R.id.btn_js_balance).performClick();
		// Submitting without a dispatch method gives its tip, the screen stays open, and the order
		// count stays at 1.
		assertEquals("请选择配送方式", toast());
		assertFalse(b.isFinishing());
		assertEquals(1, backend.shop.orderCount(1, 1));
	}

	@Test
	public void fittingCarListsThreeTabsWithTotalAndOpensUnpaidOrders() {
		// rl_9 opens the fitting car, whose first tab lists two rows of name, colour, count and
		// price.
		login().findViewById(R.id.rl_9).performClick();
		FittingCarActivity f = next(FittingCarActivity.class);
		ListView lv = list(f, R.id.lv_listview, 2);
		assertEquals("碎花连衣裙\n颜色：白色\n1\n239.0\n条纹雪纺衬衫\n颜色：白色\n2\n129.0\n", screen(lv));
		f.findViewById(R.id.two).performClick();
		waitFor(() -> screen(lv).equals("纯棉圆领T恤\n颜色：白色\n1\n65.0\n"));
		// The bottom bar shows the second tab's total, 65.0 for its single row.
		assertEquals("合计：\n65.0\n试衣\n", screen(f.findViewById(R.id.rl_bottom)));
		f.findViewById(R.id.btn_fit).performClick();
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(WaitingHistoryActivity.class.getName(), i.getComponent().getClassName());
		// 试衣 starts the waiting history screen with r_id 1.
		assertEquals(1, i.getIntExtra("r_id", 0));
		f.findViewById(R.id.three).performClick();
		waitFor(() -> lv.getCount() == 3);
		// The third tab lists three rows and hides the bottom bar.
		assertEquals(View.GONE, f.findViewById(R.id.rl_bottom).getVisibility());
	}

	@Test
	public void fittingCarBlankReplyShowsTip() {
		// Built without logging in, so the load brings no data: exactly one tip is shown and the
		// list stays empty.
		FittingCarActivity f = Robolectric.buildActivity(FittingCarActivity.class).setup().get();
		waitFor(() -> toast() != null);
		assertEquals("data is null", toast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, ((ListView) f.findViewById(R.id.lv_listview)).getCount());
	}
}
