// Not an SDK class: the stand-ins' own place book. It replaces Baidu's online place data for the
// search and location stand-ins with the seeded list in the classpath resource baidu/pois.json
// (a JSON list of {name, address, city, uid, lat, lng}).
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public final class PoiStore {

    public static final class Place {
        public String name;
        public String address;
        public String city;
        public String uid;
        public double lat;
        public double lng;
    }

    private static List<Place> places;

    public static synchronized List<Place> all() {
        if (places == null) {
            InputStreamReader reader = new InputStreamReader(
                    PoiStore.class.getClassLoader().getResourceAsStream("baidu/pois.json"),
                    Charset.forName("UTF-8"));
            places = Arrays.asList(new Gson().fromJson(reader, Place[].class));
        }
        return places;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place place : all()) {
            if (best == null || distance(lat, lng, place.lat, place.lng) < distance(lat, lng, best.lat, best.lng)) {
                best = place;
            }
        }
        return best;
    }

    /** Whether the keyword is part of the place's name or address. */
    public static boolean matches(Place place, String keyword) {
        return place.name.contains(keyword) || place.address.contains(keyword);
    }

    public static Place byUid(String uid) {
        for (Place place : all()) {
            if (place.uid.equals(uid)) {
                return place;
            }
        }
        return null;
    }

    /** Answers arrive on the main looper, as the online service's do. */
    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
