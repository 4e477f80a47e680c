/*
 * Fires one GET per non-blank entry of a JSON array of URLs through the shared OkHttp client and
 * does not wait for it. Each request runs asynchronously: a failure is only logged, and a success
 * is closed unread. Nothing comes back to the caller, so the loop ends before any request does.
 */
package com.alnedex.hmreader.app.ad.report;

import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import org.json.JSONArray;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports an ad event by requesting each of the advertiser's tracking URLs once; the answers are
 * not read.
 */
public class AdEventReporter {

    private static final String TAG = "AdEventReporter";

    public static void report(JSONArray urls) {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.optString(i);
            // Blank entries are skipped without stopping the loop.
            if (StringUtils.isBlank(url)) {
                continue;
            }
            try {
                RequestManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logging.e(TAG, "report failed: " + call.request().url());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Closing the response releases its connection for reuse; the body is
                        // never read.
                        response.close();
                    }
                });
            } catch (IllegalArgumentException e) {
                // Request.Builder.url throws on a malformed URL, and catching it here lets the
                // remaining URLs still be reported.
                Logging.e(TAG, "bad url: " + url);
            }
        }
    }
}
