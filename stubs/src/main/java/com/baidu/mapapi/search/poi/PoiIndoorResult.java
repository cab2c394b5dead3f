// Stand-in for the Baidu Search SDK's PoiIndoorResult (the stand-in has no indoor data, so none is sent).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
