// Stand-in for the app's backend: answers POST /app/<method> for any placeholder host (reached through the JVM proxy setting) and serves placeholder images.
// https URLs come as CONNECT to tunnelPort() and are answered by the same handler over TLS, with the certificate in backend.p12.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {
	public final Store store;
	public final ShopApi shop;
	/** The /app/ methods asked without TLS. */
	public final Set<String> cleartext = ConcurrentHashMap.newKeySet();
	private final AccountApi account;
	private final GoodsApi goods;
	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket tunnel;

	/** Password of backend.p12: the TLS server's key and certificate, and the app JVM's trust store. */
	public static final String KEYSTORE_PASSWORD = "changeit";

	private Backend(HttpServer server, HttpsServer tls, ServerSocket tunnel) {
		this.server = server;
		this.tls = tls;
		this.tunnel = tunnel;
		store = new Store();
		shop = new ShopApi(store);
		account = new AccountApi(store, shop);
		goods = new GoodsApi(store);
	}

	/** Starts on 127.0.0.1 (port 0 = any free port; else the CONNECT tunnel takes port + 1). */
	public static Backend start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			ServerSocket tunnel = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getByName("127.0.0.1"));
			Backend b = new Backend(server, tls, tunnel);
			server.createContext("/", b::serve);
			tls.createContext("/", b::serve);
			server.start();
			tls.start();
			Thread accept = new Thread(b::accept, "backend-tunnel");
			accept.setDaemon(true);
			accept.start();
			return b;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The keystore file (also the app JVM's javax.net.ssl.trustStore). */
	public static String keystore() {
		try {
			return new File(Backend.class.getResource("backend.p12").toURI()).getAbsolutePath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Backend.class.getResourceAsStream("backend.p12")) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** The http.proxyPort for http URLs. */
	public int port() {
		return server.getAddress().getPort();
	}

	/** The https.proxyPort for https URLs. */
	public int tunnelPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		tls.stop(0);
		server.stop(0);
	}

	private void accept() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				Thread t = new Thread(() -> connect(client), "backend-connect");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Answers "CONNECT host:443" with 200 and pipes the bytes to the TLS server. */
	private void connect(Socket client) {
		try (Socket c = client; Socket local = new Socket("127.0.0.1", tls.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			int ch;
			while (!head.toString().endsWith("\r\n\r\n") && (ch = in.read()) != -1) {
				head.append((char) ch);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> pipe(in, local), "backend-connect-up");
			up.setDaemon(true);
			up.start();
			pipe(local.getInputStream(), c);
		} catch (IOException e) {
			// the client or the TLS server closed
		}
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = from.read(buffer)) != -1) {
				to.getOutputStream().write(buffer, 0, n);
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out = null;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/app/")) {
				String method = path.substring(5);
				if (!(ex instanceof HttpsExchange)) cleartext.add(method);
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
		System.out.println("run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + b.port()
				+ " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + b.tunnelPort()
				+ " -Djavax.net.ssl.trustStore=" + keystore() + " -Djavax.net.ssl.trustStorePassword=" + KEYSTORE_PASSWORD);
	}
}
