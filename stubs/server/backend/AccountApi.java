// Stand-in for the app's backend: account, personal-centre, message, page and version calls.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

final class AccountApi {
	private final Store store;
	private final ShopApi shop;

	AccountApi(Store store, ShopApi shop) {
		this.store = store;
		this.shop = shop;
	}

	JsonElement handle(String method, Request req) {
		switch (method) {
		case "checkUser": return checkUser(req);
		case "banben_update": return store.data.getAsJsonObject("version");
		case "send_code": return sendCode(req);
		case "phone_regist": return regist(req);
		case "find_pass1": return findPass1(req);
		case "find_pass2": return findPass2(req);
		case "update_user_info": return updateUserInfo(req);
		case "user_info": return userInfo(req);
		case "user_list": return userList(req);
		case "uploadavatar": return uploadAvatar(req);
		case "msgcenter": return msgcenter(req);
		case "help":
		case "about_us": return obj("content", store.data.get(method).getAsString());
		default: return null;
		}
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else o.addProperty((String) kv[i], String.valueOf(v));
		}
		return o;
	}

	static JsonObject status(int status, String message) {
		return obj("status", status, "message", message);
	}

	private static boolean mobile(String s) {
		return s.matches("1[3-9]\\d{9}");
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	private JsonObject byPhone(String phone) {
		for (JsonElement e : store.list("users"))
			if (str(e.getAsJsonObject(), "username").equals(phone)) return e.getAsJsonObject();
		return null;
	}

	private JsonObject checkUser(Request req) {
		String name = req.s("username").trim(), pass = req.s("password");
		for (JsonElement e : store.list("users")) {
			JsonObject u = e.getAsJsonObject();
			boolean named = !name.isEmpty() && (name.equals(str(u, "username")) || name.equals(str(u, "mobile")) || name.equals(str(u, "uname")));
			if (named && pass.equals(str(u, "password"))) {
				u.addProperty("key", UUID.randomUUID().toString().replace("-", ""));
				boolean done = !str(u, "lastname").isEmpty() && !str(u, "idnumber").isEmpty() && !str(u, "addr").isEmpty();
				return obj("status", 1, "message", "登录成功", "wanshan", done ? 1 : 0, "uid", u.get("uid").getAsInt(), "key", str(u, "key"));
			}
		}
		return obj("status", 0, "message", "用户名或密码错误", "wanshan", 0);
	}

	private String newCode(String phone) {
		String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
		store.codes.put(phone, code);
		System.out.println("[backend] SMS code for " + phone + ": " + code);
		return code;
	}

	private JsonObject sendCode(Request req) {
		String phone = req.s("phone").trim();
		if (!mobile(phone)) return status(0, "手机号码格式不正确");
		if (byPhone(phone) != null) return status(0, "该手机号已注册");
		newCode(phone);
		return status(1, "验证码已发送");
	}

	private JsonObject regist(Request req) {
		String phone = req.s("phone").trim(), pass = req.s("password"), ticket = req.s("ticket").trim();
		if (!mobile(phone)) return status(0, "手机号码格式不正确");
		if (byPhone(phone) != null) return status(0, "该手机号已注册");
		if (pass.length() < 6) return status(0, "密码不能少于6位");
		if (ticket.isEmpty() || !ticket.equals(store.codes.get(phone))) return status(0, "验证码错误");
		store.codes.remove(phone);
		int uid = store.nextId("users", "uid");
		store.list("users").add(obj("uid", uid, "username", phone, "password", pass, "uname", phone, "touxiang", "",
				"email", "", "mobile", phone, "lastname", "", "idnumber", "", "addr", ""));
		return status(1, "注册成功");
	}

	private JsonObject findPass1(Request req) {
		String phone = req.s("phone").trim();
		if (!mobile(phone)) return status(0, "手机号码格式不正确");
		if (byPhone(phone) == null) return status(0, "该手机号未注册");
		newCode(phone);
		return status(1, "验证码已发送");
	}

	private JsonObject findPass2(Request req) {
		String phone = req.s("phone").trim(), pass = req.s("newpassword"), ticket = req.s("ticket").trim();
		JsonObject u = byPhone(phone);
		if (u == null) return status(0, "该手机号未注册");
		if (ticket.isEmpty() || !ticket.equals(store.codes.get(phone))) return status(0, "验证码错误");
		if (pass.length() < 6) return status(0, "密码不能少于6位");
		store.codes.remove(phone);
		u.addProperty("password", pass);
		return status(1, "密码已重置");
	}

	private JsonObject updateUserInfo(Request req) {
		JsonObject u = store.user(req.i("uid"));
		if (u == null) return status(0, "用户不存在");
		String phone = req.s("phone").trim(), newPass = req.s("new_pass");
		if (phone.isEmpty() || req.s("lastname").trim().isEmpty() || req.s("idnumber").trim().isEmpty() || req.s("addr").trim().isEmpty())
			return status(0, "请填写完整信息");
		if (!mobile(phone)) return status(0, "手机号码格式不正确");
		if (!newPass.isEmpty()) {
			if (!req.s("old_pass").equals(str(u, "password"))) return status(0, "原密码错误");
			if (newPass.length() < 6) return status(0, "密码不能少于6位");
			u.addProperty("password", newPass);
		}
		if (!req.s("uname").trim().isEmpty()) u.addProperty("uname", req.s("uname").trim());
		u.addProperty("mobile", phone);
		for (String k : new String[] {"email", "lastname", "idnumber", "addr"}) u.addProperty(k, req.s(k).trim());
		return status(1, "保存成功");
	}

	private JsonObject userInfo(Request req) {
		JsonObject u = store.user(req.i("uid"));
		if (u == null) return status(0, "用户不存在");
		JsonObject o = new JsonObject();
		for (String k : new String[] {"uname", "mobile", "email", "lastname", "idnumber", "addr"}) o.addProperty(k, str(u, k));
		return o;
	}

	private JsonElement userList(Request req) {
		int uid = req.i("uid");
		JsonObject u = store.user(uid);
		if (u == null) return new JsonPrimitive(""); // empty body: the centre shows "logged out"
		return obj("cart", 0, "nopay", shop.orderCount(uid, 1), "noship", shop.orderCount(uid, 2), "noget", shop.orderCount(uid, 3),
				"history", shop.orderCount(uid, 4), "touxiang", str(u, "touxiang"), "uname", str(u, "uname"));
	}

	private JsonObject uploadAvatar(Request req) {
		JsonObject u = store.user(req.i("uid"));
		if (u == null) return status(0, "请先登录");
		byte[] img = req.files.get("file1");
		if (img == null || img.length == 0) return status(0, "没有收到图片");
		String path = "/avatar/" + u.get("uid").getAsInt() + "_" + (store.files.size() + 1) + ".jpg";
		store.files.put(path, img);
		u.addProperty("touxiang", store.host + path);
		return status(1, "头像上传成功");
	}

	private JsonObject msgcenter(Request req) {
		int uid = req.i("uid");
		JsonArray list = new JsonArray();
		JsonArray all = store.list("messages");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject m = all.get(i).getAsJsonObject();
			int to = m.get("uid").getAsInt();
			if (to == 0 || to == uid) list.add(obj("msgs", str(m, "msgs"), "msgTime", str(m, "msgTime")));
		}
		JsonObject o = new JsonObject();
		o.add("msgcenter", list);
		return o;
	}
}
