/*
 * Sends HTTP requests through one shared OkHttp client and turns each answer into calls on the
 * request's ActionCallback. enqueue calls onStart on the caller's thread and then queues the call.
 * OkHttp calls RequestCallback on its own thread, and RequestCallback hands the answer to
 * handleResponse or the error to handleFailure. Those methods read and parse the body on that
 * thread, then post small Runnable tasks through Dispatch's postDelayedByUIThread with no delay.
 * For an answer delivered with a callback, FinishTask is posted last, after the result or error.
 * For a transport failure, TransportErrorTask calls onFinish itself.
 */
package com.iflytek.lab.net;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.R;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.GzipUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求处理. (单例)
 *
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    /**
     * Created lazily by getInstance and kept for the life of the process; it holds the only
     * OkHttpClient this class builds.
     */
    private static RequestManager requestManager;

    /**
     * Measured in seconds and used for both the connect timeout and the read timeout.
     */
    public static final int TIME_OUT = 30;

    private OkHttpClient okHttpClient;

    private RequestManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        // Lets OkHttp retry a request after a connection failure instead of failing at once.
        builder.retryOnConnectionFailure(true);

        // Responses are cached on disk in an "http" folder under the app's external cache
        // directory, which is created if absent.
        File cacheDir = new File(IflyApplication.getApp().getExternalCacheDir(), "http");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The cache limit is 50 * 1024 * 1024 = 52,428,800 bytes.
        builder.cache(new Cache(cacheDir, 50 * 1024 * 1024));
        okHttpClient = builder.build();
    }

    /**
     * Builds the manager on the first call; later calls return the same instance, so every request
     * shares one client and one cache.
     */
    public static RequestManager getInstance() {
        if (requestManager == null) {
            requestManager = new RequestManager();
        }
        return requestManager;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 异步请求
     *
     * @param request 请求实体
     * @return 发起的异步请求实体
     */
    public Call enqueue(Request request) {
        String url = request.getUrl();
        Logging.d(TAG, "[" + request.getMethod() + " REQUEST] URL:" + url);

        // onStart runs synchronously on the caller's thread, before the call is even queued.
        final ActionCallback callback = request.getCallback();
        if (callback != null) {
            callback.onStart();
        }

        Call call = okHttpClient.newCall(request.buildRequest());
        // The returned Call lets the caller cancel. A canceled call ends in handleFailure, where
        // TransportErrorTask stays silent.
        call.enqueue(new RequestCallback(this, request));
        return call;
    }

    /**
     * Runs on OkHttp's thread. A non-2xx status goes to HttpErrorTask. A 2xx body with a type
     * other than 0 goes to onRawResponse and then onResponse unparsed. A type-0 body is an
     * envelope: it is checked for status "0000", then its data node is unpacked and parsed. Any
     * exception along the way, including a parse failure, becomes ResponseErrorTask.
     */
    final <T> void handleResponse(Request request, Response response) {
        final ActionCallback callback = request.getCallback();
        AbstractParser parser = request.getParser();
        try {
            String data = response.body().string();//body只能调用一次
            // The server's clock, for the times shown relative to it (a cached answer's is old).
            Date serverTime = response.networkResponse() == null ? null : response.headers().getDate("Date");
            // The value is stored only when the answer came from the network, so the saved
            // preference is the server's latest clock in epoch milliseconds.
            if (serverTime != null) {
                PreferenceUtils.getInstance().putLong("system_time_millis", serverTime.getTime());
            }
            if (callback != null) {
                Logging.d(TAG, "[" + request.getUrl() + " RequestBack]" + data);
            } else {
                // Without a callback the body is still consumed and the server time is still
                // saved, but nothing is parsed.
                return;
            }
            if (response.isSuccessful()) {
                if (request.getType() == 0) {
                    final JSONObject jsonObj = new JSONObject(data);
                    // When validateData returns false it has already posted the error, and only
                    // FinishTask follows.
                    if (validateData(request, callback, jsonObj)) {
                        // The raw body is posted before the parsed result, so onRawResponse always
                        // runs ahead of onResponse.
                        Dispatch.getInstance().postDelayedByUIThread(new RawBodyTask(this, callback, data), 0);
                        JSONObject dataObj;
                        if (request.isZip()) {
                            // In zipped answers the data field holds Base64 text of gzip bytes. It
                            // is decoded, unzipped and read as a JSON object, and the platform's
                            // default charset turns the bytes into text.
                            String zipStr = jsonObj.optString("data");
                            byte[] zipData = Base64.decode(zipStr, Base64.DEFAULT);
                            byte[] unzipData = GzipUtils.unGzip(zipData);
                            dataObj = new JSONObject(new String(unzipData));
                        } else {
                            // optJSONObject gives null when data is missing or is not an object,
                            // and that case leads to NoDataTask.
                            dataObj = jsonObj.optJSONObject("data");
                        }

                        if (dataObj != null) {
                            final String strData = dataObj.toString();
                            final Object result;
                            try {
                                if (parser != null) {
                                    result = this.handleByParser(request, callback, strData);
                                } else {
                                    result = this.handleByDefault(request, callback, strData);
                                }
                            } catch (Exception e) {
                                // The message carries the data text, and the outer catch turns
                                // this exception into ResponseErrorTask.
                                throw new Exception("反序列化失败, 原始文本: " + strData, e);
                            }
                            Dispatch.getInstance().postDelayedByUIThread(new ResultTask(this, callback, result), 0);
                        } else {
                            Dispatch.getInstance().postDelayedByUIThread(new NoDataTask(this, callback), 0);
                        }
                    }
                } else {
                    final String finalData = data;
                    Dispatch.getInstance().postDelayedByUIThread(new RawBodyTask(this, callback, finalData), 0);
                    Dispatch.getInstance().postDelayedByUIThread(new BodyTask(this, callback, finalData), 0);
                }
            } else {
                // The whole response is handed to the task, which reads only its status code.
                Dispatch.getInstance().postDelayedByUIThread(new HttpErrorTask(this, response, callback), 0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (callback != null) {
                Dispatch.getInstance().postDelayedByUIThread(new ResponseErrorTask(this, e, callback), 0);
            }
        }

        // Posted after every other task of this response, including the error tasks, so onFinish
        // comes last.
        if (callback != null) {
            Dispatch.getInstance().postDelayedByUIThread(new FinishTask(this, callback), 0);
        }
    }

    /**
     * Called on OkHttp's thread for transport errors such as timeouts or cancellation. No
     * FinishTask is posted here, so TransportErrorTask calls onFinish itself.
     */
    final void handleFailure(final Request request, final Exception e) {
        final ActionCallback callback = request.getCallback();
        e.printStackTrace();
        if (callback != null) {
            Dispatch.getInstance().postDelayedByUIThread(new TransportErrorTask(this, e, callback, request), 0);
        }
        Logging.d(TAG, "[REQUEST ERROR] URL:" + request.getUrl());
    }

    /**
     * Reads the status and message from the node names the request gives. Only "0000" passes. Any
     * other value, including the empty string optString returns for a missing node, posts
     * StatusErrorTask with that value as the code. Returns false on every failure, after the error
     * has been posted.
     */
    private boolean validateData(Request request, final ActionCallback callback, JSONObject jsonObj) {
        boolean success = false;
        try {
            String state = jsonObj.optString(request.getStatusNodeName());
            final String msg = jsonObj.optString(request.getMessageNodeName());
            if ("0000".equals(state)) {
                success = true;
            } else {
                Dispatch.getInstance().postDelayedByUIThread(new StatusErrorTask(this, state, msg, callback), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while reading the nodes is reported with the fixed code -2000 instead of
            // the server's status.
            Dispatch.getInstance().postDelayedByUIThread(new StructureErrorTask(this, callback), 0);
        }
        return success;
    }

    /**
     * strData is the text of the data object. A nonempty node name picks a child of it. An empty
     * name parses strData itself, as an array for list callbacks and as an object otherwise. The
     * chosen JSON goes to the request's parser, and the result is cast to T.
     */
    private <T> T handleByParser(Request request, ActionCallback<T> callback, String strData) throws JSONException {
        String dataNodeName = request.getDataNodeName();//不一定是data
        AbstractParser parser = request.getParser();
        if (callback.isListType()) {
            JSONArray finalJsonArr;
            if (!TextUtils.isEmpty(dataNodeName)) {
                JSONObject jsonObject = new JSONObject(strData);
                finalJsonArr = jsonObject.optJSONArray(dataNodeName);
            } else {
                finalJsonArr = new JSONArray(strData);
            }

            return (T) parser.parseList(finalJsonArr);
        } else {
            JSONObject finalJsonObj;
            if (!TextUtils.isEmpty(dataNodeName)) {
                JSONObject jsonObject = new JSONObject(strData);
                finalJsonObj = jsonObject.optJSONObject(dataNodeName);
            } else {
                finalJsonObj = new JSONObject(strData);
            }

            return (T) parser.parse(finalJsonObj);
        }
    }

    /**
     * Deserializes with Gson into callback.getType(). A node name other than "data" narrows
     * strData to that child: for example, the name "list" on {"list":[1,2]} with a list callback
     * yields "[1,2]". The name "data" or an empty name keeps the whole data object, because
     * strData already is the data node.
     */
    private <T> T handleByDefault(Request request, ActionCallback<T> callback, String strData) throws JSONException {
        String dataNodeName = request.getDataNodeName();//不一定是data
        // 数据节点
        if (!TextUtils.isEmpty(dataNodeName)) {
            final JSONObject jsonObject = new JSONObject(strData);
            if (!"data".equals(dataNodeName)) {// 自定义数据节点。
                if (callback.isListType()) {
                    strData = jsonObject.optJSONArray(dataNodeName).toString();
                } else {
                    strData = jsonObject.optJSONObject(dataNodeName).toString();
                }
            } else {
                strData = jsonObject.toString();
            }
        }
        return new Gson().fromJson(strData, callback.getType());
    }

    private static class RequestCallback implements Callback {
        final RequestManager manager;
        final Request request;

        /**
         * OkHttp's callback for an enqueued request; both methods run on OkHttp's thread.
         */
        RequestCallback(RequestManager manager, Request request) {
            this.manager = manager;
            this.request = request;
        }

        /**
         * Receives OkHttp's IOException, including the one raised for a canceled call.
         */
        public void onFailure(Call call, IOException e) {
            this.manager.handleFailure(this.request, e);
        }

        public void onResponse(Call call, Response response) {
            this.manager.handleResponse(this.request, response);
        }
    }

    private static class ResultTask implements Runnable {
        final RequestManager manager;
        final ActionCallback callback;
        final Object result;

        /**
         * Delivers the parsed result of the data node.
         */
        ResultTask(RequestManager manager, ActionCallback callback, Object result) {
            this.manager = manager;
            this.callback = callback;
            this.result = result;
        }

        public void run() {
            this.callback.onResponse(this.result);
        }
    }

    private static class NoDataTask implements Runnable {
        final RequestManager manager;
        final ActionCallback callback;

        /**
         * Used when the answer has no data node: the request succeeded with no result, so onResponse
         * gets null.
         */
        NoDataTask(RequestManager manager, ActionCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        public void run() {
            this.callback.onResponse(null);
        }
    }

    private static class RawBodyTask implements Runnable {
        final RequestManager manager;
        final ActionCallback callback;
        final String result;

        /**
         * Delivers the unparsed body: for an enveloped answer whose status is "0000" before its
         * result, for non-enveloped responses always before BodyTask.
         */
        RawBodyTask(RequestManager manager, ActionCallback callback, String result) {
            this.manager = manager;
            this.callback = callback;
            this.result = result;
        }

        public void run() {
            this.callback.onRawResponse(this.result);
        }
    }

    private static class BodyTask implements Runnable {
        final RequestManager manager;
        final ActionCallback callback;
        final String finalData;

        /**
         * Delivers the same body through onResponse, right after RawBodyTask has delivered it
         * through onRawResponse.
         */
        BodyTask(RequestManager manager, ActionCallback callback, String finalData) {
            this.manager = manager;
            this.callback = callback;
            this.finalData = finalData;
        }

        public void run() {
            this.callback.onResponse(this.finalData);
        }
    }

    /**
     * Reports a non-2xx HTTP status as an IflyException whose code is the status as text, so 404
     * gives "404". The response_err string is formatted with the same number.
     */
    private static class HttpErrorTask implements Runnable {
        final RequestManager manager;
        final Response response;
        final ActionCallback callback;

        HttpErrorTask(RequestManager manager, Response response, ActionCallback callback) {
            this.manager = manager;
            this.response = response;
            this.callback = callback;
        }

        public void run() {
            String code = String.valueOf(this.response.code());
            String message = IflyApplication.getApp().getString(R.string.response_err, Integer.valueOf(this.response.code()));
            IflyException exception = new IflyException(code, message);
            Logging.d("RequestManager", exception.toString());
            this.callback.onFailure(exception);
        }
    }

    /**
     * Wraps an exception thrown while reading or parsing a response, converting it through
     * IflyException.getException.
     */
    private static class ResponseErrorTask implements Runnable {
        final RequestManager manager;
        final Exception e;
        final ActionCallback callback;

        ResponseErrorTask(RequestManager manager, Exception e, ActionCallback callback) {
            this.manager = manager;
            this.e = e;
            this.callback = callback;
        }

        public void run() {
            IflyException exception = IflyException.getException(this.e);
            Logging.d("RequestManager", exception.toString());
            this.callback.onFailure(exception);
        }
    }

    /**
     * Calls onFinish. handleResponse posts this task after its result or error task.
     */
    private static class FinishTask implements Runnable {
        final RequestManager manager;
        final ActionCallback callback;

        FinishTask(RequestManager manager, ActionCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        public void run() {
            this.callback.onFinish();
        }
    }

    /**
     * Handles transport failures. Unlike the other error tasks it also calls onFinish, because
     * handleFailure posts no FinishTask.
     */
    private static class TransportErrorTask implements Runnable {
        final RequestManager manager;
        final Exception e;
        final ActionCallback callback;
        final Request request;

        TransportErrorTask(RequestManager manager, Exception e, ActionCallback callback, Request request) {
            this.manager = manager;
            this.e = e;
            this.callback = callback;
            this.request = request;
        }

        public void run() {
            // 请求被取消时不回调
            if ((this.e instanceof IOException) && ("Canceled".equals(this.e.getMessage()))) {
                // A canceled call gets neither onFailure nor onFinish.
                Log.d("RequestManager", "用户取消了");
            } else {
                IflyException exception = IflyException.getException(this.e);
                this.callback.onFailure(exception);
                this.callback.onFinish();
                // The connectivity check happens when the task runs, after both callbacks.
                String url = this.request.getUrl();
                // 发送网络不可用广播
                if ((!IflyHelper.isConnectNetwork(IflyApplication.getApp())) && (!url.contains("/content/errCorrection")))
                    LocalBroadcastManager.getInstance(IflyApplication.getApp()).sendBroadcast(new Intent("com.iflytek.ggread.action.NETWORK_NOT_AVAILABLE"));
            }
        }
    }

    /**
     * Reports a status other than "0000", using the server's own status and message text as the
     * exception's code and message.
     */
    private static class StatusErrorTask implements Runnable {
        final RequestManager manager;
        final String code;
        final String message;
        final ActionCallback callback;

        StatusErrorTask(RequestManager manager, String code, String message, ActionCallback callback) {
            this.manager = manager;
            this.code = code;
            this.message = message;
            this.callback = callback;
        }

        public void run() {
            IflyException exception = new IflyException(this.code, this.message);
            this.callback.onFailure(exception);
        }
    }

    /**
     * Reports an envelope whose status or message nodes could not be read, using a fixed code and
     * a resource string.
     */
    private static class StructureErrorTask implements Runnable {
        final RequestManager manager;
        final ActionCallback callback;

        StructureErrorTask(RequestManager manager, ActionCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        public void run() {
            IflyException exception = new IflyException("-2000", IflyApplication.getApp().getString(R.string.response_structure_err));
            this.callback.onFailure(exception);
        }
    }
}
