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

    /**
     * Setting this preference redirects every URL built afterwards, since none are cached.
     */
    public static final String KEY_BASE_URL = "server_base_url";

    public static String getBaseUrl() {
        // A blank preference value falls back to the bundled resource, so clearing the setting
        // restores the default server.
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
        // The base URL is read on each call, so a changed setting applies to the next URL.
        String base = getBaseUrl();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // A leading slash does not reset to the host root: "/covers/1.jpg" and "covers/1.jpg" both
        // land under the base path.
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * TTS voices (anchors), paged.
     */
    public static String getAnchorListUrl() {
        return toAbsoluteUrl("voice/anchors");
    }

    /**
     * One audio chapter by book and chapter offset.
     */
    public static String getAudioChapterUrl() {
        return toAbsoluteUrl("audio/chapter");
    }

    /**
     * A book's audio chapters, paged.
     */
    public static String getAudioCatalogUrl() {
        return toAbsoluteUrl("audio/catalog");
    }

    /**
     * A book's detail and copyright note.
     */
    public static String getBookDetailUrl() {
        return toAbsoluteUrl("book/detail");
    }

    /**
     * A book's text chapters by bookId, paged.
     */
    public static String getChapterCatalogUrl() {
        return toAbsoluteUrl("book/catalog");
    }

    /**
     * A VT9 book's text chapters by contentId, paged.
     */
    public static String getContentCatalogUrl() {
        return toAbsoluteUrl("content/catalog");
    }

    /**
     * Books of the same first category.
     */
    public static String getRecommendBooksUrl() {
        return toAbsoluteUrl("book/recommend");
    }

    /**
     * One chapter's text; a locked one answers 6004 or an orderUrl.
     */
    public static String getChapterUrl() {
        return toAbsoluteUrl("book/chapter");
    }

    /**
     * Books, paged.
     */
    public static String getBookListUrl() {
        return toAbsoluteUrl("book/list");
    }

    /**
     * Buys chapters from the balance (POST).
     */
    public static String getOrderChaptersUrl() {
        return toAbsoluteUrl("order/chapters");
    }

    /**
     * The end-of-book recommendations page.
     */
    public static String getRecommendedTextBooksUrl() {
        return toAbsoluteUrl("book/recommendedTextBooks");
    }

    /**
     * One VT9 chapter's text by contentId, ordering it when orderUrl is sent.
     */
    public static String getPaidChapterUrl() {
        return toAbsoluteUrl("content/chapter");
    }

    /**
     * The price of the chapters from a start chapter.
     */
    public static String getChaptersChargeUrl() {
        return toAbsoluteUrl("order/chaptersCharge");
    }

    /**
     * The price of the chapters from a start chapter, for download.
     */
    public static String getChaptersChargeAltUrl() {
        return toAbsoluteUrl("order/downloadCharge");
    }

    /**
     * The error types a user can report.
     */
    public static String getErrorTypesUrl() {
        return toAbsoluteUrl("content/errTypes");
    }

    /**
     * Submits an error report (POST).
     */
    public static String getSubmitErrorUrl() {
        return toAbsoluteUrl("content/errCorrection");
    }

    /**
     * The online fonts.
     */
    public static String getFontsUrl() {
        return toAbsoluteUrl("font/list");
    }

    /**
     * The download URLs of a page of chapters.
     */
    public static String getChapterDownloadUrl() {
        return toAbsoluteUrl("book/chapterDownload");
    }

    /**
     * The anchors and their voices (VirtualAnchorData).
     */
    public static String getVirtualAnchorsUrl() {
        return toAbsoluteUrl("voice/virtualAnchors");
    }

    /**
     * The web channel tabs.
     */
    public static String getChannelListUrl() {
        return toAbsoluteUrl("channel/list");
    }

    /**
     * Update flags of the shelf's books.
     */
    public static String getBookUpdateUrl() {
        return toAbsoluteUrl("shelf/updates");
    }

    /**
     * Stores the reading progress of books (PUT).
     */
    public static String getReadProgressUrl() {
        return toAbsoluteUrl("shelf/progress");
    }

    /**
     * The books on the user's server shelf.
     */
    public static String getShelfBooksUrl() {
        return toAbsoluteUrl("shelf/books");
    }

    /**
     * Removes books from the server shelf (DELETE).
     */
    public static String getDeleteShelfBooksUrl() {
        // Same address as getShelfBooksUrl; the two requests differ only in HTTP method.
        return toAbsoluteUrl("shelf/books");
    }

    /**
     * A legacy "jz_" book as this server knows it.
     */
    public static String getSyncBookUrl() {
        return toAbsoluteUrl("shelf/syncBook");
    }

    /**
     * Whether the device has signed in today (the shelf's sign-in banner).
     */
    public static String getCheckSignUrl() {
        return toAbsoluteUrl("sign/check");
    }

    /**
     * Signs the device in for today (POST).
     */
    public static String getSignInUrl() {
        return toAbsoluteUrl("sign/in");
    }

    /**
     * The campaign shown on a page.
     */
    public static String getActivityInfoUrl() {
        return toAbsoluteUrl("activity/info");
    }

    /**
     * Takes part in a campaign (POST).
     */
    public static String getParticipateUrl() {
        return toAbsoluteUrl("activity/participate");
    }

    /**
     * Books and articles matching a keyword.
     */
    public static String getSearchUrl() {
        return toAbsoluteUrl("search");
    }

    /**
     * Registers the device (POST deviceId); answers the device's serial number "deviceSn".
     */
    public static String getDeviceRegisterUrl() {
        return toAbsoluteUrl("device/register");
    }

    /**
     * Stores where the device is (POST province, city).
     */
    public static String getLocationUploadUrl() {
        return toAbsoluteUrl("user/location");
    }

    /**
     * The user's balances ("balance", "vt9Balance").
     */
    public static String getBalanceUrl() {
        return toAbsoluteUrl("user/balance");
    }

    /**
     * The ad placements (AppContext).
     */
    public static String getAdConfigUrl() {
        return toAbsoluteUrl("ad/config");
    }
}
