/*
 * Starts a Baidu nearby point-of-interest search centred on the cached user's community.
 * getInstance lazily creates one shared object. Each getNearByData call destroys the previous
 * PoiSearch, builds a search option from the keyword, paging and radius, and registers a listener.
 * It then starts the search. Results come back asynchronously in onGetPoiResult, where they are
 * written to the log.
 */
package com.welrora.chat.utils.lbs;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.welrora.chat.base.ApplicationCacheData;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.tools.UtilLog;

/**
 * @Description: location Based Service(基于位置的服务)
 */
public class LbsUtils {
    private static LbsUtils mInstance;
    private PoiSearch poiSearch;
    private SuggestionSearch mSuggestionSearch;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static LbsUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LbsUtils();
        }
        return mInstance;
    }

    private LbsUtils() {

    }

    /**
     * 请求周边数据
     *
     * @param keyword  关键字
     * @param radius   距离 眼前位置 （米）
     * @param pageNo   页数
     * @param PageSize 每页数量
     * @param callBack 回调
     */
    public void getNearByData(int taskNo, String keyword, int pageNo, int PageSize, int radius, ServerCallBack callBack) {

        // A fresh PoiSearch replaces the field on every call, so only the latest search keeps a
        // reference here; the one it replaces is destroyed first.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        poiSearch = PoiSearch.newInstance();
        PoiNearbySearchOption search = new PoiNearbySearchOption();
        search.keyword(keyword);
        // The centre is the cached user's community, whose lat and lng strings are parsed with
        // Double.parseDouble, so a non-numeric value throws NumberFormatException before any
        // search starts.
        LatLng latLng = new LatLng(Double.parseDouble(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getLat())
                , Double.parseDouble(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getLng()));
        search.location(latLng);
        search.pageNum(pageNo);
        search.pageCapacity(PageSize);
        search.radius(radius);
        search.sortType(PoiSortType.distance_from_near_to_far);        //排序：由近到远
        // The listener has to be set before searchNearby runs, because the result is delivered
        // only to the listener registered on this PoiSearch.
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {

                // Only point results are handled, and they are only logged; detail and indoor
                // results are ignored.
                UtilLog.d("onGetPoiResult poiResult=============================" + poiResult.getAllPoi());

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });

        // Returns at once; the outcome arrives later through the listener above.
        poiSearch.searchNearby(search);
    }


}
