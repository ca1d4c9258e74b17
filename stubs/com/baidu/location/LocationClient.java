// Stand-in for Baidu's location SDK client, which can't be had here: the device's position is a fixed
// city (北京市), known from start() on and handed to the registered listeners.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private BDLocation last;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners are called at once; Baidu reports asynchronously.
     */
    public void start() {
        last = new BDLocation("北京市");
        for (BDLocationListener listener : listeners) listener.onReceiveLocation(last);
    }

    public void stop() {
    }

    /** The last position found, null before start(). */
    public BDLocation getLastKnownLocation() {
        return last;
    }
}
