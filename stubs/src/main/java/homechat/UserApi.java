/*
 * Stand-in for the HomeChat backend (a server that can't be had here): the user routes
 * /HomeChat/mobile/user/** (with /user/score/**) and /HomeChat/external/api/**.
 *
 * Table "users", one row per account, keys (the app's UserBo / persistent.dto.User names, plus
 * password, id, communityId, score):
 *   id (long), account (the phone), password, name, icon (URL), roomNo, level, userSex, buildSize,
 *   communityPeriod, communityId (long), userUUID (the chat user id), remoteToken (the chat token:
 *   the chat stand-in takes it as the user id, so it equals userUUID), type ("user", or "wuye" for
 *   property staff), orderField (the building: the leading digits of roomNo, else "#"), score (int),
 *   createTime.
 * Store.userView adds community {id, communityName, location, lat, lng, uid} and
 * defaultCommunityRoom {roomUUID, roomName}; userAccountInfo adds the Me tab's counters.
 * Table "communities": id (long), communityName, location, lat, lng (Double, or null), type,
 *   roomUUID (the default chat room), periods (List<String>).
 * Tables "scores" {id, userId, rule (a scoreRules code), entryDatetime}, "exchanges" {id, userId,
 *   level, status, process_desc, entryDatetime}, "decorations" {id, userId, stepDesc, imageBos,
 *   entryDatetime}, "pushTokens" {id, userId, token, deviceID, deviceOs}.
 */
