package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * A request to the content server, built fluently. The answer is an envelope
 * {"returnCode": "0000", "returnMsg": "...", "data": {...}}; dataNode names the node inside
 * "data" that the callback gets, parsed by the parser when one is set, else by Gson.
 */
public class Request {

    /**
     * GET unless another method is chosen.
     */
    private String method = "GET";
    private String url;
    /**
     * Keeps parameter order in the query or form; a repeated name replaces the earlier value.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private String dataNodeName;
    private Class<? extends AbstractParser> parserClass;
    /**
     * Made from parserClass on first getParser and then reused for this request.
     */
    private AbstractParser parser;
    /**
     * 0 or less sends no Cache-Control.
     */
    private int cacheSeconds;
    private ActionCallback callback;

    public static Request newInstance() {
        return new Request();
    }

    public Request get() {
        method = "GET";
        return this;
    }

    public Request post() {
        method = "POST";
        return this;
    }

    public Request put() {
        method = "PUT";
        return this;
    }

    public Request delete() {
        method = "DELETE";
        return this;
    }

    public Request url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A parameter sent as text; a null value is left out.
     */
    public Request addParams(String name, Object value) {
        // A null is stored here but skipped when the request is built.
        params.put(name, value);
        return this;
    }

    public Request params(Map<String, Object> params) {
        // Names already present are overwritten.
        this.params.putAll(params);
        return this;
    }

    public Request dataNode(String dataNodeName) {
        this.dataNodeName = dataNodeName;
        return this;
    }

    public Request parser(Class<? extends AbstractParser> parserClass) {
        // Takes effect only before getParser first builds a parser.
        this.parserClass = parserClass;
        return this;
    }

    /**
     * Lets a cached answer up to this many seconds old serve the request.
     */
    public Request cache(int seconds) {
        // Sent as Cache-Control max-age on the request.
        this.cacheSeconds = seconds;
        return this;
    }

    public Request callback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public ActionCallback getCallback() {
        return callback;
    }

    /**
     * The parser, made on first use; null when none is set.
     */
    public synchronized AbstractParser getParser() {
        // Synchronized, so concurrent callers share one parser.
        if (parser == null && parserClass != null) {
            try {
                // Needs a public no-argument constructor. A failure becomes an unchecked
                // IllegalStateException.
                parser = parserClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + parserClass, e);
            }
        }
        return parser;
    }

    /**
     * 0: an enveloped JSON answer (the only kind the server sends).
     */
    public int getType() {
        return 0;
    }

    /**
     * Whether "data" holds base64 gzip text; the server sends plain JSON.
     */
    public boolean isZip() {
        return false;
    }

    public String getDataNodeName() {
        return dataNodeName;
    }

    public String getStatusNodeName() {
        return "returnCode";
    }

    public String getMessageNodeName() {
        return "returnMsg";
    }

    /**
     * The HTTP request: parameters in the query string for GET and DELETE, in a form body for
     * POST and PUT.
     */
    public okhttp3.Request buildRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (cacheSeconds > 0) {
            builder.cacheControl(new CacheControl.Builder().maxAge(cacheSeconds, TimeUnit.SECONDS).build());
        }
        boolean inQuery = "GET".equals(method) || "DELETE".equals(method);
        // An invalid url makes HttpUrl.get throw IllegalArgumentException. Parameters are added
        // after any query the url already has.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Null values are left out of both query and form.
            if (param.getValue() == null) {
                continue;
            }
            if (inQuery) {
                query.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            } else {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        // GET and DELETE carry no body. POST and PUT always carry a form body, empty when there
        // are no parameters, because OkHttp requires a body for them.
        return builder.url(query.build()).method(method, inQuery ? null : form.build()).build();
    }
}
