package com.alnedex.hmreader.common.config;

import com.alnedex.hmreader.R;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

/**
 * The server's addresses. The base URL is a setting: the preference {@link #KEY_BASE_URL}, else
 * R.string.server_base_url.
 */
public class ApiUrls {

    public static final String KEY_BASE_URL = "server_base_url";

    public static String getBaseUrl() {
        String url = PreferenceUtils.getInstance().getString(KEY_BASE_URL, null);
        return StringUtils.isBlank(url) ? IflyApplication.getApp().getString(R.string.server_base_url) : url;
    }

    /**
     * Resolves a server-relative path ("covers/1.jpg" or "/covers/1.jpg") against the base URL. A
     * blank path is returned as it is, and a path with a scheme ("http:", "file:") is already
     * absolute.
     */
    public static String toAbsoluteUrl(String path) {
        if (StringUtils.isBlank(path) || path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return path;
        }
        String base = getBaseUrl();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }
}
