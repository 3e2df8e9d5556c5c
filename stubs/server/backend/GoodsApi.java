// Stand-in for the app's backend: home page, catalogue, search and filter, goods detail and specs, comments and favourites.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static backend.AccountApi.obj;
import static backend.AccountApi.status;

final class GoodsApi {
	static final int PAGE = 6;
	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private final Store store;

	GoodsApi(Store store) {
		this.store = store;
	}

	JsonElement handle(String method, Request req) {
		switch (method) {
		case "homepage": return homepage();
		case "category": return category(req.i("cat_id"));
		case "search": return page(g -> g.get("goods_name").getAsString().toLowerCase().contains(req.s("keyword").trim().toLowerCase()), req);
		case "cat_goods": return page(g -> inCat(g, req.i("cat_id")), req);
		case "search_filter": return page(g -> matches(g, req), req);
		case "filter": return filter(req.i("cat_id"));
		case "shop_detail": return detail(req);
		case "shop_spec": {
			JsonObject g = store.goods(req.i("goods_id"));
			return g != null && g.has("specs") ? g.get("specs") : new JsonArray();
		}
		case "spec_click": return specClick(req);
		case "shop_descrip": {
			JsonObject g = store.goods(req.i("goods_id"));
			return obj("descrip", g == null ? "" : g.get("descrip").getAsString());
		}
		case "shop_canshu": return canshu(store.goods(req.i("goods_id")));
		case "shop_comment": return comments(req);
		case "shop_comment_reply": return replies(req.i("comment_id"));
		case "add_shop_comment": return addComment(req);
		case "favorite": return favorite(req);
		case "my_favorite": return myFavorite(req.i("uid"));
		case "edit_favorite": return editFavorite(req);
		default: return null;
		}
	}

	private static int n(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	private JsonObject brief(JsonObject g, String idKey) {
		return obj(idKey, n(g, "goods_id"), "goods_name", g.get("goods_name").getAsString(),
				"goods_image", g.get("goods_img").getAsString(), "price", g.get("shop_price").getAsDouble());
	}

	private JsonObject homepage() {
		JsonArray adver = new JsonArray(), news = new JsonArray(), hot = new JsonArray();
		for (JsonElement e : store.list("adver")) {
			JsonObject a = e.getAsJsonObject();
			adver.add(obj("goods_id", n(a, "goods_id"), "url", a.get("url").getAsString(), "ad_image", a.get("image").getAsString()));
		}
		JsonArray all = store.list("goods");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject g = all.get(i).getAsJsonObject();
			if (n(g, "is_new") == 1) news.add(brief(g, "goods_id"));
			if (n(g, "is_hot") == 1) hot.add(brief(g, "goods_id"));
		}
		JsonObject o = new JsonObject();
		o.add("adver", adver);
		o.add("new_goods", news);
		o.add("hot_goods", hot);
		return o;
	}

	private JsonArray category(int parent) {
		JsonArray out = new JsonArray();
		for (JsonElement e : store.list("categories")) {
			JsonObject c = e.getAsJsonObject();
			if (n(c, "parent_id") == parent)
				out.add(obj("cat_id", n(c, "cat_id"), "cat_name", c.get("cat_name").getAsString(), "image", c.get("image").getAsString()));
		}
		return out;
	}

	/** The goods's category is catId or lies under it (0 = every category). */
	private boolean inCat(JsonObject g, int catId) {
		for (int c = n(g, "cat_id"); c != 0; ) {
			if (c == catId) return true;
			JsonObject cat = store.find("categories", "cat_id", c);
			c = cat == null ? 0 : n(cat, "parent_id");
		}
		return catId == 0;
	}

	private boolean matches(JsonObject g, Request req) {
		if (!inCat(g, req.i("cat_id"))) return false;
		if (req.i("brand_id") != 0 && n(g, "brand_id") != req.i("brand_id")) return false;
		JsonObject range = store.find("prices", "price_id", req.i("price_id"));
		double price = g.get("shop_price").getAsDouble();
		if (range != null && (price < range.get("min").getAsDouble() || price > range.get("max").getAsDouble())) return false;
		Set<String> props = new HashSet<>();
		for (JsonElement p : g.getAsJsonArray("props")) props.add(p.getAsString());
		for (String p : req.s("prop").split(","))
			if (!p.trim().isEmpty() && !props.contains(p.trim())) return false;
		return true;
	}

