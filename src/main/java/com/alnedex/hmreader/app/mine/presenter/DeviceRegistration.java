/*
 * Posts the device id to the register endpoint through the shared RequestManager queue and reads
 * "deviceSn" from the answer map. A non-blank serial number is stored with UserSession.setDeviceSn
 * before the listener hears it. On failure the error is logged and passed on. The session is
 * written only inside the response callback, so it changes only after the request completes.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.Map;

/**
 * Registers the device with the server and keeps the serial number it answers in the session. The
 * listener, which may be null, hears the serial number or the error.
 */
public class DeviceRegistration {

    private static final String TAG = "DeviceRegistration";
    private final ActionCallback<String> listener;

    public DeviceRegistration(ActionCallback<String> listener) {
        this.listener = listener;
    }

    public void register(String deviceId) {
        RequestManager.getInstance().enqueue(Request.newInstance().post()
                .url(ApiUrls.getDeviceRegisterUrl())
                .addParams("deviceId", deviceId)
                .callback(new ActionCallback<Map<String, Object>>() {
                    @Override
                    public void onResponse(Map<String, Object> data) {
                        // A null map or a missing key gives null. Any other value is turned into
                        // text, so a numeric 12345 becomes "12345".
                        String deviceSn = data == null || data.get("deviceSn") == null ? null : String.valueOf(data.get("deviceSn"));
                        // Blank or null serials are not stored, so an earlier serial kept in the
                        // session stays. The listener is still told, possibly with null.
                        if (!StringUtils.isBlank(deviceSn)) {
                            UserSession.setDeviceSn(deviceSn);
                        }
                        if (listener != null) {
                            listener.onResponse(deviceSn);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        // Only the message is logged; the full exception goes to the listener.
                        Logging.e(TAG, "register failed: " + e.getMessage());
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }
}
