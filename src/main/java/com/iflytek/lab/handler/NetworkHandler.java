package com.iflytek.lab.handler;

import okhttp3.Call;

/**
 * Cancels an HTTP call; a cancelled call reports no result to its callback.
 */
public class NetworkHandler implements CallHandler {

    private final Call call;

    public NetworkHandler(Call call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        // A null call is allowed; cancel then does nothing.
        if (call != null) {
            call.cancel();
        }
    }
}
