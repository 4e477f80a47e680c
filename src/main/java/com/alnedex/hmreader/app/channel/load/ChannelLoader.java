/*
 * load chooses between the kept answer and the network. When offline with a readable kept answer,
 * it drives a ChannelCallback through start, the channels and finish, all before returning.
 * Otherwise it enqueues a request. Reporter keeps all the preference access: it writes the raw
 * answer under KEY_CHANNELS and rebuilds the list from that answer.
 */
package com.alnedex.hmreader.app.channel.load;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Channel;
import com.alnedex.hmreader.app.channel.listener.ChannelListener;
import com.alnedex.hmreader.common.config.ApiUrls;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads the home screen's web channels ("data.channels") for a ChannelListener. The last answer is
 * kept, and stands in for the server while there is no network.
 */
public class ChannelLoader {

    static final String KEY_CHANNELS = "channel.list.raw";

    final ChannelListener listener;
    final Reporter reporter = new Reporter();

    public ChannelLoader(ChannelListener listener) {
        this.listener = listener;
    }

    public void load() {
        // When online, the kept answer is never used, even if one is present.
        if (!IflyHelper.isConnectNetwork(IflyApplication.getContext())) {
            List<Channel> kept = reporter.keptChannels();
            // A null result, meaning nothing was kept or it failed to parse, falls through to a
            // network request.
            if (kept != null) {
                // The callback is built with false here and with true on the network path below.
                ChannelCallback callback = new ChannelCallback(this, false);
                callback.onStart();
                callback.dispatchChannels(kept);
                callback.onFinish();
                return;
            }
        }
        reporter.request(new ChannelCallback(this, true));
    }

    /**
     * Sends the request, sends it again for a retry, and keeps the raw answer.
     */
    static class Reporter {

        void request(ChannelCallback callback) {
            RequestManager.getInstance().enqueue(Request.newInstance().get()
                    .url(ApiUrls.getChannelListUrl())
                    .dataNode("channels")
                    .callback(callback));
        }

        void reportRaw(String raw) {
            PreferenceUtils.getInstance().putString(KEY_CHANNELS, raw);
        }

        List<Channel> keptChannels() {
            String raw = PreferenceUtils.getInstance().getString(KEY_CHANNELS);
            if (StringUtils.isBlank(raw)) {
                return null;
            }
            try {
                // The whole answer is expected here, not just the channels node, because the list
                // is read from data.channels inside it.
                String channels = new JSONObject(raw).getJSONObject("data").getJSONArray("channels").toString();
                return new Gson().fromJson(channels, new TypeToken<List<Channel>>() {
                }.getType());
            } catch (Exception e) {
                return null;
            }
        }
    }
}
