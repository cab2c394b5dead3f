// Stand-in for the Baidu Search SDK's SuggestionSearch (an online service): suggests the seeded
// places of PoiStore whose name or address holds the keyword, in the given city (any city when
// none is given), and answers through the listener on the main looper.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search; the stand-in holds nothing to release. */
    public void destroy() {
    }

    public boolean requestSuggestion(final SuggestionSearchOption option) {
        PoiStore.answer(new Runnable() {
            @Override
            public void run() {
                SuggestionResult result = new SuggestionResult();
                for (PoiStore.Place place : PoiStore.all()) {
                    if (PoiStore.matches(place, option.keyword)
                            && (option.city == null || place.city.contains(option.city))) {
                        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                        info.key = place.name;
                        info.city = place.city;
                        info.uid = place.uid;
                        info.pt = new LatLng(place.lat, place.lng);
                        result.suggestions.add(info);
                    }
                }
                if (result.suggestions.isEmpty()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }
}
