/*
 * Exercises the goods screens: keyword search, the three category levels, the paged grid and its
 * filter, the detail screen with images, description, specs, quantity and stock, adding to the
 * cart, sharing, comments and favourites. Static helpers chain the screens as a user would (login,
 * home search icon, results grid, detail). Each helper waits for what the server must have sent
 * before returning, such as a non-empty adapter or a filled name. Lists are reached through list,
 * which unwraps pull-to-refresh views, and rows are clicked through clickRow so positions and ids
 * stay right when headers or scrolling shift them. Tests edit backend.store data before opening a
 * screen to shape its replies.
 */
package com.dormerex.fittingsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Goods jobs: search, categories, goods grid, filter, detail, spec and quantity, cart entry, share, comments, favourites. */
public class GoodsTest extends AppTest {

	/** The first TextView under root that shows exactly this text. */
	static View withText(View root, String text) {
		// Searches depth-first in child order without checking visibility; the first exact match
		// wins, so of two equal labels the earlier is returned.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		return null;
	}

	static void clickRow(AdapterView<?> list, int position) {
		// Child views are indexed from the first visible position, so position −
		// getFirstVisiblePosition picks the drawn row. The id comes from the adapter, which can
		// differ from the position when there are headers.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	@SuppressWarnings("unchecked")
	static <T extends AdapterView<?>> T list(Activity a, int id) {
		View v = a.findViewById(id);
		AdapterView<?> list = v instanceof PullToRefreshAdapterViewBase ? ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView() : (AdapterView<?>) v;
		return (T) list;
	}

	static int count(AdapterView<?> list) {
		// Counts adapter items, header and footer rows included. A list with no adapter yet counts
		// 0, so it can be polled before the first reply.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static ListView home(MainActivity main) {
		ListView lv = list(main, R.id.listview_main);
		waitFor(() -> count(lv) > 0);
		return lv;
	}

	/** Home search icon → SearchActivity → 搜索 with the keyword → the goods grid. */
	static GoodsActivity search(MainActivity main, String keyword) {
		main.findViewById(R.id.img_search).performClick();
		SearchActivity s = next(SearchActivity.class);
		((EditText) s.findViewById(R.id.title_top_bar)).setText(keyword);
		s.findViewById(R.id.setting).performClick();
		GoodsActivity g = next(GoodsActivity.class);
		waitFor(() -> count(list(g, R.id.gv_goods)) > 0);
		return g;
	}

	/** The detail screen of the only goods a keyword finds, loaded. */
	static GoodsDetailActivity_0 detail(String keyword) {
		GoodsActivity g = search(login(), keyword);
		clickRow(list(g, R.id.gv_goods), 0);
		GoodsDetailActivity_0 d = next(GoodsDetailActivity_0.class);
		// Loaded means the name is filled and the image counter no longer reads 0/0, so the images
		// have arrived too.
		waitFor(() -> ((TextView) d.findViewById(R.id.namecr)).length() > 0 && !shown(d).contains("0/0"));
		return d;
	}

	@Test
	public void keywordSearchListsMatchingGoods() {
		GoodsActivity g = search(login(), "T恤");
		String s = shown(g);
		assertTrue(s, s.startsWith("T恤\n"));
		assertTrue(s, s.contains("纯棉圆领T恤") && s.contains("男士纯色T恤") && s.contains("印花短袖T恤"));
		// The grid is titled with the keyword, and three goods match T恤.
		assertEquals(3, count(list(g, R.id.gv_goods)));
		// the request threads end once their replies are in
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread__")));
	}

	/**
	 * Shared by every category call and cleared only by the test that reads it.
	 */
	static final StringBuilder titles = new StringBuilder();

	/** Home search icon → a row of each category level (1, 2, 3) → the category's goods; titles records each level's title. */
	static GoodsActivity category(MainActivity main, int... rows) {
		main.findViewById(R.id.img_search).performClick();
		Activity a = next(SearchActivity.class);
		// levels[i] is the screen a click in lists[i] starts: the first list leads to the second
		// level, the second to the third, and the third to the goods grid.
		Class<?>[] levels = {SearchSecondActivity.class, SearchThirdActivity.class, GoodsActivity.class};
		int[] lists = {R.id.lv_category, R.id.lv_second_category, R.id.lv_third_category};
		for (int i = 0; i < 3; i++) {
			AdapterView<?> lv = list(a, lists[i]);
			waitFor(() -> count(lv) > 0);
			clickRow(lv, rows[i]);
			// a moves one level down each round, and the next list is looked up on it.
			a = next(levels[i].asSubclass(Activity.class));
			// Each level's title is appended with '/'; for example, rows 0, 1, 1 give 女装/裙装/半身裙/.
			titles.append(((TextView) a.findViewById(R.id.title_top_bar)).getText()).append('/');
		}
		GoodsActivity g = (GoodsActivity) a;
		waitFor(() -> count(list(g, R.id.gv_goods)) > 0);
		return g;
	}

	@Test
	public void categoriesLeadThroughThreeLevelsToTheirGoods() {
		// Cleared first, since titles keeps whatever earlier calls appended.
		titles.setLength(0);
		GoodsActivity g = category(login(), 0, 1, 1);
		assertEquals("女装/裙装/半身裙/", titles.toString());
		assertEquals("半身裙\nA字半身裙\n89.0元\n百褶长裙\n179.0元\n", shown(g));
	}

	@Test
	public void gridPagesUpAfterLastGoodsAndReloadsDown() {
		// An empty keyword lists all goods under the title 查询全部.
		GoodsActivity g = search(login(), "");
		GridView grid = list(g, R.id.gv_goods);
		assertTrue(shown(g).startsWith("查询全部\n纯棉圆领T恤"));
		// Pages hold 6 items: two pull-ups go 6 → 12 → 14, so there are 14 goods in all. A third
		// pull-up finds none, shows 暂无数据 and keeps 14.
		assertEquals(6, count(grid));
		g.onPullUpToRefresh(null);
		waitFor(() -> count(grid) == 12);
		g.onPullUpToRefresh(null);
		waitFor(() -> count(grid) == 14);
		g.onPullUpToRefresh(null);
		waitFor(() -> "暂无数据".equals(toast()));
		assertEquals(14, count(grid));
		// Pull-down reloads from the first page, back to 6 items even though the grid was scrolled
		// meanwhile.
		g.onPullDownToRefresh(null);
		grid.scrollListBy(2000);// 重新加载到达之前滑动
		waitFor(() -> count(grid) == 6);
	}

	@Test
	public void filterOpensWithGridCategoryAndReloadsWithChoice() {
		GoodsActivity g = category(login(), 0, 0, 0);
		assertEquals(2, count(list(g, R.id.gv_goods)));
		g.findViewById(R.id.setting).performClick();
		// The filter is started for a result with the grid's category, 111 here, and the test
		// builds it from that same intent.
		ShadowActivity.IntentForResult asked = shadowOf(g).getNextStartedActivityForResult();
		assertEquals(111, asked.intent.getIntExtra("cat_id", 0));
		GoodsFilterActivity f = Robolectric.buildActivity(GoodsFilterActivity.class, asked.intent).setup().get();
		waitFor(() -> withText(f.findViewById(R.id.ll_brand), "简衣") != null);
		assertNotNull(withText(f.findViewById(R.id.ll_brand), "风尚"));
		withText(f.findViewById(R.id.ll_brand), "简衣").performClick();
		withText(f.findViewById(R.id.ll_attribute), "白色").performClick();
		// The confirm button finishes the filter at once with the choice in its result intent,
		// which is handed back as RESULT_OK.
		f.findViewById(R.id.setting).performClick();
		assertTrue(f.isFinishing());
		shadowOf(g).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		waitFor(() -> shown(g).contains("纯棉圆领T恤"));
		// Brand 简衣 with colour 白色 leaves one of the category's two goods.
		assertEquals(1, count(list(g, R.id.gv_goods)));
	}

	@Test
	public void filterWithoutAttributesStillOffersBrands() {
		// An empty attributes list must still let the brands load.
		backend.store.data.add("attributes", new JsonArray());
		GoodsFilterActivity f = Robolectric.buildActivity(GoodsFilterActivity.class, new Intent().putExtra("cat_id", 111)).setup().get();
		waitFor(() -> withText(f.findViewById(R.id.ll_brand), "简衣") != null);
	}

	@Test
	public void detailShowsReplyNameImagesDescriptionAndParameters() {
		GoodsDetailActivity_0 d = detail("碎花");
		String s = shown(d);
		assertTrue(s, s.contains("碎花连衣裙\n￥239.0元"));
		// The counter starts at 1/3 for three images; setCurrentItem(2), which is zero-based,
		// shows 3/3.
		assertTrue(s, s.contains("1/3"));
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewpagercommodity);
		assertEquals(3, pager.getAdapter().getCount());
		waitFor(() -> pager.getChildCount() > 0);
		pager.setCurrentItem(2);
		assertTrue(shown(d).contains("3/3"));
		// Description and parameters load into two web views, and both are awaited before either
		// is read.
		waitFor(() -> shadowOf((WebView) d.findViewById(R.id.webview1)).getLastLoadDataWithBaseURL() != null
				&& shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("法式碎花"));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview1)).getLastLoadDataWithBaseURL().data.contains("FS0003"));
		// Clicking an image opens a dialog.
		pager.getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void specChoiceAsksPriceAndStockAndBoundsQuantity() {
		GoodsDetailActivity_0 d = detail("纯棉");
		View specs = d.findViewById(R.id.ll_cdontainer);
		waitFor(() -> withText(specs, "黑色") != null);
		withText(specs, "黑色").performClick();
		withText(specs, "M").performClick();
		// The price changes only after both colour and size are chosen and the server answers for
		// that spec.
		waitFor(() -> shown(d).contains("￥65.0元"));
		// From 1, five presses reach this spec's stock of 5, and the fifth press is refused with
		// 库存不足; six reduces stop at 1.
		for (int i = 0; i < 5; i++) d.findViewById(R.id.img_add).performClick();
		assertEquals("库存不足", toast());
		assertEquals("5", ((EditText) d.findViewById(R.id.edit_num)).getText().toString());
		for (int i = 0; i < 6; i++) d.findViewById(R.id.img_reduce).performClick();
		assertEquals("1", ((EditText) d.findViewById(R.id.edit_num)).getText().toString());
	}

	@Test
	public void quantityWithoutSpecsStopsAtDetailStock() {
		GoodsDetailActivity_0 d = detail("雪纺");
		for (int i = 0; i < 5; i++) d.findViewById(R.id.img_add).performClick();
		// Without specs, the detail's own stock bounds the quantity: 1 + 5 = 6, and the next press
		// is refused.
		assertEquals("6", ((EditText) d.findViewById(R.id.edit_num)).getText().toString());
		d.findViewById(R.id.img_add).performClick();
		assertEquals("库存不足", toast());
	}

	@Test
	public void addToCartWithPromotionOpensCart() {
		GoodsDetailActivity_0 d = detail("雪纺");
		d.findViewById(R.id.img_add).performClick();
		// With quantity 2, the success tip comes first and then the cart opens; its row shows
		// 99.0元.
		d.findViewById(R.id.btn_add_cart).performClick();
		waitFor(() -> "加入购物车成功".equals(toast()));
		ShoppingBusActivity cart = next(ShoppingBusActivity.class);
		waitFor(() -> shown(cart).contains("条纹雪纺衬衫"));
		assertTrue(shown(cart), shown(cart).contains("99.0元"));
	}

	@Test
	public void unchosenSpecGivesOneTipAndNoRequest() {
		GoodsDetailActivity_0 d = detail("纯棉");
		waitFor(() -> withText(d.findViewById(R.id.ll_cdontainer), "黑色") != null);
		withText(d.findViewById(R.id.ll_cdontainer), "黑色").performClick();
		// Toasts are counted so that any second tip, including one from a request, would show up.
		int before = ShadowToast.shownToastCount();
		d.findViewById(R.id.btn_add_cart).performClick();
		// An always-true condition just idles the main looper once, so anything the click posted
		// runs before the count.
		waitFor(() -> true);
		assertEquals(before + 1, ShadowToast.shownToastCount());
		assertEquals("请求选择规格", toast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void shareSendsNamePriceAndFirstImage() {
		GoodsDetailActivity_0 d = detail("纯棉");
		d.findViewById(R.id.tv_share).performClick();
		// OnekeyShare.last is the last share sent: its title is the name, its text is name and
		// price joined by a comma, and its image is the first image's URL.
		assertEquals("纯棉圆领T恤", OnekeyShare.last.title);
		assertEquals("纯棉圆领T恤,59.0", OnekeyShare.last.text);
		assertEquals("http://shop.example/img/tee_white.png", OnekeyShare.last.imageUrl);
	}

	@Test
	public void detailWithoutImagesLoadsAndSharesWithoutImage() {
		// Without images for goods 2, the detail must still load and sharing sends no image URL.
		backend.store.goods(2).remove("images");
		GoodsDetailActivity_0 d = detail("雪纺");
		d.findViewById(R.id.tv_share).performClick();
		assertEquals("条纹雪纺衬衫", OnekeyShare.last.title);
		assertNull(OnekeyShare.last.imageUrl);
	}

	@Test
	public void addToCartAndShareBeforeDetailArrivesDoNothing() {
		login();
		System.setProperty("https.proxyPort", "1");// 网络断开：商品详情到不了
		// With HTTPS pointed at port 1 the detail never arrives, and the buttons must neither
		// throw nor start a screen; startBackend sets the port again for the next test.
		GoodsDetailActivity_0 d = Robolectric.buildActivity(GoodsDetailActivity_0.class, new Intent().putExtra("goods_id", 1)).setup().get();
		d.findViewById(R.id.btn_add_cart).performClick();
		d.findViewById(R.id.tv_share).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	/** The detail's comment icon → the goods's comments. */
	static UserComment comments(String keyword) {
		GoodsDetailActivity_0 d = detail(keyword);
		// img_1111 is the comment icon on the detail screen.
		d.findViewById(R.id.img_1111).performClick();
		UserComment c = next(UserComment.class);
		ListView lv = list(c, R.id.lv_user_comment);
		// the pull-to-refresh list counts its loading header and footer too
		waitFor(() -> count(lv) > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		return c;
	}

	@Test
	public void commentsListAndOpenReplies() {
		UserComment c = comments("纯棉");
		String s = shown(c);
		// Both comments appear with 黑色很百搭 first, and 花色好看 is absent.
		assertTrue(s, s.indexOf("黑色很百搭") > 0 && s.indexOf("黑色很百搭") < s.indexOf("面料很舒服"));
		assertFalse(s.contains("花色好看"));
		ListView lv = list(c, R.id.lv_user_comment);
		// Adding the header count turns the second comment into its list position.
		clickRow(lv, 1 + lv.getHeaderViewsCount());
		UserCommentReply r = next(UserCommentReply.class);
		waitFor(() -> shown(r).contains("同感"));
		// The reply screen repeats the comment with its time, then lists the replies.
		assertTrue(shown(r).contains("面料很舒服，尺码标准。\n2026-11-02 10:15:00"));
		assertTrue(shown(r).contains("感谢您的支持"));
	}

	@Test
	public void sendActionPostsCommentAndListShowsIt() {
		UserComment c = comments("纯棉");
		EditText box = (EditText) c.findViewById(R.id.et_my_comment);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setText("版型很正");
		// The keyboard's send action posts the comment without any button.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> "评论成功".equals(toast()));
		ListView lv = list(c, R.id.lv_user_comment);
		waitFor(() -> screen(lv).contains("版型很正"));
		// After success the box is cleared, and the new comment is listed above the older ones.
		assertEquals("", box.getText().toString());
		assertTrue(screen(lv).indexOf("版型很正") < screen(lv).indexOf("黑色很百搭"));
	}

	@Test
	public void longPressOnHomeRowAddsFavouriteOnce() {
		ListView lv = home(login());
		// The long-click listener is called directly with position 0, as a long press on the first
		// row would.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		waitFor(() -> "收藏成功".equals(toast()));
		// The new favourite, goods 14 from home row 0, is stored after the one already there.
		assertEquals(14, backend.store.list("favorites").get(1).getAsJsonObject().get("goods_id").getAsInt());
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		waitFor(() -> "已经被收藏".equals(toast()));
		// A second long press is refused with 已经被收藏, so there are still two favourites.
		assertEquals(2, backend.store.list("favorites").size());
	}

	@Test
	public void favouritesFromPersonalCentreDeleteAfterConfirm() {
		clickRow(home(login()), 0);
		// setting on the detail screen opens the personal centre, whose rl_my_review row opens the
		// favourites.
		next(GoodsDetailActivity_0.class).findViewById(R.id.setting).performClick();
		next(PersonActivity.class).findViewById(R.id.rl_my_review).performClick();
		MyCollectActivity m = next(MyCollectActivity.class);
		GridView grid = list(m, R.id.gv_goods);
		// Waits for both the adapter item and its drawn cell, because the delete icon is read from
		// the cell.
		waitFor(() -> count(grid) == 1 && grid.getChildCount() == 1);
		assertTrue(shown(m).contains("碎花连衣裙\n239.0元"));
		View delete = grid.getChildAt(0).findViewById(R.id.iv_delete);
		assertEquals(View.GONE, delete.getVisibility());
		// setting switches the grid into edit mode, showing each cell's delete icon.
		m.findViewById(R.id.setting).performClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(confirm).getMessage().toString());
		// Only the positive button deletes; the grid then empties and the store holds no
		// favourites.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> count(grid) == 0);
		assertEquals("删除成功", toast());
		assertEquals(0, backend.store.list("favorites").size());
	}

	/** MyBitmapLoadCallBack: an image wider than the maximum is scaled down to it (the detail pager). */
	@Test
	public void wideImageIsScaledDownToMaximumWidth() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 500 × 100 image is served from the backend's files and made the only image of goods 2.
		ImageIO.write(new BufferedImage(500, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		backend.store.files.put("/wide.png", png.toByteArray());
		JsonArray images = new JsonArray();
		images.add("http://shop.example/wide.png");
		for (JsonElement e : backend.store.list("goods"))
			if (e.getAsJsonObject().get("goods_id").getAsInt() == 2) e.getAsJsonObject().add("images", images);
		GoodsDetailActivity_0 d = detail("雪纺");
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewpagercommodity);
		waitFor(() -> pager.getChildCount() > 0);
		ImageView img = (ImageView) pager.getChildAt(0);
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		// The loaded bitmap is scaled so its width equals the screen width reported by
		// BitmapCommonUtils.
		assertEquals(BitmapCommonUtils.getScreenSize(d).getWidth(), ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}
}
