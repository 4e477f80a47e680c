package com.alnedex.hmreader.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.WindowManager;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The state of the session: the user and their balances, the login, the device's serial number,
 * the server's configuration and the known voices; also the reader window's full-screen state.
 */
public class UserSession {

    /** Passed to a screen when the user has switched the voice. */
    public static final int ANCHOR_SWITCHED = 1;

    /**
     * Preference keys: renaming one loses the value already stored on installed devices.
     */
    static final String KEY_USER_ID = "app_user_id";
    static final String KEY_LOGGED_IN = "app_logged_in";
    static final String KEY_DEVICE_SN = "app_device_sn";
    /** The serial number of a device that the server has not registered yet. */
    static final String NO_DEVICE_SN = "000000000000";

    /** The user with their balances; null until the session is restored or a balance is loaded. */
    public static User user;
    /**
     * Mirrors the stored KEY_LOGGED_IN; set by restore and by login.
     */
    public static boolean loggedIn;
    /** Set by a reader that answers its own pay prompts, so the chapter loader shows none. */
    public static boolean skipPayPrompt;
    /** The voices, from the database at start or from the server. */
    public static List<Anchor> anchorList;

    private static ConfigInfo config;
    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * 1 when chapters are charged for.
     */
    public int getChargeSwitch() {
        // Until the server's configuration is loaded this reads the defaults, so nothing is
        // charged.
        return getConfig().getChargeSwitch();
    }

    /**
     * The server's configuration; the defaults (nothing charged, single-chapter orders) until one
     * has been loaded.
     */
    public static ConfigInfo getConfig() {
        // Not synchronized: two threads on first use may each create a default.
        if (config == null) {
            config = new ConfigInfo();
        }
        return config;
    }

    /**
     * Restores the stored user and login, and the voices kept in the database.
     */
    public static void restore(Context context) {
        // Only a missing user is rebuilt, with just the stored id; a user already in memory keeps
        // its balances.
        if (user == null) {
            User stored = new User();
            stored.userId = PreferenceUtils.getInstance().getString(KEY_USER_ID);
            user = stored;
        }
        // Always read again, even when the user in memory was kept.
        loggedIn = PreferenceUtils.getInstance().getBoolean(KEY_LOGGED_IN, false);
        // The database is read only when no voices are in memory, so a list from the server is
        // kept.
        if (anchorList == null || anchorList.isEmpty()) {
            HMApp app = HMApp.getApp();
            // Before the app or its database exists the list stays as it was, possibly null.
            if (app != null && app.getDaoSession() != null) {
                anchorList = app.getDaoSession().getAnchorDao().loadAll();
            }
        }
    }

    /**
     * Keeps the user who has just logged in.
     */
    public static void login(User newUser) {
        // Kept in memory and in preferences, so the next restore finds this user; newUser must not
        // be null.
        user = newUser;
        loggedIn = true;
        PreferenceUtils.getInstance().putString(KEY_USER_ID, newUser.userId);
        PreferenceUtils.getInstance().putBoolean(KEY_LOGGED_IN, true);
    }

    public static String getUserId() {
        // A blank id in memory falls back to the stored one.
        if (user != null && !StringUtils.isBlank(user.userId)) {
            return user.userId;
        }
        return PreferenceUtils.getInstance().getString(KEY_USER_ID);
    }

    /**
     * The serial number the server gave this device, or NO_DEVICE_SN before registration.
     */
    public static String getDeviceSn() {
        String sn = PreferenceUtils.getInstance().getString(KEY_DEVICE_SN);
        // A blank stored serial means the device is not registered yet.
        return StringUtils.isBlank(sn) ? NO_DEVICE_SN : sn;
    }

    public static void setDeviceSn(String deviceSn) {
        // Storing a blank value makes getDeviceSn answer NO_DEVICE_SN again.
        PreferenceUtils.getInstance().putString(KEY_DEVICE_SN, deviceSn);
    }

    /**
     * The session as JSON for the web pages: user id, device serial and whether logged in.
     */
    public static String getLoginInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("userId", getUserId());
            info.put("deviceSn", getDeviceSn());
            info.put("isLogin", loggedIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * A web page of the server, with the user's id for the page to show their data.
     */
    public static String buildPageUrl(String path) {
        String url = ApiUrls.toAbsoluteUrl(path);
        // "…/page" becomes "…/page?userId=u1" and "…/page?a=1" becomes "…/page?a=1&userId=u1";
        // Uri.encode escapes the id.
        return url + (url.contains("?") ? "&" : "?") + "userId=" + Uri.encode(getUserId());
    }

    /**
     * Whether the end-of-book recommendations are on; the online parameter "recommend_enabled"
     * turns them off with "0".
     */
    public static boolean isRecommendEnabled() {
        // Only the exact value "0" turns them off; a missing parameter leaves them on.
        return !"0".equals(FlowerCollector.getOnlineParams(IflyApplication.getContext(), "recommend_enabled"));
    }

    /**
     * Full screen while reading with the menu hidden; the status bar shows otherwise.
     */
    public static void updateWindowState(Activity activity, boolean fullScreen) {
        // A null activity is ignored, so callers need not check.
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
