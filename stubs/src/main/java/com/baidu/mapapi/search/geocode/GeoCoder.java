// Stand-in for the Baidu Search SDK's GeoCoder (an online service): a reverse geocode answers the
// address of the nearest seeded place of PoiStore, for the asked point, on the main looper.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search; the stand-in holds nothing to release. */
    public void destroy() {
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        PoiStore.answer(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                PoiStore.Place place = PoiStore.nearest(option.location.latitude, option.location.longitude);
                if (place == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.address = place.address;
                    result.location = option.location;
                }
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }
}
