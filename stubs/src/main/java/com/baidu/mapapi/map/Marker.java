// Stand-in for the Baidu Map SDK's Marker: an icon pinned at a position, with a title and extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final LatLng position;
    final String title;
    final BitmapDescriptor icon;
    final Bundle extraInfo;

    Marker(LatLng position, String title, BitmapDescriptor icon, Bundle extraInfo) {
        this.position = position;
        this.title = title;
        this.icon = icon;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
