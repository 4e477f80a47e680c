/*
 * Static helpers that read the running application, connectivity, package manager and secure
 * settings, plus display text for word counts and elapsed time. Most take a Context, while isDebug
 * and getPackageName use the application object. getDeviceId relies on PreferenceUtils for its
 * fallback id, and updateTimeMsg relies on DateTimeUtil to parse dates and to format older times.
 */
package com.iflytek.lab.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import com.iflytek.lab.IflyApplication;

import java.util.Locale;
import java.util.UUID;

/**
 * Device, network and app facts, and a few texts for display.
 */
public class IflyHelper {

    /**
     * Whether the app is a debuggable build; false before the application exists, so it may be
     * read from static initializers.
     */
    public static boolean isDebug() {
        IflyApplication app = IflyApplication.getApp();
        // FLAG_DEBUGGABLE is one bit of the flags mask, and the AND isolates it.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isConnectNetwork(Context context) {
        // Both network checks look only at the active network; with none, or no connectivity
        // service, they return false.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnect(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected mobile network gives false here even though isConnectNetwork gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The distribution channel: the application's meta-data "CHANNEL", else "default".
     */
    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String channel = metaData == null ? null : metaData.getString("CHANNEL");
            return StringUtils.isBlank(channel) ? "default" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "default";
        }
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            // Matches this process's pid against the running processes, because the process name
            // can differ from the package name when the app runs several processes.
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        // When the list is unavailable or has no match, the process name from the manifest is
        // used.
        return context.getApplicationInfo().processName;
    }

    public static String getPackageName() {
        return IflyApplication.getApp().getPackageName();
    }

    /**
     * ANDROID_ID, or else an id made once and kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is blank, a stored id is reused; only if none is stored yet is a random
        // 32-hex-digit UUID without dashes saved under lab.device.id.
        if (StringUtils.isBlank(id)) {
            id = PreferenceUtils.getInstance().getString("lab.device.id");
            if (StringUtils.isBlank(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                PreferenceUtils.getInstance().putString("lab.device.id", id);
            }
        }
        return id;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // An uninstalled package makes getPackageInfo throw, and any exception counts as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A word count as shown to readers: "8000字", "12.3万字".
     */
    public static String wordsToWanUnit(String words) {
        long count = Long.parseLong(words.trim());
        // From 10000 on, the count is shown in ten-thousands with one decimal: 123456 becomes
        // 12.3456, shown as "12.3万字", while 9999 stays "9999字".
        return count < 10000 ? count + "字" : String.format(Locale.US, "%.1f万字", count / 10000f);
    }

    /**
     * How long ago a time (ms, or "yyyy-MM-dd HH:mm:ss") was: "刚刚", "5分钟前", "3小时前",
     * "2天前", else its date.
     */
    public static String updateTimeMsg(String time) {
        if (StringUtils.isBlank(time)) {
            return "";
        }
        // All-digit text is taken as epoch ms, and other text is parsed as a date. An unparsable
        // date gives 0, so the text is returned unchanged.
        long mills = time.trim().matches("\\d+") ? Long.parseLong(time.trim()) : DateTimeUtil.timeDateToMills(time);
        return mills <= 0 ? time : updateTimeMsg(mills);
    }

    public static String updateTimeMsg(long mills) {
        // Integer division drops partial minutes, so 119 minutes gives "1小时前". A time in the
        // future gives negative minutes and therefore "刚刚".
        long minutes = (System.currentTimeMillis() - mills) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            // Days are whole 1440-minute blocks: 2 days 23 hours (4260 minutes) shows "2天前".
            return minutes / (24 * 60) + "天前";
        }
        return DateTimeUtil.millsToTime(mills, "yyyy-MM-dd");
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard's primary clip with the text as plain text, with no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
