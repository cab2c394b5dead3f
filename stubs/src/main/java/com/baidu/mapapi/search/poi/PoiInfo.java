// Stand-in for the Baidu Search SDK's PoiInfo: one place in a PoiResult.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String city;
    public LatLng location;

    @Override
    public String toString() {
        return name + " (" + address + ")";
    }
}
