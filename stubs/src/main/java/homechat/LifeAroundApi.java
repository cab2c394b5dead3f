/*
 * Stand-in for the HomeChat backend (a server that can't be had here): the life-around routes
 * /HomeChat/mobile/lifearound/**. The types and the local places (the "map" page, which the real
 * server fetched from Baidu) come from seed.json ("lifeAroundTypes", "places"); what users post lives
 * in table "lifeArounds", follows in "favs" (kind "lifeAround"), reports in "reports".
 * Rows carry the field names of the app's LifeAroundModuleBo.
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

public class LifeAroundApi {

	/** Places farther than this from the community are not "around" it. */
	private static final double NEAR_METRES = 5000;

	static void register(final HomeChatServer s) {
		final Store store = s.store;
		final String p = "/HomeChat/mobile/lifearound/";
		// no parameters
		s.route(p + "getLifeAroundTypeList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("listData", store.seed().get("lifeAroundTypes"));
				return data;
			}
		});
		// lifeAroundType, communityId, pageNo, pageSize
		s.route(p + "getLifeAroundList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					String type = call.param("lifeAroundType");
					String community = TopicApi.community(call);
					double[] here = place(call);
					List<Map<String, Object>> all = store.table("lifeArounds");
					List<Object> rows = new ArrayList<Object>();
					for (int i = all.size() - 1; i >= 0; i--) {
						Map<String, Object> l = all.get(i);
						if (TopicApi.same(l.get("lifearoundType"), type) && TopicApi.same(l.get("communityId"), community)) {
							rows.add(view(call, l, here));
						}
					}
					return TopicApi.listData(call, rows);
				}
			}
		});
		// lifeAroundType, communityId, pageNo, pageSize: the seeded places of that type near the
		// community, nearest first
		s.route(p + "getLifeAroundListByBaidu.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				String type = call.param("lifeAroundType");
				double[] here = place(call);
				final List<Object> rows = new ArrayList<Object>();
				if (here != null) {
					for (JsonElement e : store.seed().getAsJsonArray("places")) {
						JsonObject o = e.getAsJsonObject();
						double d = metres(here, o.get("lat").getAsDouble(), o.get("lng").getAsDouble());
						if (TopicApi.same(o.get("typeId").getAsString(), type) && d <= NEAR_METRES) {
							Map<String, Object> v = new LinkedHashMap<String, Object>();
							v.put("name", o.get("name").getAsString());
							v.put("address", o.get("address").getAsString());
							v.put("lifearoundPhone", o.get("phone").getAsString());
							v.put("lat", o.get("lat").getAsString());
							v.put("lng", o.get("lng").getAsString());
							v.put("distance", String.valueOf(Math.round(d)));
							rows.add(v);
						}
					}
				}
				Collections.sort(rows, new Comparator<Object>() {
					public int compare(Object a, Object b) {
						return Long.valueOf((String) ((Map<?, ?>) a).get("distance"))
								.compareTo(Long.valueOf((String) ((Map<?, ?>) b).get("distance")));
					}
				});
				return TopicApi.listData(call, rows);
			}
		});
		// name, location (the address), detail, type (a lifearoundType), lat, lng, phone + file parts "image"
		s.route(p + "addLifeAroundData.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				List<Map<String, Object>> images = TopicApi.images(call);
				synchronized (store) {
					Map<String, Object> l = TopicApi.newRow(call);
					l.put("communityId", TopicApi.id(call.user().get("communityId")));
					l.put("lifearoundType", call.param("type"));
					l.put("name", TopicApi.text(call.param("name")));
					l.put("address", call.param("location"));
					l.put("detailInfo", call.param("detail"));
					l.put("lifearoundPhone", call.param("phone"));
					l.put("lat", call.param("lat"));
					l.put("lng", call.param("lng"));
					l.put("imageBos", images);
					store.table("lifeArounds").add(l);
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// lifeAroundId
		s.route(p + "deleteLifeAroundData.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					Map<String, Object> l = find(call);
					if (!TopicApi.same(l.get("userId"), call.user().get("id"))) {
						throw new ApiException("只能删除自己发布的配套信息");
					}
					store.table("lifeArounds").remove(l);
					TopicApi.dropFavs(store, "lifeAround", l.get("id"));
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// status (Y = follow, N = stop following), lifeAroundId
		s.route(p + "favLifeAround.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					TopicApi.setFav(call, "lifeAround", find(call).get("id"), "Y".equalsIgnoreCase(call.param("status")));
					return new LinkedHashMap<String, Object>();
				}
			}
		});
		// pageNo, pageSize (communityId is sent too): what the caller follows, latest follow first
		s.route(p + "getFavLifeAroundList.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				synchronized (store) {
					double[] here = place(call);
					List<Object> rows = new ArrayList<Object>();
					List<Map<String, Object>> favs = store.table("favs");
					for (int i = favs.size() - 1; i >= 0; i--) {
						Map<String, Object> f = favs.get(i);
						if ("lifeAround".equals(f.get("kind")) && TopicApi.same(f.get("userId"), call.user().get("id"))) {
							Map<String, Object> l = store.find("lifeArounds", "id", f.get("targetId"));
							if (l != null) {
								rows.add(view(call, l, here));
							}
						}
					}
					return TopicApi.listData(call, rows);
				}
			}
		});
		// reason, lifeAroundId
		s.route(p + "reportLifeAroundData.do", true, new Handler() {
			public Object handle(Call call) throws Exception {
				return TopicApi.report(call, "lifeAround", call.param("lifeAroundId"));
			}
		});
	}

	private static Map<String, Object> find(Call call) {
		Map<String, Object> l = call.server().store.find("lifeArounds", "id", call.param("lifeAroundId"));
		if (l == null) {
			throw new ApiException("该配套信息已被删除");
		}
		return l;
	}

	private static Map<String, Object> view(Call call, Map<String, Object> l, double[] here) {
		Store store = call.server().store;
		Map<String, Object> v = new LinkedHashMap<String, Object>(l);
		v.put("createUser", TopicApi.author(store, l.get("userId")));
		v.put("favCount", String.valueOf(TopicApi.favCount(store, "lifeAround", l.get("id"))));
		v.put("favStatus", TopicApi.isFav(call, "lifeAround", l.get("id")) ? "Y" : "N");
		if (here != null && l.get("lat") != null && l.get("lng") != null) {
			try {
				v.put("distance", String.valueOf(Math.round(metres(here,
						Double.parseDouble((String) l.get("lat")), Double.parseDouble((String) l.get("lng"))))));
			} catch (NumberFormatException noPosition) {
				// a lat/lng that is not a number: no distance shown
			}
		}
		return v;
	}

	/** lat, lng of the community the request names (else the caller's), or null. */
	private static double[] place(Call call) {
		String community = TopicApi.community(call);
		for (Map<String, Object> c : call.server().store.table("communities")) {
			if (TopicApi.same(c.get("id"), community)) {
				try {
					return new double[] { Double.parseDouble(String.valueOf(c.get("lat"))), Double.parseDouble(String.valueOf(c.get("lng"))) };
				} catch (NumberFormatException noPosition) {
					return null;
				}
			}
		}
		return null;
	}

	/** Great-circle distance in metres. */
	private static double metres(double[] from, double lat, double lng) {
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat - from[0]) * r / 2), 2)
				+ Math.cos(from[0] * r) * Math.cos(lat * r) * Math.pow(Math.sin((lng - from[1]) * r / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}
}
