/*
 * Keeps a list of app-download ads, each identified by its download URL and matched to an install
 * by package name. The list is loaded once from a JSON preference when the singleton is first
 * built. It is rewritten in full after each change, so the preference always mirrors the list.
 * Every public method locks on the instance, so lookups and changes from different threads do not
 * interleave.
 */
package com.alnedex.hmreader.common.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DownloadApkAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The app ads whose download a web page started, until their app is installed; kept in the
 * preferences so the download and install reports survive a restart.
 */
public class DownloadAdManager {

    static final String KEY_ADS = "download_apk_ads";
    private static DownloadAdManager instance;
    private final List<DownloadApkAd> ads;

    private DownloadAdManager() {
        String json = PreferenceUtils.getInstance().getString(KEY_ADS);
        // An absent or blank preference skips parsing, so a first run starts with an empty list.
        List<DownloadApkAd> stored = StringUtils.isBlank(json) ? null
                : new Gson().<List<DownloadApkAd>>fromJson(json, new TypeToken<List<DownloadApkAd>>() {
                }.getType());
        // The list is never null, so the lookups below can iterate it without a check.
        ads = stored == null ? new ArrayList<DownloadApkAd>() : stored;
    }

    public static synchronized DownloadAdManager getInstance() {
        if (instance == null) {
            instance = new DownloadAdManager();
        }
        return instance;
    }

    /**
     * Keeps the ad; one with the same download URL is replaced.
     */
    public synchronized void save(DownloadApkAd ad) {
        // Removing the earlier entry keeps at most one ad per URL; the new ad goes to the end of
        // the list.
        DownloadApkAd old = findByUrl(ad.getUrl());
        if (old != null) {
            ads.remove(old);
        }
        ads.add(ad);
        // The whole list is written back, so the change survives a restart.
        store();
    }

    public synchronized DownloadApkAd findByUrl(String url) {
        for (DownloadApkAd ad : ads) {
            // A null URL matches nothing, even an ad whose URL is also null.
            if (url != null && url.equals(ad.getUrl())) {
                return ad;
            }
        }
        return null;
    }

    public synchronized DownloadApkAd findByPackageName(String packageName) {
        for (DownloadApkAd ad : ads) {
            if (packageName != null && packageName.equals(ad.getPackageName())) {
                return ad;
            }
        }
        return null;
    }

    public synchronized void removeByPackageName(String packageName) {
        // Only the first ad with that package name is removed; an unknown package leaves the list
        // and the preference unchanged.
        DownloadApkAd ad = findByPackageName(packageName);
        if (ad != null) {
            ads.remove(ad);
            store();
        }
    }

    private void store() {
        PreferenceUtils.getInstance().putString(KEY_ADS, new Gson().toJson(ads));
    }
}
