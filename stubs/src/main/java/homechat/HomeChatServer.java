/*
 * Stand-in for the HomeChat backend (a server that can't be had here): a small working
 * replacement on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, its data in memory and
 * seeded from homechat/seed.json. Every call answers {status, result, errorMessage, data}; login
 * sets the JSESSIONID cookie, and a call that needs it answers status "needLogin" without one.
 * Uploaded pictures (and the pictures the seed names under /HomeChat/upload/) are served back.
 * It sends no SMS: getSmsToken prints the code (lastSmsCode gives it to tests).
 * Start: java -cp <stubs classes>:<gson jar> homechat.HomeChatServer [port, default 8080]
 */
package homechat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class HomeChatServer {

	static final String UPLOAD = "/HomeChat/upload/";
	static final String AGREEMENT = "/mobile/HomeChat/agreement/userAgreement.html";

	public final Store store;
	/** session id -> user id */
	final Map<String, Object> sessions = new ConcurrentHashMap<String, Object>();
	final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, Object[]> routes = new ConcurrentHashMap<String, Object[]>();
	/** file name -> bytes */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Gson gson = new Gson();

	public HomeChatServer(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (Exception e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:" + port + ": " + e, e);
		}
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					serve(exchange);
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					exchange.close();
				}
			}
		});
		store = new Store();
		seedImages(store.seed());
		UserApi.register(this);
		ContactApi.register(this);
		SupportApi.register(this);
		TopicApi.register(this);
		ActivityApi.register(this);
		LifeAroundApi.register(this);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void route(String path, boolean needLogin, Handler h) {
		routes.put(path, new Object[] {needLogin, h});
	}

	/** The last SMS code getSmsToken made for the phone (the stand-in sends no SMS), or null. */
	public String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Keeps a picture; its URL (baseUrl + /HomeChat/upload/<id>.<ext>). */
	String saveUpload(String fileName, byte[] data) {
		String ext = "jpg";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0 && dot < fileName.length() - 1) {
			ext = fileName.substring(dot + 1).toLowerCase();
		}
		String name = store.nextId() + "." + ext;
		files.put(name, data);
		return baseUrl() + UPLOAD + name;
	}

	private void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(UPLOAD) && files.containsKey(path.substring(UPLOAD.length()))) {
			String name = path.substring(UPLOAD.length());
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
			send(exchange, 200, type, files.get(name));
			return;
		}
		if (AGREEMENT.equals(path)) {
			send(exchange, 200, "text/html; charset=utf-8", store.seed().get("agreementHtml").getAsString().getBytes("UTF-8"));
			return;
		}
		Object[] route = routes.get(path);
		if (route == null) {
			answer(exchange, 404, "failed", "没有这个接口: " + path, null);
			return;
		}
		Call call;
		try {
			call = new Call(this, exchange);
		} catch (ApiException e) {
			answer(exchange, 200, "failed", e.getMessage(), null);
			return;
		}
		if ((Boolean) route[0] && call.user() == null) {
			answer(exchange, 200, "needLogin", "请先登录", null);
			return;
		}
		try {
			Object data = ((Handler) route[1]).handle(call);
			answer(exchange, 200, "success", "", data == null ? new LinkedHashMap<String, Object>() : data);
		} catch (ApiException e) {
			answer(exchange, 200, "failed", e.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			answer(exchange, 500, "failed", "服务器错误: " + e, null);
		}
	}

	private void answer(HttpExchange exchange, int code, String status, String message, Object data) throws Exception {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("status", status);
		body.put("result", message);
		body.put("errorMessage", message);
		body.put("data", data);
		send(exchange, code, "application/json; charset=utf-8", gson.toJson(body).getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Every seed text starting "/HomeChat/" becomes a full URL (baseUrl + text); those naming
	 * "/HomeChat/upload/<name>.png" get a small solid-colour PNG under that name.
	 */
	private void seedImages(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
				JsonElement url = seedImage(entry.getValue());
				if (url != null) {
					entry.setValue(url);
				} else {
					seedImages(entry.getValue());
				}
			}
		} else if (e.isJsonArray()) {
			JsonArray a = (JsonArray) e;
			for (int i = 0; i < a.size(); i++) {
				JsonElement url = seedImage(a.get(i));
				if (url != null) {
					a.set(i, url);
				} else {
					seedImages(a.get(i));
				}
			}
		}
	}

	private JsonElement seedImage(JsonElement e) {
		if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString() || !e.getAsString().startsWith("/HomeChat/")) {
			return null;
		}
		String name = e.getAsString().substring(e.getAsString().lastIndexOf('/') + 1);
		if (e.getAsString().startsWith(UPLOAD) && name.endsWith(".png")) {
			files.put(name, png(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
		}
		return new JsonPrimitive(baseUrl() + e.getAsString());
	}

	/** A 64x64 PNG of one colour. */
	private static byte[] png(int rgb) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) {
		HomeChatServer server = new HomeChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("HomeChat stand-in running at " + server.baseUrl()
				+ " (run the app with -Dhomechat.domain=" + server.baseUrl() + ")");
	}
}
