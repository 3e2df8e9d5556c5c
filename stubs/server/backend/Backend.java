// Stand-in for the app's backend: answers POST /app/<method> for any placeholder host (reached through the JVM proxy setting) and serves placeholder images.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class Backend {
	public final Store store;
	public final ShopApi shop;
	private final AccountApi account;
	private final GoodsApi goods;
	private final HttpServer server;

	private Backend(HttpServer server) {
		this.server = server;
		store = new Store();
		shop = new ShopApi(store);
		account = new AccountApi(store, shop);
		goods = new GoodsApi(store);
	}

	/** Starts on 127.0.0.1 (port 0 = any free port). */
	public static Backend start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			Backend b = new Backend(server);
			server.createContext("/", b::serve);
			server.start();
			return b;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out = null;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/app/")) {
				String method = path.substring(5);
				Request req = new Request(ex);
				JsonElement reply = account.handle(method, req);
				if (reply == null) reply = goods.handle(method, req);
				if (reply == null) reply = shop.handle(method, req);
				if (reply != null) {
					// a string reply is sent as it is (e.g. "" for the empty body some screens read as "logged out")
					String text = reply instanceof JsonPrimitive && ((JsonPrimitive) reply).isString() ? reply.getAsString() : reply.toString();
					out = text.getBytes(StandardCharsets.UTF_8);
				}
			} else if (store.files.containsKey(path)) {
				out = store.files.get(path);
				type = "image/jpeg";
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				out = png(path.substring(5, path.length() - 4));
				type = "image/png";
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** A plain square in a colour made from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	public static void main(String[] a) {
		Backend b = start(a.length > 0 ? Integer.parseInt(a[0]) : 8088);
		System.out.println("backend stand-in on 127.0.0.1:" + b.port());
		System.out.println("run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + b.port());
	}
}
