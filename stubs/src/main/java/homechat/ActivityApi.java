/*
 * Stand-in for the HomeChat backend (a server that can't be had here): the activity routes
 * /HomeChat/mobile/activity/**. Activities live in table "activities", sign-ups in "activityJoins"
 * ({activityId, userId, signStatus Y/N}), progress updates in "activityProcesses", reports in "reports".
 * Rows carry the field names of the app's LifeAroundModuleBo.
 */
package homechat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityApi {

	static void register(final HomeChatServer s) {
		final Store store = s.store;
		final String p = "/HomeChat/mobile/activity/";
		// title, content, entryDatetime (the start time), location, lat, lng, type + file parts "image"
		s.route(p + "addActivity.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				List<Map<String, Object>> images = TopicApi.images(call);
				synchronized (store) {
					Map<String, Object> a = TopicApi.newRow(call);
					a.put("communityId", TopicApi.id(call.user().get("communityId")));
					if (call.param("entryDatetime") != null && call.param("entryDatetime").length() > 0) {
						a.put("entryDatetime", call.param("entryDatetime")); // the start time the user picked
					}
					a.put("title", TopicApi.text(call.param("title")));
					a.put("communityDesc", TopicApi.text(call.param("content")));
					a.put("location", TopicApi.text(call.param("location")));
					a.put("lat", call.param("lat"));
					a.put("lng", call.param("lng"));
					a.put("imageBos", images);
					store.table("activities").add(a);
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// communityId, type ("joined" = the ones the caller signed up for, else the community's), pageNo, pageSize
		s.route(p + "getActivityList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					boolean joined = "joined".equals(call.param("type"));
					String community = TopicApi.community(call);
					List<Map<String, Object>> all = store.table("activities");
					List<Object> rows = new ArrayList<Object>();
					for (int i = all.size() - 1; i >= 0; i--) {
						Map<String, Object> a = all.get(i);
						if (joined ? join(call, a.get("id"), call.user().get("id")) != null
								: TopicApi.same(a.get("communityId"), community)) {
							rows.add(a);
						}
					}
					return TopicApi.listData(call, rows);
				}
			}
		});
		// activityId
		s.route(p + "activityDetail.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> a = activity(call);
					Map<String, Object> v = new LinkedHashMap<String, Object>(a);
					v.put("createUser", TopicApi.author(store, a.get("userId")));
					int joins = 0, signs = 0;
					for (Map<String, Object> j : store.table("activityJoins")) {
						if (TopicApi.same(j.get("activityId"), a.get("id"))) {
							joins++;
							if ("Y".equals(j.get("signStatus"))) {
								signs++;
							}
						}
					}
					v.put("joinCount", String.valueOf(joins));
					v.put("signCount", String.valueOf(signs));
					Map<String, Object> mine = join(call, a.get("id"), call.user().get("id"));
					v.put("joined", mine != null ? "Y" : "N");
					v.put("signStatus", mine != null ? mine.get("signStatus") : "N");
					Map<String, Object> room = new LinkedHashMap<String, Object>();
					room.put("roomUUID", "activity" + TopicApi.id(a.get("id")));
					v.put("room", room);
					List<Object> processes = new ArrayList<Object>();
					List<Map<String, Object>> all = store.table("activityProcesses");
					for (int i = all.size() - 1; i >= 0; i--) {
						Map<String, Object> pr = all.get(i);
						if (TopicApi.same(pr.get("activityId"), a.get("id"))) {
							Map<String, Object> pv = new LinkedHashMap<String, Object>(pr);
							pv.put("createUser", TopicApi.author(store, pr.get("userId")));
							processes.add(pv);
						}
					}
					v.put("processBoList", processes);
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("detail", v);
					return data;
				}
			}
		});
		// activityId
		s.route(p + "joinActivity.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> a = activity(call);
					if (join(call, a.get("id"), call.user().get("id")) == null) {
						Map<String, Object> j = TopicApi.newRow(call);
						j.put("activityId", a.get("id"));
						j.put("signStatus", "N");
						store.table("activityJoins").add(j);
					}
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// activityId
		s.route(p + "exitActivity.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					store.table("activityJoins").remove(join(call, activity(call).get("id"), call.user().get("id")));
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// activityId
		s.route(p + "activitySign.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> j = join(call, activity(call).get("id"), call.user().get("id"));
					if (j == null) {
						throw new ApiException("请先报名参加该活动");
					}
					j.put("signStatus", "Y");
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// activityId, signStatus (Y / N; absent = all)
		s.route(p + "getJoinedUserList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> a = activity(call);
					String sign = call.param("signStatus");
					List<Object> users = new ArrayList<Object>();
					for (Map<String, Object> j : store.table("activityJoins")) {
						if (TopicApi.same(j.get("activityId"), a.get("id"))
								&& (sign == null || sign.length() == 0 || sign.equalsIgnoreCase((String) j.get("signStatus")))) {
							Map<String, Object> u = TopicApi.author(store, j.get("userId"));
							if (u != null) {
								u.put("signStatus", j.get("signStatus"));
								users.add(u);
							}
						}
					}
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("listData", users);
					return data;
				}
			}
		});
		// id (the activity), content, status, location, lat, lng (optional) + file parts "image"
		s.route(p + "addActivityProcess.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				List<Map<String, Object>> images = TopicApi.images(call);
				synchronized (store) {
					Map<String, Object> a = find(call, call.param("id"));
					Map<String, Object> pr = TopicApi.newRow(call);
					pr.put("activityId", a.get("id"));
					pr.put("updateDesc", call.param("content"));
					pr.put("curStatus", call.param("status"));
					pr.put("location", call.param("location"));
					pr.put("lat", call.param("lat"));
					pr.put("lng", call.param("lng"));
					pr.put("imageBos", images);
					store.table("activityProcesses").add(pr);
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// activityId
		s.route(p + "deleteActivity.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> a = activity(call);
					if (!TopicApi.same(a.get("userId"), call.user().get("id"))) {
						throw new ApiException("只能删除自己发布的活动");
					}
					store.table("activities").remove(a);
					drop(store.table("activityJoins"), a.get("id"));
					drop(store.table("activityProcesses"), a.get("id"));
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// reason, topicId (the report screen) or activityId
		s.route(p + "reportActivity.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				String id = call.param("topicId");
				return TopicApi.report(call, "activity", id != null ? id : call.param("activityId"));
			}
		});
	}

	private static Map<String, Object> activity(Call call) {
		return find(call, call.param("activityId"));
	}

	private static Map<String, Object> find(Call call, String id) {
		Map<String, Object> a = call.server().store.find("activities", "id", id);
		if (a == null) {
			throw new ApiException("该活动已被删除");
		}
		return a;
	}

	private static Map<String, Object> join(Call call, Object activityId, Object userId) {
		for (Map<String, Object> j : call.server().store.table("activityJoins")) {
			if (TopicApi.same(j.get("activityId"), activityId) && TopicApi.same(j.get("userId"), userId)) {
				return j;
			}
		}
		return null;
	}

	private static void drop(List<Map<String, Object>> rows, Object activityId) {
		Iterator<Map<String, Object>> it = rows.iterator();
		while (it.hasNext()) {
			if (TopicApi.same(it.next().get("activityId"), activityId)) {
				it.remove();
			}
		}
	}
}
