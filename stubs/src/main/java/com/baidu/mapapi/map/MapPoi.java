// Stand-in for the Baidu Map SDK's MapPoi, a labelled place on the base map. The stand-in map
// draws no place labels, so it never reports a MapPoi tap; the type is here for the listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
    LatLng position;

    public LatLng getPosition() {
        return position;
    }
}
