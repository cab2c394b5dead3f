/*
 * Stand-in for the HomeChat backend (a server that can't be had here): one request. Parameters
 * come from the query string, an urlencoded form body or the text parts of a multipart/form-data
 * body (all UTF-8); file parts are stored by the server and served back at the URLs given.
 */
package homechat;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Call {

	private final HomeChatServer server;
	private final HttpExchange exchange;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	/** File parts in order: part name, file name, bytes. */
	private final List<Object[]> files = new ArrayList<Object[]>();
	private final List<String> fileUrls = new ArrayList<String>();
	private String sessionId;

	Call(HomeChatServer server, HttpExchange exchange) throws Exception {
		this.server = server;
		this.exchange = exchange;
		parseForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, boundary(type));
		} else if (body.length > 0) {
			parseForm(new String(body, "UTF-8"));
		}
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && "JSESSIONID".equals(kv[0])) {
					sessionId = kv[1];
				}
			}
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public double doubleParam(String name, double def) {
		try {
			return Double.parseDouble(param(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The session's user row, null without a valid session cookie. */
	public Map<String, Object> user() {
		Object id = sessionId == null ? null : server.sessions.get(sessionId);
		return id == null ? null : server.store.find("users", "id", id);
	}

	/** Every file part, stored once; their URLs in order. */
	public synchronized List<String> uploads() {
		for (int i = fileUrls.size(); i < files.size(); i++) {
			Object[] f = files.get(i);
			fileUrls.add(server.saveUpload((String) f[1], (byte[]) f[2]));
		}
		return new ArrayList<String>(fileUrls);
	}

	/** The first file part named partName, stored; its URL, or null. */
	public String upload(String partName) {
		List<String> urls = uploads();
		for (int i = 0; i < files.size(); i++) {
			if (partName.equals(files.get(i)[0])) {
				return urls.get(i);
			}
		}
		return null;
	}

	public HomeChatServer server() {
		return server;
	}

	/** Logs the user in: a new session, sent as the JSESSIONID cookie. */
	void startSession(Map<String, Object> user) {
		if (sessionId != null) {
			server.sessions.remove(sessionId);
		}
		sessionId = UUID.randomUUID().toString().replace("-", "");
		server.sessions.put(sessionId, user.get("id"));
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
	}

	void endSession() {
		if (sessionId != null) {
			server.sessions.remove(sessionId);
		}
	}

	private void parseForm(String s) throws Exception {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (name.length() > 0 && !params.containsKey(name)) {
				params.put(name, value);
			}
		}
	}

	private static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring(9);
				return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		throw new ApiException("multipart without boundary");
	}

	/** Parts are "--boundary CRLF headers CRLF CRLF content CRLF", closed by "--boundary--". */
	private void parseMultipart(byte[] body, String boundary) throws Exception {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headerEnd >= 0 && headerEnd < next) {
				String headers = new String(body, start, headerEnd - start, "UTF-8");
				int contentEnd = next - 2; // the CRLF before the next delimiter
				byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
				System.arraycopy(body, headerEnd + 4, content, 0, content.length);
				String name = null;
				String fileName = null;
				for (String line : headers.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-disposition:")) {
						name = attribute(line, "name");
						fileName = attribute(line, "filename");
					}
				}
				if (name != null && fileName != null) {
					files.add(new Object[] {name, fileName, content});
				} else if (name != null && !params.containsKey(name)) {
					params.put(name, new String(content, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	/** The value of name="..." in a Content-Disposition line. */
	private static String attribute(String line, String name) {
		for (String p : line.split(";")) {
			p = p.trim();
			if (p.startsWith(name + "=")) {
				String v = p.substring(name.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
