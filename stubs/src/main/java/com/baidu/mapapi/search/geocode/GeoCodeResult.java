// Stand-in for the Baidu Search SDK's GeoCodeResult (forward geocoding is never asked for, so none is sent).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
