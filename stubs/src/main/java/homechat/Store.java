/*
 * Stand-in for the HomeChat backend (a server that can't be had here): its data, in memory. Named
 * tables of rows (LinkedHashMaps), unique ids, and the parsed seed file homechat/seed.json.
 */
package homechat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final JsonObject seed;
	private long lastId = 1000;

	Store() {
		InputStream in = Store.class.getResourceAsStream("/homechat/seed.json");
		if (in == null) {
			throw new IllegalStateException("homechat/seed.json is not on the class path");
		}
		try {
			seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("homechat/seed.json: " + e, e);
		}
	}

	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	public synchronized long nextId() {
		return ++lastId;
	}

	public synchronized Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The user as the app's UserBo reads it: no password, with community and defaultCommunityRoom. */
	public synchronized Map<String, Object> userView(Map<String, Object> user) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(user);
		v.remove("password");
		Map<String, Object> c = find("communities", "id", user.get("communityId"));
		if (c != null) {
			v.put("community", communityView(c));
			Map<String, Object> room = new LinkedHashMap<String, Object>();
			room.put("roomUUID", c.get("roomUUID"));
			room.put("roomName", c.get("communityName") + "会议室");
			v.put("defaultCommunityRoom", room);
		}
		return v;
	}

	/** The community as the app's CommunityBo reads it (uid stays empty: no Baidu POI lookup). */
	Map<String, Object> communityView(Map<String, Object> c) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("id", String.valueOf(c.get("id")));
		v.put("communityName", c.get("communityName"));
		v.put("location", c.get("location"));
		v.put("lat", c.get("lat") == null ? null : String.valueOf(c.get("lat")));
		v.put("lng", c.get("lng") == null ? null : String.valueOf(c.get("lng")));
		v.put("uid", "");
		return v;
	}

	public JsonObject seed() {
		return seed;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
