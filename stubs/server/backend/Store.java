// Stand-in for the app's backend: its data (users, goods, categories, comments, favourites, pages) held in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Store {
	/** The whole data file; lists under it are changed in place while the stand-in runs. */
	public final JsonObject data;
	public final String host;
	/** SMS codes per phone (send_code, find_pass1); a test reads them here as the user reads the SMS. */
	public final Map<String, String> codes = new HashMap<>();
	/** Uploaded files by path (e.g. "/avatar/1_1.jpg"). */
	public final Map<String, byte[]> files = new HashMap<>();

	public Store() {
		try (InputStreamReader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/data.json", e);
		}
		host = data.get("host").getAsString();
		for (JsonElement e : list("goods")) {
			JsonObject g = e.getAsJsonObject();
			JsonArray urls = new JsonArray();
			for (JsonElement n : g.getAsJsonArray("images")) urls.add(imageUrl(n.getAsString()));
			g.add("images", urls);
			g.addProperty("goods_img", urls.get(0).getAsString());
		}
		for (String name : new String[] {"categories", "adver"})
			for (JsonElement e : list(name)) {
				JsonObject o = e.getAsJsonObject();
				o.addProperty("image", imageUrl(o.get("image").getAsString()));
			}
	}

	public JsonArray list(String name) {
		if (!data.has(name)) data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	/** First object of a list whose key has the given number, or null. */
	public JsonObject find(String list, String key, int id) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsInt() == id) return o;
		}
		return null;
	}

	/** Next free number for a key of a list. */
	public int nextId(String list, String key) {
		int max = 0;
		for (JsonElement e : list(list)) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
		return max + 1;
	}

	public JsonObject user(int uid) {
		return uid == 0 ? null : find("users", "uid", uid);
	}

	/** Keys: goods_id, goods_name, shop_price, goods_number, goods_img, images, cat_id, brand_id, props,
	 *  cuxiao, cx_price, cx_start_time, cx_end_time, specs (groups as shop_spec sends them) and
	 *  products (product_id, spec "key,key", spec_desc, price, store) for goods with specs. */
	public JsonObject goods(int goodsId) {
		return find("goods", "goods_id", goodsId);
	}

	/** A product (spec combination) of a goods, or null. */
	public JsonObject product(int goodsId, int productId) {
		JsonObject g = goods(goodsId);
		if (g == null || !g.has("products")) return null;
		for (JsonElement e : g.getAsJsonArray("products"))
			if (e.getAsJsonObject().get("product_id").getAsInt() == productId) return e.getAsJsonObject();
		return null;
	}

	public String imageUrl(String name) {
		return host + "/img/" + name + ".png";
	}
}
