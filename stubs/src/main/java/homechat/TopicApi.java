/*
 * Stand-in for the HomeChat backend (a server that can't be had here): the topic routes
 * /HomeChat/mobile/topic/**. Topics and notices live in table "topics" (type "topic" or "broadcast"),
 * comments and replies in "comments", follows in "favs" (kind "topic"), reports in "reports".
 * Rows carry the field names of the app's LifeAroundModuleBo. The small row helpers at the end are
 * shared with ActivityApi and LifeAroundApi.
 */
package homechat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TopicApi {

	static void register(final HomeChatServer s) {
		final Store store = s.store;
		final String p = "/HomeChat/mobile/topic/";
		// title, content, tag, type + file parts "image"
		s.route(p + "addTopic.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				return add(call, "topic");
			}
		});
		s.route(p + "addBroadcast.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				return add(call, "broadcast");
			}
		});
		// communityId, type ("self" = the caller's own, anything else = the whole community), pageNo, pageSize
		s.route(p + "getTopicList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				return list(call, "topic");
			}
		});
		s.route(p + "getBroadcastList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				return list(call, "broadcast");
			}
		});
		// pageNo, pageSize: the topics the caller follows, latest follow first
		s.route(p + "getFavTopicList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					List<Object> rows = new ArrayList<Object>();
					List<Map<String, Object>> favs = store.table("favs");
					for (int i = favs.size() - 1; i >= 0; i--) {
						Map<String, Object> f = favs.get(i);
						if ("topic".equals(f.get("kind")) && same(f.get("userId"), call.user().get("id"))) {
							Map<String, Object> t = store.find("topics", "id", f.get("targetId"));
							if (t != null) {
								rows.add(topicView(call, t));
							}
						}
					}
					return listData(call, rows);
				}
			}
		});
		// topicId
		s.route(p + "getTopicDetail.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("detail", topicView(call, topic(call, call.param("topicId"))));
					return data;
				}
			}
		});
		// topicId, pageNo, pageSize (userAccount is sent too; the session names the caller)
		s.route(p + "listCommentTopic.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					String topicId = call.param("topicId");
					List<Map<String, Object>> all = store.table("comments");
					List<Object> rows = new ArrayList<Object>();
					for (int i = all.size() - 1; i >= 0; i--) {
						Map<String, Object> c = all.get(i);
						if (same(c.get("topicId"), topicId) && c.get("commentId") == null) {
							Map<String, Object> v = commentView(store, c);
							List<Object> children = new ArrayList<Object>();
							for (Map<String, Object> r : all) {
								if (same(r.get("commentId"), c.get("id"))) {
									Map<String, Object> rv = commentView(store, r);
									rv.put("replyUser", author(store, r.get("replyUserId")));
									children.add(rv);
								}
							}
							v.put("childCommentList", children);
							rows.add(v);
						}
					}
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("comments", page(call, rows));
					return data;
				}
			}
		});
		// content, topicId; a reply adds commentId (the top comment) and, when it answers a reply,
		// commentUserAccount (the account answered; else the top comment's author is answered)
		s.route(p + "commentTopic.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> t = topic(call, call.param("topicId"));
					Map<String, Object> c = newRow(call);
					c.put("topicId", t.get("id"));
					c.put("content", call.param("content"));
					String parentId = call.param("commentId");
					if (parentId != null && parentId.length() > 0) {
						Map<String, Object> parent = store.find("comments", "id", parentId);
						if (parent == null) {
							throw new ApiException("该评论已被删除");
						}
						Map<String, Object> answered = null;
						String account = call.param("commentUserAccount");
						if (account != null && account.length() > 0) {
							answered = store.find("users", "account", account);
						}
						c.put("commentId", parent.get("id"));
						c.put("replyUserId", answered != null ? answered.get("id") : parent.get("userId"));
					}
					store.table("comments").add(c);
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("replyId", String.valueOf(c.get("id")));
					return data;
				}
			}
		});
		// status (Y = follow, N = stop following), topicId
		s.route(p + "favTopic.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> t = topic(call, call.param("topicId"));
					setFav(call, "topic", t.get("id"), "Y".equalsIgnoreCase(call.param("status")));
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// topicId
		s.route(p + "deleteTopic.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				return delete(call, call.param("topicId"));
			}
		});
		// id
		s.route(p + "deleteBroadcast.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				return delete(call, call.param("id"));
			}
		});
		// reason, topicId
		s.route(p + "reportTopic.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				return report(call, "topic", call.param("topicId"));
			}
		});
		s.route(p + "reportBroadcast.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				return report(call, "broadcast", call.param("topicId"));
			}
		});
	}

	private static Object add(Call call, String type) {
		List<Map<String, Object>> images = images(call);
		Store store = call.server().store;
		synchronized (store) {
			Map<String, Object> t = newRow(call);
			t.put("type", type);
			t.put("communityId", id(call.user().get("communityId")));
			t.put("title", text(call.param("title")));
			t.put("communityDesc", text(call.param("content")));
			t.put("tag", call.param("tag"));
			t.put("imageBos", images);
			store.table("topics").add(t);
			return new LinkedHashMap<String, Object>();
		}
	}

	private static Object list(Call call, String type) {
		Store store = call.server().store;
		synchronized (store) {
			boolean self = "self".equals(call.param("type"));
			String community = community(call);
			List<Map<String, Object>> all = store.table("topics");
			List<Object> rows = new ArrayList<Object>();
			for (int i = all.size() - 1; i >= 0; i--) {
				Map<String, Object> t = all.get(i);
				if (type.equals(t.get("type")) && (self ? same(t.get("userId"), call.user().get("id"))
						: same(t.get("communityId"), community))) {
					rows.add(topicView(call, t));
				}
			}
			return listData(call, rows);
		}
	}

	private static Object delete(Call call, String topicId) {
		Store store = call.server().store;
		synchronized (store) {
			Map<String, Object> t = topic(call, topicId);
			if (!same(t.get("userId"), call.user().get("id"))) {
				throw new ApiException("只能删除自己发布的内容");
			}
			store.table("topics").remove(t);
			Iterator<Map<String, Object>> it = store.table("comments").iterator();
			while (it.hasNext()) {
				if (same(it.next().get("topicId"), t.get("id"))) {
					it.remove();
				}
			}
			dropFavs(store, "topic", t.get("id"));
			return new LinkedHashMap<String, Object>();
		}
	}

	private static Map<String, Object> topic(Call call, String topicId) {
		Map<String, Object> t = call.server().store.find("topics", "id", topicId);
		if (t == null) {
			throw new ApiException("该帖已被删除");
		}
		return t;
	}

	private static Map<String, Object> topicView(Call call, Map<String, Object> t) {
		Store store = call.server().store;
		Map<String, Object> v = new LinkedHashMap<String, Object>(t);
		v.put("createUser", author(store, t.get("userId")));
		int comments = 0;
		for (Map<String, Object> c : store.table("comments")) {
			if (same(c.get("topicId"), t.get("id"))) {
				comments++;
			}
		}
		v.put("commentCount", String.valueOf(comments));
		v.put("favCount", String.valueOf(favCount(store, "topic", t.get("id"))));
		v.put("favStatus", isFav(call, "topic", t.get("id")) ? "Y" : "N");
		return v;
	}

	private static Map<String, Object> commentView(Store store, Map<String, Object> c) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("id", c.get("id"));
		v.put("content", c.get("content"));
		v.put("entryDatetime", c.get("entryDatetime"));
		v.put("createUser", author(store, c.get("userId")));
		return v;
	}

	// ---- helpers shared by the community routes ----

	/** An id as text: a whole number without ".0", so 3, 3L, 3.0 and "3" all read "3". */
	static String id(Object o) {
		if (o instanceof Number && ((Number) o).doubleValue() == ((Number) o).longValue()) {
			return String.valueOf(((Number) o).longValue());
		}
		return o == null ? null : String.valueOf(o);
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && id(a).equals(id(b));
	}

	static String text(String s) {
		return s == null ? "" : s;
	}

	/** The community a list asks for: the communityId sent, else the caller's own. */
	static String community(Call call) {
		String c = call.param("communityId");
		if (c == null || c.length() == 0 || "null".equals(c)) {
			return id(call.user().get("communityId"));
		}
		return c;
	}

	/** A new row owned by the caller: id, userId, entryDatetime. */
	static Map<String, Object> newRow(Call call) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", call.server().store.nextId());
		row.put("userId", call.user().get("id"));
		row.put("entryDatetime", Store.now());
		return row;
	}

	/** The request's uploaded pictures as the app's ImageBo list [{url}]. */
	static List<Map<String, Object>> images(Call call) {
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (String url : call.uploads()) {
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("url", url);
			images.add(image);
		}
		return images;
	}

	/** The author of a row as the app's UserBo. */
	static Map<String, Object> author(Store store, Object userId) {
		Map<String, Object> user = store.find("users", "id", userId);
		return user == null ? null : store.userView(user);
	}

	/** One page (pageNo from 1, pageSize, default 10) of rows. */
	static List<Object> page(Call call, List<Object> rows) {
		int size = Math.max(1, call.intParam("pageSize", 10));
		int from = (Math.max(1, call.intParam("pageNo", 1)) - 1) * size;
		if (from >= rows.size()) {
			return new ArrayList<Object>();
		}
		return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** A ServerLifeAroundData with one page under lifeAroundList and the full count as total. */
	static Map<String, Object> listData(Call call, List<Object> rows) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("lifeAroundList", page(call, rows));
		data.put("total", String.valueOf(rows.size()));
		return data;
	}

	static boolean isFav(Call call, String kind, Object targetId) {
		for (Map<String, Object> f : call.server().store.table("favs")) {
			if (kind.equals(f.get("kind")) && same(f.get("targetId"), targetId)
					&& same(f.get("userId"), call.user().get("id"))) {
				return true;
			}
		}
		return false;
	}

	static int favCount(Store store, String kind, Object targetId) {
		int n = 0;
		for (Map<String, Object> f : store.table("favs")) {
			if (kind.equals(f.get("kind")) && same(f.get("targetId"), targetId)) {
				n++;
			}
		}
		return n;
	}

	/** Follows (on) or stops following (off) a row; following twice keeps one follow. */
	static void setFav(Call call, String kind, Object targetId, boolean on) {
		Store store = call.server().store;
		Iterator<Map<String, Object>> it = store.table("favs").iterator();
		while (it.hasNext()) {
			Map<String, Object> f = it.next();
			if (kind.equals(f.get("kind")) && same(f.get("targetId"), targetId)
					&& same(f.get("userId"), call.user().get("id"))) {
				it.remove();
			}
		}
		if (on) {
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("id", store.nextId());
			f.put("userId", call.user().get("id"));
			f.put("kind", kind);
			f.put("targetId", targetId);
			store.table("favs").add(f);
		}
	}

	static void dropFavs(Store store, String kind, Object targetId) {
		Iterator<Map<String, Object>> it = store.table("favs").iterator();
		while (it.hasNext()) {
			Map<String, Object> f = it.next();
			if (kind.equals(f.get("kind")) && same(f.get("targetId"), targetId)) {
				it.remove();
			}
		}
	}

	/** Stores a report (param "reason") in the shared table. */
	static Object report(Call call, String kind, String targetId) {
		Store store = call.server().store;
		synchronized (store) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("id", store.nextId());
			r.put("userId", call.user().get("id"));
			r.put("kind", kind);
			r.put("targetId", targetId);
			r.put("reason", call.param("reason"));
			r.put("createTime", Store.now());
			store.table("reports").add(r);
			return new LinkedHashMap<String, Object>();
		}
	}
}
