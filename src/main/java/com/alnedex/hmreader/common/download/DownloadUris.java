package com.alnedex.hmreader.common.download;

import android.net.Uri;

import com.iflytek.lab.util.IflyHelper;

/**
 * The download tasks of the app's download provider; each row names what it downloads for by
 * "outer_id" and "outer_type".
 */
public class DownloadUris {

    /**
     * Built from the package name when the class loads. DownloadStatusUris reuses this authority.
     */
    public static final String AUTHORITY = IflyHelper.getPackageName() + ".downloads";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");
}
