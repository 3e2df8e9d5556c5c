/*
 * The order lists are opened from the side menu and their row buttons are used, with the outcome
 * checked against backend.shop. Order states are numbered 1 to 4 (unpaid, awaiting shipment,
 * shipped, history), as in backend.shop.orderCount(uid, state). backend.shop.ship moves an order
 * on behind the app's back, and SecurePayService.setPaid decides what the pay service answers.
 * orders() returns only after a list's reply has shown, so click() can use its rows straight away.
 */
package com.dormerex.fittingsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.android.app.SecurePayService;

import com.dormerex.fittingsquare.model.OrderModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders: the four lists, payment, cancel, confirm receipt, tracking, return request and return management. */
public class OrdersTest extends AppTest {

	@After
	public void notPaid() {
		// setPaid is static, so a test that sets it true would otherwise leak into later tests.
		SecurePayService.setPaid(false);
	}

	/** Opens an order list from a menu row / personal-centre counter and waits for its reply (rows or the empty tip). */
	static WaitingHistoryActivity orders(Activity from, int viewId) {
		// Counting toasts before the click lets the wait tell this list's empty-list toast from
		// tips shown earlier.
		int toasts = ShadowToast.shownToastCount();
		from.findViewById(viewId).performClick();
		WaitingHistoryActivity a = next(WaitingHistoryActivity.class);
		ListView l = a.findViewById(R.id.slv_older_List);
		waitFor(() -> l.getChildCount() > 0 || ShadowToast.shownToastCount() > toasts);
		return a;
	}

	/** Clicks a button of the i-th order of a list. */
	static void click(WaitingHistoryActivity a, int i, int buttonId) {
		ListView l = a.findViewById(R.id.slv_older_List);
		// getChildAt indexes only the rows laid out on screen, so i must be visible or
		// findViewById runs on null.
		l.getChildAt(i).findViewById(buttonId).performClick();
	}

	static void toast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	@Test
	public void menuRowsListOrdersByState() {
		MainActivity main = login();
		String unpaid = shown(orders(main, R.id.rl_5));
		// 1001 is user 1's unpaid order; its row offers both 退货 and 付款.
		assertTrue(unpaid, unpaid.contains("待支付\n订单号：\n1001\n纯棉圆领T恤\n规格：\n黑色 M\n￥\n65.0元\n")
			&& unpaid.contains("退货\n付款\n"));
		String paid = shown(orders(main, R.id.rl_3));
		assertTrue(paid, paid.contains("1002\n") && paid.contains("取消订单\n") && !paid.contains("付款"));
		String shipped = shown(orders(main, R.id.rl_4));
		assertTrue(shipped, shipped.contains("1003\n") && shipped.contains("物流\n确认收货\n"));
		String history = shown(orders(main, R.id.rl_6));
		assertTrue(history, history.contains("1005\n(已完成)\n") && history.contains("1004\n(已完成)\n"));

		// Shipping 1002 leaves the awaiting-shipment list empty, so reopening it ends on the empty
		// tip, not on rows.
		backend.shop.ship(1002, "yuantong", "YT1");
		orders(main, R.id.rl_3);
		assertEquals("无待发货产品", toast());
	}

