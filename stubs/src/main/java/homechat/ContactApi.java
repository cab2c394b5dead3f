/*
 * Stand-in for the HomeChat backend (a server that can't be had here): the contact routes
 * /HomeChat/mobile/contact/**. Neighbours are the "users" of a community (type "user"), its
 * property staff the ones of type "wuye"; follows live in "favs" (kind "contact", targetId = the
 * followed user's id), reports in "reports" (kind "contact").
 */
package homechat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactApi {

	static void register(final HomeChatServer s) {
		final Store store = s.store;
		final String p = "/HomeChat/mobile/contact/";
		// communityId, communityPeriod (filters when not empty), pageNo, pageSize: the neighbours
		// by building and room, the property staff, the community's periods
		s.route(p + "getContactsByCommunity.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					String communityId = call.param("communityId");
					if (communityId == null || communityId.length() == 0 || "null".equals(communityId)) {
						communityId = String.valueOf(call.user().get("communityId"));
					}
					String period = call.param("communityPeriod");
					List<Map<String, Object>> neighbours = new ArrayList<Map<String, Object>>();
					List<Object> wuye = new ArrayList<Object>();
					for (Map<String, Object> u : store.table("users")) {
						if (!TopicApi.same(u.get("communityId"), communityId)) {
							continue;
						}
						if ("wuye".equals(u.get("type"))) {
							wuye.add(store.userView(u));
						} else if (period == null || period.length() == 0 || period.equals(u.get("communityPeriod"))) {
							neighbours.add(u);
						}
					}
					Collections.sort(neighbours, new Comparator<Map<String, Object>>() {
						public int compare(Map<String, Object> a, Map<String, Object> b) {
							int c = Integer.compare(building((String) a.get("orderField")), building((String) b.get("orderField")));
							return c != 0 ? c : String.valueOf(a.get("roomNo")).compareTo(String.valueOf(b.get("roomNo")));
						}
					});
					List<Object> users = new ArrayList<Object>();
					for (Map<String, Object> u : neighbours) {
						users.add(store.userView(u));
					}
					Map<String, Object> c = store.find("communities", "id", communityId);
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("users", UserApi.page(call, users));
					data.put("wuye", wuye);
					data.put("communityPeriods", c == null ? new ArrayList<Object>() : new ArrayList<Object>((List<?>) c.get("periods")));
					data.put("total", String.valueOf(users.size()));
					return data;
				}
			}
		});
		// the users the caller follows, latest follow first
		s.route(p + "getFavContacts.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					List<Object> users = new ArrayList<Object>();
					List<Map<String, Object>> favs = store.table("favs");
					for (int i = favs.size() - 1; i >= 0; i--) {
						Map<String, Object> f = favs.get(i);
						if ("contact".equals(f.get("kind")) && TopicApi.same(f.get("userId"), call.user().get("id"))) {
							Map<String, Object> u = store.find("users", "id", f.get("targetId"));
							if (u != null) {
								users.add(store.userView(u));
							}
						}
					}
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("users", UserApi.page(call, users));
					data.put("total", String.valueOf(users.size()));
					return data;
				}
			}
		});
		// focusAccount, status (Y = follow, N = stop following; none = toggle)
		s.route(p + "favContact.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> target = store.find("users", "account", call.param("focusAccount"));
					if (target == null) {
						throw new ApiException("用户不存在");
					}
					Map<String, Object> f = fav(store, call.user(), target);
					String status = call.param("status");
					boolean on = status == null ? f == null : "Y".equalsIgnoreCase(status);
					if (f != null && !on) {
						store.table("favs").remove(f);
					} else if (f == null && on) {
						f = new LinkedHashMap<String, Object>();
						f.put("id", store.nextId());
						f.put("userId", call.user().get("id"));
						f.put("kind", "contact");
						f.put("targetId", target.get("id"));
						store.table("favs").add(f);
					}
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("favStatus", on ? "Y" : "N");
					return data;
				}
			}
		});
		// reason, account
		s.route(p + "reportContact.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> target = store.find("users", "account", call.param("account"));
					if (target == null) {
						throw new ApiException("用户不存在");
					}
					Map<String, Object> r = new LinkedHashMap<String, Object>();
					r.put("id", store.nextId());
					r.put("userId", call.user().get("id"));
					r.put("kind", "contact");
					r.put("targetId", target.get("id"));
					r.put("reason", call.param("reason"));
					r.put("createTime", Store.now());
					store.table("reports").add(r);
					return null;
				}
			}
		});
	}

	/** The caller's follow of the target user, or null. */
	static Map<String, Object> fav(Store store, Map<String, Object> user, Map<String, Object> target) {
		for (Map<String, Object> f : store.table("favs")) {
			if ("contact".equals(f.get("kind")) && TopicApi.same(f.get("userId"), user.get("id"))
					&& TopicApi.same(f.get("targetId"), target.get("id"))) {
				return f;
			}
		}
		return null;
	}

	/** A building number for sorting; "#" (no number) last. */
	private static int building(String orderField) {
		try {
			return Integer.parseInt(orderField);
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}
}
