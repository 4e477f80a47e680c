package com.alnedex.hmreader.common.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * A thin wrapper of the Baidu location client: listeners, options, start and stop.
 */
public class LocationService {

    /**
     * Guards start and stop so that the isStarted check and the call act as one step. The listener
     * and option methods do not take it.
     */
    private final Object lock = new Object();
    private final LocationClient client;

    public LocationService(Context context) {
        synchronized (lock) {
            client = new LocationClient(context);
            client.setLocOption(createOption());
        }
    }

    /**
     * A null listener registers nothing and returns false.
     */
    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregister(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * Options can only be changed while the client is stopped; it is stopped first.
     */
    public boolean setOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        // The client is stopped here and not started again. The caller has to call start() for the
        // new option to be used.
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
        return true;
    }

    /**
     * The default options: a fix carries its address (province, city, district).
     */
    public LocationClientOption createOption() {
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        return option;
    }

    public void start() {
        synchronized (lock) {
            // Calling start() on a running client does nothing, and so does calling stop() on a
            // stopped one.
            if (!client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (client.isStarted()) {
                client.stop();
            }
        }
    }
}