package homechat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UserApi {

	private static final Random RANDOM = new Random();

	static void register(final HomeChatServer s) {
		final Store store = s.store;
		seed(store);
		final String p = "/HomeChat/mobile/user/";
		final String ext = "/HomeChat/external/api/";

		// account, password, name, roomNo, level, communityName, location, lat, lng, type, communityPeriod
		s.route(p + "register.do", false, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					if (store.find("users", "account", call.param("account")) != null) {
						throw new ApiException("该手机号已注册");
					}
					Map<String, Object> c = store.find("communities", "communityName", call.param("communityName"));
					if (c == null) {
						c = new LinkedHashMap<String, Object>();
						c.put("id", store.nextId());
						c.put("communityName", call.param("communityName"));
						c.put("location", call.param("location"));
						c.put("lat", number(call.param("lat")));
						c.put("lng", number(call.param("lng")));
						c.put("type", call.param("type"));
						c.put("roomUUID", "room-" + c.get("id"));
						c.put("periods", new ArrayList<String>());
						store.table("communities").add(c);
					}
					Map<String, Object> u = new LinkedHashMap<String, Object>();
					u.put("account", call.param("account"));
					u.put("password", call.param("password"));
					u.put("name", call.param("name"));
					u.put("roomNo", call.param("roomNo"));
					u.put("level", call.param("level"));
					u.put("communityPeriod", call.param("communityPeriod"));
					u.put("communityId", c.get("id"));
					Map<String, Object> user = addUser(store, u);
					award(store, user, "register");
					call.startSession(user);
					return userData(store, user);
				}
			}
		});
		// account, password
		s.route(p + "loginAction.do", false, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> user = store.find("users", "account", call.param("account"));
					if (user == null || !String.valueOf(user.get("password")).equals(call.param("password"))) {
						throw new ApiException("账号或密码错误");
					}
					award(store, user, "login");
					call.startSession(user);
					return userData(store, user);
				}
			}
		});
		s.route(p + "logout.do", false, new Handler() {
			public Object handle(Call call) throws Exception {
				call.endSession();
				return null;
			}
		});
		// account: a phone or a userUUID (the chat user id)
		s.route(p + "getUserInfo.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> user = store.find("users", "account", call.param("account"));
					if (user == null) {
						user = store.find("users", "userUUID", call.param("account"));
					}
					if (user == null) {
						throw new ApiException("用户不存在");
					}
					return userData(store, user);
				}
			}
		});
		// one of roomNo, name, buildSize, communityPeriod, sex, level
		s.route(p + "updateUserInfo.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> user = call.user();
					String[][] fields = {{"roomNo", "roomNo"}, {"name", "name"}, {"buildSize", "buildSize"},
							{"communityPeriod", "communityPeriod"}, {"sex", "userSex"}, {"level", "level"}};
					for (String[] f : fields) {
						if (call.param(f[0]) != null) {
							user.put(f[1], call.param(f[0]));
						}
					}
					user.put("orderField", orderField((String) user.get("roomNo")));
					addPeriod(store, user);
					return userData(store, user);
				}
			}
		});
		// file part "image"
		s.route(p + "updateUserIcon.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				String url = call.upload("image");
				if (url == null) {
					throw new ApiException("请选择图片");
				}
				synchronized (store) {
					call.user().put("icon", url);
					return userData(store, call.user());
				}
			}
		});
		// lat, lng, pageNo, pageSize: communities nearest first
		s.route(p + "getNearbyCommunity.do", false, new Handler() {
			public Object handle(Call call) throws Exception {
				final double lat = call.doubleParam("lat", 0);
				final double lng = call.doubleParam("lng", 0);
				synchronized (store) {
					List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(store.table("communities"));
					Collections.sort(all, new Comparator<Map<String, Object>>() {
						public int compare(Map<String, Object> a, Map<String, Object> b) {
							return Double.compare(metres(lat, lng, a), metres(lat, lng, b));
						}
					});
					List<Object> rows = new ArrayList<Object>();
					for (Map<String, Object> c : all) {
						rows.add(store.communityView(c));
					}
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("communityList", page(call, rows));
					data.put("total", String.valueOf(rows.size()));
					return data;
				}
			}
		});
		// account, communityId: the caller with the Me tab's counters
		s.route(p + "userAccountInfo.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> user = call.user();
					Object id = user.get("id");
					Map<String, Object> v = store.userView(user);
					v.put("favCount", String.valueOf(count(store, "favs", id, null, null)));
					v.put("favTopicCount", String.valueOf(count(store, "favs", id, "kind", "topic")));
					v.put("favLifeCount", String.valueOf(count(store, "favs", id, "kind", "lifeAround")));
					v.put("publishTopicAccount", String.valueOf(count(store, "topics", id, "type", "topic")));
					v.put("publishBroadcastAccount", String.valueOf(count(store, "topics", id, "type", "broadcast")));
					v.put("joinedActivityAccount", String.valueOf(count(store, "activityJoins", id, null, null)));
					v.put("score", String.valueOf(user.get("score")));
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("user", v);
					return data;
				}
			}
		});
		// token (the push channel id), deviceID, deviceOs
		s.route(p + "registerToken.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> t = store.find("pushTokens", "userId", call.user().get("id"));
					if (t == null) {
						t = new LinkedHashMap<String, Object>();
						t.put("id", store.nextId());
						t.put("userId", call.user().get("id"));
						store.table("pushTokens").add(t);
					}
					t.put("token", call.param("token"));
					t.put("deviceID", call.param("deviceID"));
					t.put("deviceOs", call.param("deviceOs"));
					return null;
				}
			}
		});
		// no parameters; the app's versionCode comes as the query parameter mobile_version
		s.route(p + "checkVersion.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				JsonObject v = store.seed().getAsJsonObject("version");
				int mine = call.intParam("mobile_version", Integer.MAX_VALUE);
				boolean old = mine < v.get("versionCode").getAsInt();
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("updateFlag", !old ? "0" : v.get("force").getAsBoolean() ? "2" : "1");
				data.put("updateMessage", v.get("message").getAsString());
				data.put("versionName", v.get("versionName").getAsString());
				data.put("downloadUrl", v.get("downloadUrl").getAsString());
				return data;
			}
		});
		// phone: makes a 6-digit code; no SMS is sent, the code goes to the log
		s.route(ext + "getSmsToken.do", false, new Handler() {
			public Object handle(Call call) throws Exception {
				String phone = call.param("phone");
				if (store.find("users", "account", phone) == null) {
					throw new ApiException("该手机号未注册");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				call.server().smsCodes.put(phone, code);
				System.out.println("[HomeChat] SMS code for " + phone + ": " + code);
				return null;
			}
		});
		// account (the phone), password (the new one), token (the SMS code)
		s.route(ext + "resetPWD.do", false, new Handler() {
			public Object handle(Call call) throws Exception {
				String phone = call.param("account");
				String code = call.server().smsCodes.get(phone);
				if (code == null || !code.equals(call.param("token"))) {
					throw new ApiException("验证码错误");
				}
				synchronized (store) {
					Map<String, Object> user = store.find("users", "account", phone);
					if (user == null) {
						throw new ApiException("该手机号未注册");
					}
					user.put("password", call.param("password"));
				}
				call.server().smsCodes.remove(phone);
				return null;
			}
		});
		// communityId (sent only when the app has a cached user)
		s.route(ext + "getSplashConfig.do", false, new Handler() {
			public Object handle(Call call) throws Exception {
				List<Object> images = new ArrayList<Object>();
				for (JsonElement e : store.seed().getAsJsonArray("splash")) {
					Map<String, Object> image = new LinkedHashMap<String, Object>();
					image.put("imageName", e.getAsJsonObject().get("imageName").getAsString());
					image.put("url", e.getAsJsonObject().get("imageName").getAsString());
					images.add(image);
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("images", images);
				data.put("downloadUrl", store.seed().getAsJsonObject("version").get("downloadUrl").getAsString());
				return data;
			}
		});

		// account: that user's home-decoration log, newest first, and whether the caller follows him
		s.route(p + "getHomeDecorationLogs.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> owner = call.param("account") == null ? call.user()
							: store.find("users", "account", call.param("account"));
					if (owner == null) {
						throw new ApiException("用户不存在");
					}
					List<Object> rows = new ArrayList<Object>();
					List<Map<String, Object>> all = store.table("decorations");
					for (int i = all.size() - 1; i >= 0; i--) {
						if (TopicApi.same(all.get(i).get("userId"), owner.get("id"))) {
							Map<String, Object> v = new LinkedHashMap<String, Object>(all.get(i));
							v.put("id", String.valueOf(v.get("id")));
							v.put("account", owner.get("account"));
							rows.add(v);
						}
					}
					Map<String, Object> data = listData(call, rows);
					data.put("favStatus", ContactApi.fav(store, call.user(), owner) != null ? "Y" : "N");
					return data;
				}
			}
		});
		// step + file parts "image"
		s.route(p + "recordHomeDecoration.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				List<Map<String, Object>> images = TopicApi.images(call);
				synchronized (store) {
					Map<String, Object> d = TopicApi.newRow(call);
					d.put("stepDesc", call.param("step"));
					d.put("imageBos", images);
					store.table("decorations").add(d);
					award(store, call.user(), "decoration");
					return null;
				}
			}
		});
		// id: only its author removes a log
		s.route(p + "removeDecorationLog.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> d = store.find("decorations", "id", call.param("id"));
					if (d == null) {
						throw new ApiException("该记录已被删除");
					}
					if (!TopicApi.same(d.get("userId"), call.user().get("id"))) {
						throw new ApiException("只能删除自己的装修记录");
					}
					store.table("decorations").remove(d);
					return null;
				}
			}
		});

		// account, pageNo, pageSize: the caller's score and how it was earned, newest first
		s.route(p + "score/getUserScoreHistory.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					List<Object> rows = new ArrayList<Object>();
					List<Map<String, Object>> all = store.table("scores");
					for (int i = all.size() - 1; i >= 0; i--) {
						Map<String, Object> sc = all.get(i);
						if (TopicApi.same(sc.get("userId"), call.user().get("id"))) {
							JsonObject rule = rule(store, (String) sc.get("rule"));
							Map<String, Object> r = new LinkedHashMap<String, Object>();
							r.put("code", sc.get("rule"));
							r.put("score", rule.get("score").getAsString());
							r.put("ruleDesc", rule.get("ruleDesc").getAsString());
							Map<String, Object> v = new LinkedHashMap<String, Object>();
							v.put("id", String.valueOf(sc.get("id")));
							v.put("rule", r);
							v.put("entryDatetime", sc.get("entryDatetime"));
							rows.add(v);
						}
					}
					Map<String, Object> data = listData(call, rows);
					data.put("score", String.valueOf(call.user().get("score")));
					return data;
				}
			}
		});
		s.route(p + "score/getPrizeList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("listData", store.seed().getAsJsonArray("prizes"));
				return data;
			}
		});
		// level: the prize; its points are taken from the caller's score
		s.route(p + "score/exchangePize.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				JsonObject prize = prize(store, call.param("level"));
				if (prize == null) {
					throw new ApiException("奖品不存在");
				}
				synchronized (store) {
					Map<String, Object> user = call.user();
					int score = ((Number) user.get("score")).intValue();
					int cost = prize.get("score").getAsInt();
					if (score < cost) {
						throw new ApiException("积分不足，无法兑换该奖品");
					}
					user.put("score", score - cost);
					Map<String, Object> x = new LinkedHashMap<String, Object>();
					x.put("id", store.nextId());
					x.put("userId", user.get("id"));
					x.put("level", call.param("level"));
					x.put("status", "处理中");
					x.put("process_desc", "兑换申请已提交，等待平台处理");
					x.put("entryDatetime", Store.now());
					store.table("exchanges").add(x);
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("score", String.valueOf(user.get("score")));
					return data;
				}
			}
		});
		// account: the caller's exchanges, newest first
		s.route(p + "score/getExchangePizeHistoryList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					List<Object> rows = new ArrayList<Object>();
					List<Map<String, Object>> all = store.table("exchanges");
					for (int i = all.size() - 1; i >= 0; i--) {
						Map<String, Object> x = all.get(i);
						if (TopicApi.same(x.get("userId"), call.user().get("id"))) {
							Map<String, Object> v = new LinkedHashMap<String, Object>(x);
							v.put("id", String.valueOf(x.get("id")));
							v.put("prize", prize(store, (String) x.get("level")));
							rows.add(v);
						}
					}
					return listData(call, rows);
				}
			}
		});
	}

	/** Fills "communities" and "users" from the seed. */
	private static void seed(Store store) {
		for (JsonElement e : store.seed().getAsJsonArray("communities")) {
			JsonObject o = e.getAsJsonObject();
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("id", o.get("id").getAsLong());
			c.put("communityName", o.get("communityName").getAsString());
			c.put("location", o.get("location").getAsString());
			c.put("lat", o.get("lat").getAsDouble());
			c.put("lng", o.get("lng").getAsDouble());
			c.put("type", o.get("type").getAsString());
			c.put("roomUUID", o.get("roomUUID").getAsString());
			List<String> periods = new ArrayList<String>();
			for (JsonElement period : o.getAsJsonArray("periods")) {
				periods.add(period.getAsString());
			}
			c.put("periods", periods);
			store.table("communities").add(c);
		}
		for (JsonElement e : store.seed().getAsJsonArray("users")) {
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				u.put(f.getKey(), f.getValue().getAsString());
			}
			u.put("communityId", e.getAsJsonObject().get("communityId").getAsLong());
			if (u.containsKey("score")) {
				u.put("score", Integer.valueOf((String) u.get("score")));
			}
			addUser(store, u);
		}
	}

	/** Completes a new user row (id, icon, userUUID, remoteToken, type, orderField, score) and stores it. */
	private static Map<String, Object> addUser(Store store, Map<String, Object> u) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", store.nextId());
		user.put("icon", store.seed().get("defaultIcon").getAsString());
		user.put("userUUID", UUID.randomUUID().toString());
		user.put("type", "user");
		user.put("score", 0);
		user.putAll(u);
		user.put("remoteToken", user.get("userUUID"));
		user.put("orderField", orderField((String) user.get("roomNo")));
		user.put("createTime", Store.now());
		store.table("users").add(user);
		addPeriod(store, user);
		return user;
	}

	/** A new period of the user's community joins the community's periods. */
	private static void addPeriod(Store store, Map<String, Object> user) {
		Map<String, Object> c = store.find("communities", "id", user.get("communityId"));
		String period = (String) user.get("communityPeriod");
		if (c != null && period != null && period.length() > 0) {
			@SuppressWarnings("unchecked")
			List<String> periods = (List<String>) c.get("periods");
			if (!periods.contains(period)) {
				periods.add(period);
			}
		}
	}

	/** The building a room is in: "3-201" gives "3". */
	static String orderField(String roomNo) {
		int n = 0;
		while (roomNo != null && n < roomNo.length() && Character.isDigit(roomNo.charAt(n))) {
			n++;
		}
		return n == 0 ? "#" : roomNo.substring(0, n);
	}

	/** Adds a seeded rule's points to the user's score ("daily" rules once a day). */
	static void award(Store store, Map<String, Object> user, String code) {
		JsonObject rule = rule(store, code);
		if (rule == null) {
			return;
		}
		if (rule.has("daily") && rule.get("daily").getAsBoolean()) {
			String today = Store.now().substring(0, 10);
			for (Map<String, Object> sc : store.table("scores")) {
				if (TopicApi.same(sc.get("userId"), user.get("id")) && code.equals(sc.get("rule"))
						&& ((String) sc.get("entryDatetime")).startsWith(today)) {
					return;
				}
			}
		}
		user.put("score", ((Number) user.get("score")).intValue() + rule.get("score").getAsInt());
		Map<String, Object> sc = new LinkedHashMap<String, Object>();
		sc.put("id", store.nextId());
		sc.put("userId", user.get("id"));
		sc.put("rule", code);
		sc.put("entryDatetime", Store.now());
		store.table("scores").add(sc);
	}

	private static JsonObject rule(Store store, String code) {
		for (JsonElement e : store.seed().getAsJsonArray("scoreRules")) {
			if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject prize(Store store, String level) {
		for (JsonElement e : store.seed().getAsJsonArray("prizes")) {
			if (e.getAsJsonObject().get("level").getAsString().equals(level)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A ServerUserData: {user}. */
	private static Map<String, Object> userData(Store store, Map<String, Object> user) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("user", store.userView(user));
		return data;
	}

	/** Rows of a table owned by the user (key "userId"), optionally with key == value. */
	private static int count(Store store, String table, Object userId, String key, String value) {
		int n = 0;
		for (Map<String, Object> row : store.table(table)) {
			if (TopicApi.same(row.get("userId"), userId) && (key == null || value.equals(row.get(key)))) {
				n++;
			}
		}
		return n;
	}

	private static Double number(String s) {
		try {
			return Double.valueOf(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static double metres(double lat, double lng, Map<String, Object> c) {
		if (c.get("lat") == null || c.get("lng") == null) {
			return Double.MAX_VALUE;
		}
		double la1 = Math.toRadians(lat), la2 = Math.toRadians((Double) c.get("lat"));
		double dLat = la2 - la1, dLng = Math.toRadians((Double) c.get("lng") - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- helpers shared by ContactApi and SupportApi ----

	/** One page (pageNo from 1) of rows; every row when the app sends no pageSize. */
	static List<Object> page(Call call, List<Object> rows) {
		if (call.param("pageSize") == null) {
			return rows;
		}
		int size = Math.max(1, call.intParam("pageSize", 10));
		int from = (Math.max(1, call.intParam("pageNo", 1)) - 1) * size;
		return new ArrayList<Object>(rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + size)));
	}

	/** A ServerLifeAroundData: one page under listData, the full count as total. */
	static Map<String, Object> listData(Call call, List<Object> rows) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("listData", page(call, rows));
		data.put("total", String.valueOf(rows.size()));
		return data;
	}
}
