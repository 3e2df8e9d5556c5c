// Stand-in for the app's backend: cart, addresses and regions, checkout, shipping, orders, returns and the fitting cart, kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShopApi {
	private static final String[] LEVELS = {"country", "province", "city", "district"};
	private final Store store;
	/** shop-data.json; its lists (addresses, cart, orders) are changed in place. */
	public final JsonObject data;
	private final Map<Integer, JsonObject> regions = new HashMap<>();
	private final Map<String, Integer> lastIds = new HashMap<>();

	public ShopApi(Store store) {
		this.store = store;
		try (InputStreamReader r = new InputStreamReader(ShopApi.class.getResourceAsStream("/backend/shop-data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/shop-data.json", e);
		}
		index(data.getAsJsonObject("regions"), 0, 0);
		for (String[] l : new String[][] {{"addresses", "addr_id"}, {"cart", "cart_id"}, {"orders", "order_id"}}) lastIds.put(l[0], nextId(l[0], l[1]) - 1);
		for (JsonElement c : list("cart")) priced(c.getAsJsonObject());
		for (JsonElement o : list("orders"))
			for (JsonElement it : o.getAsJsonObject().getAsJsonArray("items")) {
				JsonObject i = it.getAsJsonObject(), g = store.goods(id(i, "goods_id"));
				if (g == null) throw new IllegalStateException("shop-data.json: no goods " + i.get("goods_id"));
				priced(i);
				i.addProperty("goods_name", str(g, "goods_name"));
				i.addProperty("goods_image", str(g, "goods_img"));
				i.remove("product_id");
			}
	}

	/** Price and spec text of a goods/product row of the data file. */
	private void priced(JsonObject row) {
		JsonObject p = store.product(id(row, "goods_id"), id(row, "product_id"));
		row.addProperty("price", p != null ? num(p, "price") : num(store.goods(id(row, "goods_id")), "shop_price"));
		row.addProperty("pdt_desc", str(p, "spec_desc"));
	}

	public synchronized JsonElement handle(String method, Request req) {
		int uid = req.i("uid");
		JsonObject o;
		switch (method) {
		case "edit_country":
			return region(data.getAsJsonObject("regions"));
		case "edit_province":
			return children(id(data.getAsJsonObject("regions"), "region_id"), 1);
		case "edit_city_dir":
			return children(req.i("region_id"), req.i("grade"));
		case "user_addr":
			JsonArray addrs = new JsonArray();
			for (JsonObject a : mine("addresses", uid)) addrs.add(address(a));
			return addrs;
		case "add_user_addr":
			return store.user(uid) == null ? st(0, "请先登录") : saveAddress(req, uid, null);
		case "update_user_addr":
			o = own("addresses", "addr_id", req.i("addr_id"), uid);
			return o == null ? st(0, "地址不存在") : saveAddress(req, uid, o);
		case "set_def_addr":
			o = own("addresses", "addr_id", req.i("addr_id"), uid);
			if (o == null) return st(0, "地址不存在");
			for (JsonObject a : mine("addresses", uid)) a.addProperty("def", a == o);
			return st(1, "设置成功");
		case "del_addr":
			o = own("addresses", "addr_id", req.i("addr_id"), uid);
			if (o == null) return st(0, "地址不存在");
			list("addresses").remove(o);
			List<JsonObject> left = mine("addresses", uid);
			if (o.get("def").getAsBoolean() && !left.isEmpty()) left.get(0).addProperty("def", true);
			return st(1, "删除成功");
		case "shop_cart":
			return cart(uid);
		case "add_cart":
			return addCart(req, uid);
		case "edit_cart":
			o = own("cart", "cart_id", req.i("cart_id"), uid);
			if (o == null) return st(0, "购物车中没有该商品");
			if (req.i("num") <= 0) return st(0, "数量不能为0");
			if (req.i("num") > stock(o)) return st(0, "库存不足");
			o.addProperty("num", req.i("num"));
			return st(1, "修改成功");
		case "del_cart":
			o = own("cart", "cart_id", req.i("cart_id"), uid);
			if (o == null) return st(0, "购物车中没有该商品");
			list("cart").remove(o);
			return st(1, "删除成功");
		case "check_order":
			return checkOrder(uid);
		case "ship_list":
			JsonArray ships = new JsonArray();
			for (JsonElement e : list("ship_methods")) {
				JsonObject m = e.getAsJsonObject(), s = new JsonObject();
				s.addProperty("ship_id", id(m, "ship_id"));
				s.addProperty("ship_name", str(m, "ship_name"));
				s.addProperty("yunfei", String.valueOf(freight(m, req.i("province_id"))));
				ships.add(s);
			}
			return ships;
		case "order_done":
			return orderDone(req, uid);
		case "update_order":
			o = own("orders", "order_id", req.i("order_id"), uid);
			if (o == null || id(o, "state") != 1) return st(0, "订单不存在或已付款");
			o.addProperty("state", 2);
			return st(1, "付款成功");
		case "order_list":
			JsonArray orders = new JsonArray();
			for (JsonObject x : newestFirst(uid)) if (id(x, "state") == req.i("r_id")) orders.add(order(x));
			return orders;
		case "appcancel_order":
			o = own("orders", "order_id", req.i("order_id"), uid);
			if (o == null || id(o, "state") != 2) return st(2, "订单不能取消");
			if (id(o, "shenqing") == 1) return st(3, "已提交取消订单申请");
			o.addProperty("shenqing", 1);
			return st(1, "申请成功，请等待审核");
		case "set_ship_status":
			o = own("orders", "order_id", req.i("order_id"), uid);
			if (o == null || id(o, "state") != 3) return st(2, "订单不在待收货状态");
			o.addProperty("state", 4);
			return st(1, "已确认收货");
		case "return_pro":
			o = own("orders", "order_id", req.i("order_id"), uid);
			if (o == null) return st(2, "订单不存在");
			if (req.s("kuaidigongsi").trim().isEmpty() || req.s("kuaidihao").trim().isEmpty()) return st(2, "快递公司名称或快递单号不能为空");
			if (o.has("return")) return st(3, "已提交退货申请");
			JsonObject ret = new JsonObject();
			ret.addProperty("kuaidigongsi", req.s("kuaidigongsi").trim());
			ret.addProperty("kuaidihao", req.s("kuaidihao").trim());
			o.add("return", ret);
			o.addProperty("shenqing", 1);
			return st(1, "提交成功，请等待审核");
		case "tui_liu":
			return refundPage(uid);
		case "shiyiche_list":
			return store.user(uid) == null ? new JsonPrimitive("") : fittingCar(uid, req.i("r_id")); // "" = not logged in
		default:
			return null;
		}
	}

	/** Orders of a user in a state (1 unpaid, 2 paid, 3 shipped, 4 received). */
	public synchronized int orderCount(int uid, int rId) {
		int n = 0;
		for (JsonObject o : mine("orders", uid)) if (id(o, "state") == rId) n++;
		return n;
	}

	/** The stand-in's own call (nothing in the app makes it): a paid order is shipped with a courier code and waybill. */
	public synchronized void ship(int orderId, String courierCode, String waybill) {
		JsonObject o = find("orders", "order_id", orderId);
		if (o == null || id(o, "state") != 2) throw new IllegalStateException("order " + orderId + " is not awaiting shipment");
		o.addProperty("state", 3);
		o.addProperty("type", courierCode);
		o.addProperty("logi_no", waybill);
	}

	// ---- regions and addresses

	private void index(JsonObject r, int grade, int parent) {
		r.addProperty("grade", grade);
		r.addProperty("parent", parent);
		regions.put(id(r, "region_id"), r);
		if (r.has("children")) for (JsonElement c : r.getAsJsonArray("children")) index(c.getAsJsonObject(), grade + 1, id(r, "region_id"));
	}

	private static JsonObject region(JsonObject r) {
		JsonObject o = new JsonObject();
		o.addProperty("region_id", id(r, "region_id"));
		o.addProperty("local_name", str(r, "local_name"));
		return o;
	}

	/** The regions of the given grade under a region of the grade above. */
	private JsonArray children(int regionId, int grade) {
		JsonArray a = new JsonArray();
		JsonObject r = regions.get(regionId);
		if (r != null && id(r, "grade") == grade - 1 && r.has("children"))
			for (JsonElement c : r.getAsJsonArray("children")) a.add(region(c.getAsJsonObject()));
		return a;
	}

	private JsonObject address(JsonObject a) {
		JsonObject o = new JsonObject();
		o.addProperty("addr_id", id(a, "addr_id"));
		for (String k : new String[] {"name", "mobile", "email", "zip", "addr"}) o.addProperty(k, str(a, k));
		for (String k : LEVELS) {
			o.addProperty(k, str(regions.get(id(a, k + "_id")), "local_name"));
			o.addProperty(k + "_id", id(a, k + "_id"));
		}
		o.addProperty("def_addr", a.get("def").getAsBoolean() ? 0 : 1); // the app marks 0 as the default
		return o;
	}

	private JsonObject saveAddress(Request req, int uid, JsonObject a) {
		String name = req.s("name").trim(), addr = req.s("addr").trim(), mobile = req.s("mobile").trim();
		if (name.isEmpty() || addr.isEmpty() || mobile.isEmpty()) return st(0, "请填写必填信息");
		if (!mobile.matches("1\\d{10}")) return st(0, "您的号码有误");
		for (int g = 0; g < LEVELS.length; g++) {
			JsonObject r = regions.get(req.i(LEVELS[g]));
			if (r == null || id(r, "grade") != g || g > 0 && id(r, "parent") != req.i(LEVELS[g - 1])) return st(0, "请选择所在地区");
		}
		boolean add = a == null;
		if (add) {
			a = new JsonObject();
			a.addProperty("addr_id", nextId("addresses", "addr_id"));
			a.addProperty("uid", uid);
			a.addProperty("def", mine("addresses", uid).isEmpty());
			list("addresses").add(a);
		}
		a.addProperty("name", name);
		a.addProperty("addr", addr);
		a.addProperty("mobile", mobile);
		a.addProperty("zip", req.s("zip").trim());
		a.addProperty("email", req.s("email").trim());
		for (String k : LEVELS) a.addProperty(k + "_id", req.i(k));
		return st(1, add ? "添加成功" : "修改成功");
	}

	// ---- cart and checkout

	private JsonObject cart(int uid) {
		JsonArray rows = new JsonArray();
		double total = 0;
		for (JsonObject c : mine("cart", uid)) {
			JsonObject g = store.goods(id(c, "goods_id")), r = new JsonObject();
			r.addProperty("cart_id", id(c, "cart_id"));
			r.addProperty("goods_id", String.valueOf(id(c, "goods_id")));
			r.addProperty("name", str(g, "goods_name"));
			r.addProperty("price", num(c, "price"));
			r.addProperty("image", str(g, "goods_img"));
			r.addProperty("pdt_desc", str(c, "pdt_desc"));
			r.addProperty("num", id(c, "num"));
			rows.add(r);
			total += num(c, "price") * id(c, "num");
		}
		JsonObject o = new JsonObject();
		o.add("cart", rows);
		o.addProperty("price_count", round(total));
		o.addProperty("jiesuan", canCheckOut(uid) ? 1 : 0);
		return o;
	}

	/** A cart can be checked out when it has goods and is within the user's purchase limit (buy_limit). */
	private boolean canCheckOut(int uid) {
		int n = 0;
		for (JsonObject c : mine("cart", uid)) n += id(c, "num");
		JsonObject limits = data.getAsJsonObject("buy_limit");
		return n > 0 && (!limits.has("" + uid) || n <= limits.get("" + uid).getAsInt());
	}

	private JsonObject addCart(Request req, int uid) {
		JsonObject g = store.goods(req.i("goods_id"));
		int productId = req.i("product_id"), num = req.i("num");
		if (store.user(uid) == null) return st(0, "请先登录");
		if (g == null) return st(0, "商品不存在");
		JsonObject p = store.product(id(g, "goods_id"), productId);
		if (p == null && g.has("products") && g.getAsJsonArray("products").size() > 0) return st(0, "请选择规格");
		if (num <= 0) return st(0, "请输入数量");
		JsonObject c = null;
		for (JsonObject x : mine("cart", uid)) if (id(x, "goods_id") == id(g, "goods_id") && id(x, "product_id") == productId) c = x;
		if (c == null) {
			c = new JsonObject();
			c.addProperty("cart_id", nextId("cart", "cart_id"));
			c.addProperty("uid", uid);
			c.addProperty("goods_id", id(g, "goods_id"));
			c.addProperty("product_id", productId);
			c.addProperty("pdt_desc", str(p, "spec_desc"));
			c.addProperty("num", 0);
		}
		if (id(c, "num") + num > stock(c)) return st(0, "库存不足");
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		boolean cuxiao = req.i("cuxiao") == 1 && id(g, "cuxiao") == 1 && str(g, "cx_start_time").compareTo(now) <= 0 && str(g, "cx_end_time").compareTo(now) >= 0;
		double price = cuxiao ? num(g, "cx_price") : p != null ? num(p, "price") : num(g, "shop_price");
		c.addProperty("price", price);
		c.addProperty("num", id(c, "num") + num);
		if (!list("cart").contains(c)) list("cart").add(c);
		return st(1, "加入购物车成功");
	}

	private int stock(JsonObject cartRow) {
		JsonObject p = store.product(id(cartRow, "goods_id"), id(cartRow, "product_id"));
		return p != null ? id(p, "store") : id(store.goods(id(cartRow, "goods_id")), "goods_number");
	}

	private JsonObject checkOrder(int uid) {
		JsonObject o = new JsonObject(), t = new JsonObject(), pay = new JsonObject(), def = null;
		for (JsonObject a : mine("addresses", uid)) if (a.get("def").getAsBoolean()) def = a;
		JsonArray defs = new JsonArray(), pays = new JsonArray(), goods = new JsonArray();
		if (def != null) defs.add(address(def));
		pay.addProperty("id", 1);
		pay.addProperty("name", "支付宝");
		pays.add(pay);
		double total = 0, weight = 0;
		for (JsonObject c : mine("cart", uid)) {
			JsonObject i = item(c);
			goods.add(i);
			total += num(i, "price") * id(i, "num");
			weight += num(store.goods(id(c, "goods_id")), "weight") * id(c, "num");
		}
		JsonArray ms = list("ship_methods");
		t.addProperty("price", round(total));
		t.addProperty("order_amount", round(total));
		t.addProperty("yunfei", String.valueOf(def == null ? 0.0 : freight(ms.get(ms.size() - 1).getAsJsonObject(), id(def, "province_id"))));
		t.addProperty("weight", round(weight));
		t.addProperty("itemnum", goods.size());
		o.add("def_addr", defs);
		o.add("pay_list", pays);
		o.add("goods_list", goods);
		o.add("total", t);
		o.addProperty("jiesuan", canCheckOut(uid) ? 1 : 0);
		return o;
	}

	private double freight(JsonObject method, int provinceId) {
		JsonObject by = method.getAsJsonObject("by_province");
		return by != null && by.has("" + provinceId) ? by.get("" + provinceId).getAsDouble() : num(method, "yunfei");
	}

	/** Makes an unpaid order of the user's cart and empties the cart. */
	private JsonObject orderDone(Request req, int uid) {
		List<JsonObject> rows = mine("cart", uid);
		JsonObject m = find("ship_methods", "ship_id", req.i("ship_id"));
		String fail = store.user(uid) == null ? "请先登录" : rows.isEmpty() ? "购物车是空的" : !canCheckOut(uid) ? "抱歉，你的账号仅限购1件，请核对订单"
				: m == null ? "请选择配送方式" : req.s("consignee_name").isEmpty() || req.s("consignee_addr").isEmpty() ? "请选择地址" : null;
		for (JsonObject c : rows) if (fail == null && id(c, "num") > stock(c)) fail = str(store.goods(id(c, "goods_id")), "goods_name") + " 库存不足";
		JsonObject r = st(fail == null ? 1 : 0, fail == null ? "订单提交成功，请在待支付中付款" : fail);
		r.addProperty("order_id", "");
		if (fail != null) return r;
		int province = 0;
		for (JsonObject g : regions.values()) if (id(g, "grade") == 1 && str(g, "local_name").equals(req.s("consignee_province"))) province = id(g, "region_id");
		JsonObject o = new JsonObject(), consignee = new JsonObject();
		JsonArray items = new JsonArray();
		o.addProperty("order_id", nextId("orders", "order_id"));
		o.addProperty("uid", uid);
		o.addProperty("state", 1);
		o.addProperty("shenqing", 0);
		o.addProperty("ship_id", id(m, "ship_id"));
		o.addProperty("cost_freight", freight(m, province));
		for (String k : new String[] {"name", "addr", "zip", "email", "mobile", "province", "city", "district"})
			consignee.addProperty(k, req.s("consignee_" + k));
		o.add("consignee", consignee);
		for (JsonObject c : rows) {
			items.add(item(c));
			JsonObject p = store.product(id(c, "goods_id"), id(c, "product_id"));
			if (p != null) p.addProperty("store", id(p, "store") - id(c, "num"));
			JsonObject g = store.goods(id(c, "goods_id"));
			g.addProperty("goods_number", id(g, "goods_number") - id(c, "num"));
			list("cart").remove(c);
		}
		o.add("items", items);
		list("orders").add(o);
		r.addProperty("order_id", String.valueOf(id(o, "order_id")));
		return r;
	}

	/** A cart row as the goods of an order / checkout. */
	private JsonObject item(JsonObject c) {
		JsonObject g = store.goods(id(c, "goods_id")), i = new JsonObject();
		i.addProperty("goods_id", id(c, "goods_id"));
		i.addProperty("goods_name", str(g, "goods_name"));
		i.addProperty("goods_image", str(g, "goods_img"));
		i.addProperty("price", num(c, "price"));
		i.addProperty("num", id(c, "num"));
		i.addProperty("pdt_desc", str(c, "pdt_desc"));
		return i;
	}

	// ---- orders

	private List<JsonObject> newestFirst(int uid) {
		List<JsonObject> l = mine("orders", uid);
		java.util.Collections.reverse(l);
		return l;
	}

	private static double goodsTotal(JsonObject order) {
		double t = 0;
		for (JsonElement e : order.getAsJsonArray("items")) t += num(e.getAsJsonObject(), "price") * id(e.getAsJsonObject(), "num");
		return round(t);
	}

	private JsonObject order(JsonObject x) {
		JsonObject o = new JsonObject();
		o.addProperty("order_id", String.valueOf(id(x, "order_id")));
		o.addProperty("final_amount", round(goodsTotal(x) + num(x, "cost_freight")));
		o.addProperty("money", goodsTotal(x));
		o.addProperty("cost_freight", num(x, "cost_freight"));
		o.addProperty("status", data.getAsJsonArray("state_names").get(id(x, "state")).getAsString());
		o.addProperty("shenqing", id(x, "shenqing"));
		o.addProperty("logi_no", str(x, "logi_no"));
		o.addProperty("type", str(x, "type"));
		o.addProperty("zhifu", "支付宝");
		o.addProperty("delivery", str(find("ship_methods", "ship_id", id(x, "ship_id")), "ship_name"));
		o.add("order_item", x.getAsJsonArray("items").deepCopy());
		return o;
	}

	private JsonArray refundPage(int uid) {
		JsonObject page = data.getAsJsonObject("refund_page"), c = new JsonObject();
		StringBuilder html = new StringBuilder(str(page, "head"));
		int n = 0;
		for (JsonObject o : newestFirst(uid)) {
			if (!o.has("return")) continue;
			StringBuilder goods = new StringBuilder();
			for (JsonElement e : o.getAsJsonArray("items"))
				goods.append(goods.length() > 0 ? "，" : "").append(str(e.getAsJsonObject(), "goods_name")).append(" ×").append(id(e.getAsJsonObject(), "num"));
			JsonObject ret = o.getAsJsonObject("return");
			html.append(str(page, "row").replace("{order_id}", "" + id(o, "order_id")).replace("{goods}", esc(goods.toString()))
					.replace("{kuaidigongsi}", esc(str(ret, "kuaidigongsi"))).replace("{kuaidihao}", esc(str(ret, "kuaidihao"))));
			n++;
		}
		html.append(n == 0 ? str(page, "empty") : "").append(str(page, "foot"));
		c.addProperty("content", html.toString());
		JsonArray a = new JsonArray();
		a.add(c);
		return a;
	}

	/** Fitting cart tabs: 1 goods on their way (paid or shipped), 2 goods of unpaid orders (with their total), 3 goods received. */
	private JsonObject fittingCar(int uid, int tab) {
		JsonArray goods = new JsonArray();
		double money = 0;
		for (JsonObject o : newestFirst(uid)) {
			int s = id(o, "state");
			if (tab == 1 && (s == 2 || s == 3) || tab == 2 && s == 1 || tab == 3 && s == 4)
				for (JsonElement e : o.getAsJsonArray("items")) {
					goods.add(e.deepCopy());
					money += num(e.getAsJsonObject(), "price") * id(e.getAsJsonObject(), "num");
				}
		}
		JsonObject r = new JsonObject();
		r.addProperty("money", round(money));
		r.add("goods", goods);
		return r;
	}

	// ---- helpers

	private JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	private JsonObject find(String list, String key, int id) {
		for (JsonElement e : list(list)) if (id(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
		return null;
	}

	private List<JsonObject> mine(String list, int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : list(list)) if (id(e.getAsJsonObject(), "uid") == uid) l.add(e.getAsJsonObject());
		return l;
	}

	private JsonObject own(String list, String key, int id, int uid) {
		JsonObject o = find(list, key, id);
		return o != null && id(o, "uid") == uid ? o : null;
	}

	/** A number not given before in a list (a deleted row's number is not given again). */
	private int nextId(String list, String key) {
		int max = lastIds.getOrDefault(list, 0);
		for (JsonElement e : list(list)) max = Math.max(max, id(e.getAsJsonObject(), key));
		lastIds.put(list, max + 1);
		return max + 1;
	}

	private static JsonObject st(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		return o;
	}

	private static int id(JsonObject o, String k) {
		return (int) num(o, k);
	}

	private static double num(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
	}

	private static String str(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
