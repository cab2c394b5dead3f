// Stand-in for the Baidu Location SDK's LocationClient (a device). From start() until stop() it
// reports, on the main looper, the position set in the Java system property "baidu.location"
// ("lat,lng", read at each fix; default 30.2741,120.1551, beside the seeded places of
// baidu/pois.json), with the city and address of the nearest seeded place when the option asks
// for the address. An empty setting is a device without a position: each report is then an error
// result (TypeCriteriaException, coordinates 4.9E-324, no address), as the SDK's. It reports once per
// scan span, or once when the span is below 1000 ms.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiStore;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String DEFAULT_LOCATION = "30.2741,120.1551";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            String[] setting = System.getProperty("baidu.location", DEFAULT_LOCATION).split(",");
            BDLocation location = new BDLocation();
            if (setting[0].trim().isEmpty()) {
                location.locType = BDLocation.TypeCriteriaException;
                location.latitude = 4.9E-324;
                location.longitude = 4.9E-324;
            } else {
                location.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                location.latitude = Double.parseDouble(setting[0].trim());
                location.longitude = Double.parseDouble(setting[1].trim());
                location.radius = 40f;
            }
            if (option.isNeedAddress && location.locType != BDLocation.TypeCriteriaException) {
                PoiStore.Place place = PoiStore.nearest(location.latitude, location.longitude);
                location.city = place.city;
                location.addrStr = place.address;
            }
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
