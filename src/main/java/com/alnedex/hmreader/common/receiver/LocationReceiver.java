/*
 * Takes one Baidu location reading each time a broadcast arrives and sends the province and city
 * to the server. onReceive stores the context, and getLocation builds a LocationService, registers
 * the listener and starts it. The listener stops the service on its first callback. If the fix is
 * usable, it stores the province and city and calls uploadLocation. A successful upload clears
 * HMApp.debugEnabled and stops the service again. A failed upload is only logged.
 */
package com.alnedex.hmreader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.LocationInfo;
import com.alnedex.hmreader.app.mine.model.LocationUploader;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.location.LocationService;

/**
 * 百度定位服务
 *
 */
public class LocationReceiver extends BroadcastReceiver {

    LocationService locationService;

    /**
     * Start empty and are overwritten from the fix just before uploadLocation reads them.
     */
    String province = "";
    String city = "";
    private static final String TAG = "LocationReceiver";


    private Context context;

    BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Stops after the first callback whether or not the fix is usable, so each broadcast
            // yields at most one upload.
            locationService.unregister(mListener);
            locationService.stop();
            // Only a null result or TypeServerError skips the upload. Any other location type,
            // including other error types, still stores and uploads whatever province and city it
            // carries.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                Logging.d(TAG, "loc type:" + bdLocation.getLocType() + ",error:" + bdLocation.getLocTypeDescription() + ", time:" + bdLocation.getTime());
                province = bdLocation.getProvince();
                city = bdLocation.getCity();
                Logging.e(TAG, "省 : " + bdLocation.getProvince() + " 市 :" + bdLocation.getCity() + " 区 :" + bdLocation.getDistrict());
                uploadLocation();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so getLocation can reach the application context after onReceive returns.
        this.context = context;
        getLocation();
    }

    private void getLocation() {
        // A new service is built on every broadcast and replaces the field, so later stop calls
        // act on the newest one.
        locationService = new LocationService(context.getApplicationContext());
        //注册监听
        if (mListener != null) {
            locationService.registerListener(mListener);
            locationService.setOption(locationService.createOption());
            locationService.start();
        }
    }

    final void uploadLocation() {
        new LocationUploader().upload(province, city, new ActionCallback<LocationInfo>() {
            @Override
            public void onResponse(LocationInfo result) {
                // Clears the app-wide debug flag only once the server accepts the location.
                HMApp.debugEnabled = false;
                if (locationService != null) {
                    locationService.unregister(mListener);
                    locationService.stop();
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                // No retry is made, and the service is not stopped again on this path.
                Logging.e(TAG, exception.getMessage());
            }
        });
    }

}
