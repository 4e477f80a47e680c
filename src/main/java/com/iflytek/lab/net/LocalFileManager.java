package com.iflytek.lab.net;

import com.google.gson.Gson;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.StringUtils;

import org.json.JSONObject;

/**
 * Reads a saved answer from a file, like RequestManager reads one from the network: the file holds
 * an envelope (or its data object), node names the part the callback gets, read with Gson into the
 * callback's type. The file is read in the background; the callback runs on the UI thread.
 */
public class LocalFileManager {

    /**
     * Null or blank means the callback gets the whole data object.
     */
    private String node;
    private String path;

    public static LocalFileManager newInstance() {
        return new LocalFileManager();
    }

    public LocalFileManager node(String node) {
        this.node = node;
        return this;
    }

    public LocalFileManager file(String path) {
        this.path = path;
        return this;
    }

    /**
     * Starts the read: onStart, then onResponse or onFailure, then onFinish.
     */
    public void callback(final ActionCallback callback) {
        // Runs on the caller's thread, before the file is read.
        callback.onStart();
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                IflyException error = null;
                try {
                    JSONObject root = new JSONObject(FileUtils.readDataFromFile(path));
                    // A top-level "data" that is not an object throws, and the callback then gets
                    // onFailure.
                    JSONObject data = root.has("data") ? root.getJSONObject("data") : root;
                    // A missing node gives null. String.valueOf turns it into "null", which Gson
                    // reads as null, so onResponse gets null.
                    Object value = StringUtils.isBlank(node) ? data : data.opt(node);
                    // The value goes through text because Gson reads JSON text, not org.json
                    // objects.
                    result = new Gson().fromJson(String.valueOf(value), callback.getType());
                } catch (Exception e) {
                    // A missing or unreadable file is an IOException (code "-1000"); bad JSON is
                    // code "-2000".
                    error = IflyException.getException(e);
                }
                deliver(callback, result, error);
            }
        });
    }

    private void deliver(final ActionCallback callback, final Object result, final IflyException error) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onResponse(result);
                }
                // onFinish runs after either outcome.
                callback.onFinish();
            }
        });
    }
}
