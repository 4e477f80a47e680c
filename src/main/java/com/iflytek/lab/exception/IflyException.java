package com.iflytek.lab.exception;

import com.google.gson.JsonParseException;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.R;

import org.json.JSONException;

import java.io.IOException;

/**
 * A failed request or task: a code (a server status such as "6004", an HTTP status, or one of
 * the library's own: "-1000" network, "-2000" answer format, "-1" other) and a message for the
 * user, with the cause when there is one.
 */
public class IflyException extends Exception {

    private final String code;
    /**
     * Kept apart from the message; it is null for errors built from a code and message.
     */
    private final Throwable exception;

    public IflyException(String code, String message) {
        this(code, message, null);
    }

    /**
     * Private: an error with a cause is made only through getException.
     */
    private IflyException(String code, String message, Throwable exception) {
        super(message, exception);
        this.code = code;
        this.exception = exception;
    }

    /**
     * Wraps any error, keeping it as the cause; an IflyException is returned as it is.
     */
    public static IflyException getException(Throwable e) {
        if (e instanceof IflyException) {
            return (IflyException) e;
        }
        // The whole cause chain is searched, so a parse error wrapped in another exception still
        // counts as a format error. This is checked before the IOException test.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof JSONException || cause instanceof JsonParseException) {
                return new IflyException("-2000", message(R.string.response_structure_err), e);
            }
        }
        // Only the error itself being an IOException counts as a network error, not its causes.
        if (e instanceof IOException) {
            return new IflyException("-1000", message(R.string.request_network_err), e);
        }
        return new IflyException("-1", message(R.string.request_unknown_err), e);
    }

    private static String message(int resId) {
        // Needs the application to exist.
        return IflyApplication.getApp().getString(resId);
    }

    public String getCode() {
        return code;
    }

    /**
     * The error wrapped, or null for an error the server reported.
     */
    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "IflyException{code=" + code + ", message=" + getMessage()
                + (exception != null ? ", exception=" + exception : "") + "}";
    }
}