	@Test
	public void payIsRefusedUntilTheServiceAnswersPaid() {
		WaitingHistoryActivity unpaid = orders(login(), R.id.rl_5);
		click(unpaid, 0, R.id.btn_pay);
		waitFor(() -> "订单异常，支付失败。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// A refused payment leaves the unpaid count at 1.
		assertEquals(1, backend.shop.orderCount(1, 1));

		SecurePayService.setPaid(true);
		click(unpaid, 0, R.id.btn_pay);
		toast("无待付款产品");
		assertEquals(0, backend.shop.orderCount(1, 1));
		// The unpaid count goes from 1 to 0 and the paid count becomes 2, so the paid order joined
		// the one already awaiting shipment.
		assertEquals(2, backend.shop.orderCount(1, 2));
	}

	@Test
	public void cancelAwaitingShipment() {
		MainActivity main = login();
		WaitingHistoryActivity stale = orders(main, R.id.rl_3);
		// Two copies of the list are open; stale keeps rows loaded before any cancel request, so
		// its request for the same order is refused by the server.
		WaitingHistoryActivity paid = orders(main, R.id.rl_3);
		click(paid, 0, R.id.btn_cancel_order);
		confirm();
		toast("申请成功，请等待审核");
		click(stale, 0, R.id.btn_cancel_order);
		confirm();
		toast("你已提交取消订单申请，请等待审核");
		ListView reloaded = paid.findViewById(R.id.slv_older_List);
		// After the request the list reloads, and getShenqing() == 1 marks the order as having a
		// pending request.
		waitFor(() -> ((OrderModel) reloaded.getAdapter().getItem(0)).getShenqing() == 1);
		click(paid, 0, R.id.btn_cancel_order);
		// Now the refusal is local: no confirm dialog, and the tip shows at once.
		assertEquals("已提交申请", toast());
		assertFalse(paid.isFinishing());
	}

	@Test
	public void cancelOfAShippedOrderFails() {
		WaitingHistoryActivity paid = orders(login(), R.id.rl_3);
		// The list loaded before shipping still offers cancel, but the server refuses it.
		backend.shop.ship(1002, "yuantong", "YT1");
		click(paid, 0, R.id.btn_cancel_order);
		confirm();
		toast("提交失败，请重新提交");
	}

	@Test
	public void confirmReceiptMovesOrderToHistory() {
		MainActivity main = login();
		WaitingHistoryActivity shipped = orders(main, R.id.rl_4);
		// In the shipped list btn_pay confirms receipt.
		click(shipped, 0, R.id.btn_pay);
		confirm();
		toast("无待收货产品");
		String history = shown(orders(main, R.id.rl_6));
		assertTrue(history, history.contains("1003\n(已完成)\n"));
	}

	@Test
	public void trackingLoadsTheCourierPage() {
		MainActivity main = login();
		click(orders(main, R.id.rl_4), 0, R.id.btn_wuliu_info);
		WebSitActivity site = next(WebSitActivity.class);
		WebView web = site.findViewById(R.id.wv_web);
		String tracking = "http://m.kuaidi100.com/index_all.html?type=shunfeng&postid=SF1234567890";
		assertEquals(tracking, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so the page-start callback is called by hand to
		// check that it shows the progress bar.
		shadowOf(web).getWebViewClient().onPageStarted(web, tracking, null);
		assertEquals(View.VISIBLE, site.findViewById(R.id.webview_progressbar).getVisibility());
		web.loadUrl("http://m.kuaidi100.com/");
		// After browsing elsewhere, the home button must reload the tracking page, not the site
		// root.
		site.findViewById(R.id.imgview_browser_home).performClick();
		assertEquals(tracking, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void trackingWithoutWaybillGivesItsTip() {
		MainActivity main = login();
		backend.shop.ship(1002, "yuantong", "");
		WaitingHistoryActivity shipped = orders(main, R.id.rl_4);
		// With an empty waybill, 1002 is expected at row 1 of the shipped list, and its tracking
		// button gives the tip without opening a page.
		click(shipped, 1, R.id.btn_wuliu_info);
		assertEquals("暂未发货，没有物流信息。请稍后查询。", toast());
		assertFalse(shipped.isFinishing());
	}

	@Test
	public void returnRequestThenReturnManagement() {
		// In the unpaid list btn_cancel_order opens the return form.
		click(orders(login(), R.id.rl_5), 0, R.id.btn_cancel_order);
		ReturnProActivity form = next(ReturnProActivity.class);
		assertTrue(shown(form).contains("1001"));
		// The form reuses btn_login, et_username and et_password for submit, courier name and
		// waybill number; submitting with both empty gives the tip locally.
		form.findViewById(R.id.btn_login).performClick();
		assertEquals("快递公司名称或快递单号不能为空", toast());
		type(form, R.id.et_username, "顺丰速运");
		type(form, R.id.et_password, "SF555");
		form.findViewById(R.id.btn_login).performClick();
		waitFor(form::isFinishing);
		PersonActivity person = next(PersonActivity.class);

		person.findViewById(R.id.rl_return_manager).performClick();
		RefundManagerActivity refunds = next(RefundManagerActivity.class);
		WebView web = refunds.findViewById(R.id.webview);
		// The refund page is built as HTML and loaded with loadDataWithBaseURL, so the wait ends
		// at its first such load.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("订单号：1001") && page.contains("SF555"));
	}
}