	/** Goods in goods_id order after lastdownid, one page. */
	private JsonArray page(Predicate<JsonObject> filter, Request req) {
		JsonArray out = new JsonArray();
		int after = req.i("lastdownid");
		for (JsonElement e : store.list("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (n(g, "goods_id") > after && filter.test(g) && out.size() < PAGE) out.add(brief(g, "goods_id"));
		}
		return out;
	}

	private JsonObject filter(int catId) {
		Set<Integer> values = new HashSet<>(), brands = new HashSet<>();
		for (JsonElement e : store.list("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (!inCat(g, catId)) continue;
			brands.add(n(g, "brand_id"));
			for (JsonElement p : g.getAsJsonArray("props")) values.add(p.getAsInt());
		}
		JsonArray shuxing = new JsonArray(), brand = new JsonArray();
		for (JsonElement e : store.list("attributes")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			JsonArray props = new JsonArray();
			for (JsonElement p : a.getAsJsonArray("props"))
				if (values.isEmpty() || values.contains(n(p.getAsJsonObject(), "prop_value_id"))) props.add(p);
			a.add("props", props);
			if (props.size() > 0) shuxing.add(a);
		}
		for (JsonElement e : store.list("brands"))
			if (brands.isEmpty() || brands.contains(n(e.getAsJsonObject(), "brand_id"))) brand.add(e);
		JsonArray prices = new JsonArray();
		for (JsonElement e : store.list("prices"))
			prices.add(obj("price_id", n(e.getAsJsonObject(), "price_id"), "price", e.getAsJsonObject().get("price").getAsString()));
		JsonObject o = new JsonObject();
		o.add("shuxing", shuxing);
		o.add("brand", brand);
		o.add("all_price", prices);
		return o;
	}

	/** Stock of a goods: the sum of its products' stock, or its own stock when it has no specs. */
	private static int stock(JsonObject g) {
		if (!g.has("products")) return n(g, "goods_number");
		int sum = 0;
		for (JsonElement p : g.getAsJsonArray("products")) sum += n(p.getAsJsonObject(), "store");
		return sum;
	}

	private JsonObject detail(Request req) {
		JsonObject g = store.goods(req.i("goods_id"));
		if (g == null) {
			JsonObject o = status(0, "商品不存在");
			o.add("images", new JsonArray());
			return o;
		}
		JsonObject o = obj("name", g.get("goods_name").getAsString(), "bn", g.get("bn").getAsString(),
				"price", g.get("shop_price").getAsDouble(), "store", stock(g), "spec", g.has("specs") ? 0 : 1,
				"cuxiao", n(g, "cuxiao"), "cx_price", g.get("cx_price").getAsDouble(),
				"cx_start_time", g.get("cx_start_time").getAsString(), "cx_end_time", g.get("cx_end_time").getAsString(),
				"weight", g.get("weight").getAsDouble(), "cart", 0, "favorite", fav(req.i("uid"), n(g, "goods_id")) != null ? 2 : 1);
		o.add("images", g.getAsJsonArray("images"));
		return o;
	}

	private JsonObject specClick(Request req) {
		JsonObject g = store.goods(req.i("goods_id"));
		Set<String> chosen = new HashSet<>(Arrays.asList(req.s("spec_value").split(",")));
		if (g != null && g.has("products"))
			for (JsonElement e : g.getAsJsonArray("products")) {
				JsonObject p = e.getAsJsonObject();
				if (new HashSet<>(Arrays.asList(p.get("spec").getAsString().split(","))).equals(chosen))
					return obj("price", p.get("price").getAsDouble(), "store", n(p, "store"), "product_id", n(p, "product_id"));
			}
		return obj("price", g == null ? 0 : g.get("shop_price").getAsDouble(), "store", 0, "product_id", 0);
	}

	private JsonObject canshu(JsonObject g) {
		StringBuilder html = new StringBuilder("<table>");
		if (g != null) {
			html.append("<tr><td>商品编号</td><td>").append(g.get("bn").getAsString()).append("</td></tr>");
			html.append("<tr><td>重量</td><td>").append(g.get("weight").getAsDouble()).append("kg</td></tr>");
			for (Map.Entry<String, JsonElement> p : g.getAsJsonObject("params").entrySet())
				html.append("<tr><td>").append(p.getKey()).append("</td><td>").append(p.getValue().getAsString()).append("</td></tr>");
		}
		return obj("canshu", html.append("</table>").toString());
	}

	private static JsonObject comment(JsonObject c) {
		return obj("comment_id", c.get("comment_id").getAsString(), "goods_id", c.get("goods_id").getAsString(),
				"comment", c.get("comment").getAsString(), "time", c.get("time").getAsString(), "uname", c.get("uname").getAsString());
	}

	/** A goods's comments, newest first, one page of 10 before lastdownid; quanxian 0 lets a logged-in user write. */
	private JsonObject comments(Request req) {
		int goodsId = req.i("goods_id"), before = req.i("lastdownid");
		JsonArray list = new JsonArray();
		JsonArray all = store.list("comments");
		for (int i = all.size() - 1; i >= 0 && list.size() < 10; i--) {
			JsonObject c = all.get(i).getAsJsonObject();
			if (n(c, "goods_id") == goodsId && n(c, "reply_to") == 0 && (before == 0 || n(c, "comment_id") < before)) list.add(comment(c));
		}
		JsonObject o = obj("quanxian", store.user(req.i("uid")) != null ? 0 : 1);
		o.add("comment", list);
		return o;
	}

	private JsonObject replies(int commentId) {
		JsonArray list = new JsonArray();
		for (JsonElement e : store.list("comments"))
			if (n(e.getAsJsonObject(), "reply_to") == commentId && commentId != 0) list.add(comment(e.getAsJsonObject()));
		JsonObject o = new JsonObject();
		o.add("comment", list);
		return o;
	}

	private JsonObject addComment(Request req) {
		JsonObject u = store.user(req.i("uid"));
		if (u == null) return status(0, "请先登录");
		if (store.goods(req.i("goods_id")) == null) return status(0, "商品不存在");
		String text = req.s("comment").trim();
		if (text.isEmpty()) return status(0, "评论内容不能为空");
		store.list("comments").add(obj("comment_id", store.nextId("comments", "comment_id"), "goods_id", req.i("goods_id"), "reply_to", 0,
				"uid", n(u, "uid"), "uname", u.get("uname").getAsString(), "comment", text, "time", new SimpleDateFormat(TIME).format(new Date())));
		return status(1, "评论成功");
	}

	private JsonObject fav(int uid, int goodsId) {
		for (JsonElement e : store.list("favorites")) {
			JsonObject f = e.getAsJsonObject();
			if (n(f, "uid") == uid && n(f, "goods_id") == goodsId) return f;
		}
		return null;
	}

	private JsonObject favorite(Request req) {
		int uid = req.i("uid"), goodsId = req.i("goods_id");
		if (store.user(uid) == null) return status(0, "请先登录");
		if (store.goods(goodsId) == null) return status(0, "商品不存在");
		if (fav(uid, goodsId) != null) return status(2, "已经被收藏");
		store.list("favorites").add(obj("fav_id", store.nextId("favorites", "fav_id"), "uid", uid, "goods_id", goodsId));
		return status(1, "收藏成功");
	}

	private JsonArray myFavorite(int uid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : store.list("favorites")) {
			JsonObject f = e.getAsJsonObject(), g = store.goods(n(f, "goods_id"));
			if (n(f, "uid") == uid && g != null)
				out.add(obj("fav_id", n(f, "fav_id"), "goods_id", n(g, "goods_id"), "name", g.get("goods_name").getAsString(),
						"price", g.get("shop_price").getAsDouble(), "image", g.get("goods_img").getAsString()));
		}
		return out;
	}

	private JsonObject editFavorite(Request req) {
		JsonArray all = store.list("favorites");
		for (int i = 0; i < all.size(); i++) {
			JsonObject f = all.get(i).getAsJsonObject();
			if (n(f, "fav_id") == req.i("fav_id") && n(f, "uid") == req.i("uid")) {
				all.remove(i);
				return status(1, "删除成功");
			}
		}
		return status(0, "收藏不存在");
	}
}
