// Stand-in for the Baidu Search SDK's PoiSearch (an online service): searches the seeded places
// of PoiStore and answers through the listener on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search; the stand-in holds nothing to release. */
    public void destroy() {
    }

    /** Places whose name or address holds the keyword, within the radius, nearest first, one page. */
    public boolean searchNearby(final PoiNearbySearchOption option) {
        PoiStore.answer(new Runnable() {
            @Override
            public void run() {
                final LatLng centre = option.location;
                List<PoiStore.Place> hits = new ArrayList<PoiStore.Place>();
                for (PoiStore.Place place : PoiStore.all()) {
                    if (PoiStore.matches(place, option.keyword)
                            && PoiStore.distance(centre.latitude, centre.longitude, place.lat, place.lng) <= option.radius) {
                        hits.add(place);
                    }
                }
                Collections.sort(hits, new Comparator<PoiStore.Place>() {
                    @Override
                    public int compare(PoiStore.Place a, PoiStore.Place b) {
                        return Double.compare(PoiStore.distance(centre.latitude, centre.longitude, a.lat, a.lng),
                                PoiStore.distance(centre.latitude, centre.longitude, b.lat, b.lng));
                    }
                });
                PoiResult result = new PoiResult();
                result.pois = new ArrayList<PoiInfo>();
                int from = option.pageNum * option.pageCapacity;
                for (int i = from; i < hits.size() && i < from + option.pageCapacity; i++) {
                    PoiStore.Place place = hits.get(i);
                    PoiInfo info = new PoiInfo();
                    info.name = place.name;
                    info.uid = place.uid;
                    info.address = place.address;
                    info.city = place.city;
                    info.location = new LatLng(place.lat, place.lng);
                    result.pois.add(info);
                }
                if (result.pois.isEmpty()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                listener.onGetPoiResult(result);
            }
        });
        // Always true in this stub; the SDK's return value tells whether the request could be
        // sent.
        return true;
    }

    public boolean searchPoiDetail(final PoiDetailSearchOption option) {
        PoiStore.answer(new Runnable() {
            @Override
            public void run() {
                PoiDetailResult result = new PoiDetailResult();
                PoiStore.Place place = PoiStore.byUid(option.uid);
                if (place == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.name = place.name;
                    result.address = place.address;
                    result.location = new LatLng(place.lat, place.lng);
                }
                listener.onGetPoiDetailResult(result);
            }
        });
        // Likewise always true, whatever the uid.
        return true;
    }
}
