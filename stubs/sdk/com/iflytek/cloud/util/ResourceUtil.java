package com.iflytek.cloud.util;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's resource helper: names a voice resource for the {@code tts_res_path}
 * parameter as {@code type|path}; several are joined with ';'. {@link com.iflytek.cloud.SpeechSynthesizer}
 * reads them back.
 */
public class ResourceUtil {

    public enum RESOURCE_TYPE {
        /** a file inside the app's assets */
        assets,
        /** a file on the file system */
        path
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + "|" + path;
    }
}
