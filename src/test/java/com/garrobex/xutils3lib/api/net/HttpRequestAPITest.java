package com.garrobex.xutils3lib.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrobex.xutils3lib.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.dao.UserLoginDao;

import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestAPITest {

	private static final String DATA = "{\"downloadUrl\":\"/d/app.apk\",\"images\":[{\"imageName\":\"/u/a.png\"}]}";

	private static HttpServer http;
	private static String base;
	/** the session that /login hands out; /guarded answers needLogin without it */
	private static final String session = UUID.randomUUID().toString();
	private static final AtomicInteger logins = new AtomicInteger();
	private static final AtomicInteger guardedCalls = new AtomicInteger();

	@BeforeClass
	public static void startEndpoint() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@AfterClass
	public static void stopEndpoint() {
		http.stop(0);
	}

	private static void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(exchange.getRequestBody());
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if ("/open".equals(path)) {
			reply(exchange, "success", DATA);
		} else if ("/login".equals(path)) {
			logins.incrementAndGet();
			if ("13800000001".equals(form.get("account")) && "123456".equals(form.get("password"))) {
				exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
				reply(exchange, "success", "{}");
			} else {
				reply(exchange, "账号或密码错误", "{}");
			}
		} else if ("/guarded".equals(path)) {
			guardedCalls.incrementAndGet();
			boolean loggedIn = cookie != null && cookie.contains("SID=" + session);
			reply(exchange, loggedIn ? "success" : "needLogin", loggedIn ? DATA : "{}");
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
	}

	private static Map<String, String> form(InputStream in) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, String status, String data) throws Exception {
		byte[] body = ("{\"status\":\"" + status + "\",\"result\":\"\",\"errorMessage\":\"\",\"data\":" + data + "}")
				.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Records the updateUI calls. */
	private static class Answers implements ServerCallBack {
		final List<Integer> taskNos = new ArrayList<Integer>();
		final List<ServerResponse<?>> responses = new ArrayList<ServerResponse<?>>();

		@Override
		public void updateUI(int taskNo, ServerResponse<?> response) {
			taskNos.add(taskNo);
			responses.add(response);
		}

		/** Runs the main looper (50 ms a step, 10 s at most) until an answer came; returns it. */
		ServerResponse<?> await() throws Exception {
			for (int i = 0; i < 200 && responses.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(25);
			}
			assertEquals("one answer", 1, responses.size());
			return responses.get(0);
		}
	}

	private static HttpRequestAPI api() {
		return HttpRequestAPI.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void successReplyReachesUpdateUIParsed() throws Exception {
		Answers answers = new Answers();
		api().httpPost(ServerLifeAroundData.class, 17, base + "/open", new ArrayList<BasicNameValuePair>(), null, answers);
		ServerResponse<?> r = answers.await();
		assertEquals(Integer.valueOf(17), answers.taskNos.get(0));
		assertEquals("success", r.getStatus());
		ServerLifeAroundData data = (ServerLifeAroundData) r.getData();
		assertEquals("/d/app.apk", data.getDownloadUrl());
		assertEquals("/u/a.png", data.getImages().get(0).getImageName());
	}

	@Test
	public void needLoginLogsInWithTheStoredLoginAndRepeats() throws Exception {
		UserLoginDao.getInstance().saveLoginInfo("account", "13800000001", "password", "123456", base + "/login");
		logins.set(0);
		guardedCalls.set(0);
		Answers answers = new Answers();
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("communityId", "1"));
		api().httpGet(ServerLifeAroundData.class, 5, base + "/guarded", paras, answers);
		ServerResponse<?> r = answers.await();
		assertEquals(1, logins.get());
		assertEquals(2, guardedCalls.get());
		assertEquals(Integer.valueOf(5), answers.taskNos.get(0));
		assertEquals("success", r.getStatus());
		assertNotNull(((ServerLifeAroundData) r.getData()).getImages());
	}

	@Test
	public void http404ReachesUpdateUIAsFailed() throws Exception {
		Answers answers = new Answers();
		api().httpPost(ServerLifeAroundData.class, 3, base + "/nothing-here", new ArrayList<BasicNameValuePair>(), null, answers);
		ServerResponse<?> r = answers.await();
		assertEquals("FAILED", r.getStatus());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.neterror404), r.getErrorMessage());
	}
}
