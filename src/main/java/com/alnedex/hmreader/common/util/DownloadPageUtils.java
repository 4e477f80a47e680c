package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.lab.util.StringUtils;

/**
 * Whether an app's download page can be opened on this device.
 */
public class DownloadPageUtils {

    /**
     * True when some installed app (an app market) opens the download url of the package.
     */
    public static boolean shouldOpenDownloadPage(Context context, String downloadUrl, String packageName) {
        // A blank url or package answers false without asking the package manager.
        if (StringUtils.isBlank(downloadUrl) || StringUtils.isBlank(packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        // Null means no installed activity handles ACTION_VIEW for this url, so starting the
        // intent would throw ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
