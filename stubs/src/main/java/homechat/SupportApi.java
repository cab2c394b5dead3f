/*
 * Stand-in for the HomeChat backend (a server that can't be had here): the support routes
 * /HomeChat/mobile/support/**. Feedback lives in table "responses" {id, userId, type, content,
 * imageBos, entryDatetime}; the alerts come from the seed ("alerts": alertScope "all", a
 * community id or an account), and a user's answer to one in "alertStatus" {id, userId, alertId,
 * status}.
 */
package homechat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SupportApi {

	static void register(final HomeChatServer s) {
		final Store store = s.store;
		final String p = "/HomeChat/mobile/support/";
		// content, type (the feedback category) + file parts "image"
		s.route(p + "userResponse.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				List<Map<String, Object>> images = TopicApi.images(call);
				synchronized (store) {
					Map<String, Object> r = TopicApi.newRow(call);
					r.put("type", call.param("type"));
					r.put("content", call.param("content"));
					r.put("imageBos", images);
					store.table("responses").add(r);
					UserApi.award(store, call.user(), "response");
					return null;
				}
			}
		});
		// the caller's alerts that are still Active for him
		s.route(p + "getUserAlertMessages.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> user = call.user();
					List<Object> rows = new ArrayList<Object>();
					for (JsonElement e : store.seed().getAsJsonArray("alerts")) {
						JsonObject a = e.getAsJsonObject();
						String scope = a.get("alertScope").getAsString();
						if (!"all".equals(scope) && !TopicApi.same(scope, user.get("communityId"))
								&& !scope.equals(user.get("account"))) {
							continue;
						}
						Map<String, Object> st = status(store, user, a.get("id").getAsString());
						if (st != null && "InActive".equalsIgnoreCase((String) st.get("status"))) {
							continue;
						}
						Map<String, Object> v = new LinkedHashMap<String, Object>();
						v.put("id", a.get("id").getAsString());
						v.put("alertType", a.get("alertType").getAsString());
						v.put("alertScope", scope);
						v.put("alertTitle", a.get("alertTitle").getAsString());
						v.put("alertMessage", a.get("alertMessage").getAsString());
						v.put("status", "Active");
						rows.add(v);
					}
					return UserApi.listData(call, rows);
				}
			}
		});
		// id, status ("InActive": the alert does not come again)
		s.route(p + "updateAlertMessage.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> st = status(store, call.user(), call.param("id"));
					if (st == null) {
						st = new LinkedHashMap<String, Object>();
						st.put("id", store.nextId());
						st.put("userId", call.user().get("id"));
						st.put("alertId", call.param("id"));
						store.table("alertStatus").add(st);
					}
					st.put("status", call.param("status"));
					return null;
				}
			}
		});
	}

	private static Map<String, Object> status(Store store, Map<String, Object> user, String alertId) {
		for (Map<String, Object> st : store.table("alertStatus")) {
			if (TopicApi.same(st.get("userId"), user.get("id")) && TopicApi.same(st.get("alertId"), alertId)) {
				return st;
			}
		}
		return null;
	}
}
