package com.alnedex.hmreader.common.download;

import android.net.Uri;

/**
 * The status rows of the app's download provider, one per downloaded file, by "outer_id" and
 * "outer_type".
 */
public class DownloadStatusUris {

    /**
     * Uses the same authority as DownloadUris; only the path differs.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + DownloadUris.AUTHORITY + "/download_status");
}
