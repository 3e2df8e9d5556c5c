// Stand-in for the app's backend: one request as the app sends it (jsonstr form field, other form fields, multipart parts).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class Request {
	public final JsonObject json;
	public final Map<String, String> fields = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	public String host;

	Request(HttpExchange ex) throws IOException {
		host = ex.getRequestHeaders().getFirst("Host");
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
		if (type != null && type.toLowerCase().startsWith("multipart/")) multipart(body, type);
		else form(new String(body, StandardCharsets.ISO_8859_1));
		String js = fields.remove("jsonstr");
		json = js == null || js.isBlank() ? new JsonObject() : JsonParser.parseString(js).getAsJsonObject();
	}

	private void form(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, String type) {
		String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, sep, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=")) files.put(name, content);
				else fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A text value from jsonstr, else from the other fields; "" when missing. */
	public String s(String key) {
		JsonElement e = json.get(key);
		if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		String f = fields.get(key);
		return f == null ? "" : f;
	}

	public double d(String key) {
		String v = s(key).trim();
		try {
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int i(String key) {
		return (int) d(key);
	}
}
