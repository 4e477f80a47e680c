package com.alnedex.hmreader.app.core;

import android.app.Activity;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.ad.callback.AdCallback;
import com.alnedex.hmreader.app.ad.image.AdImage;
import com.alnedex.hmreader.app.ad.view.AdView;
import com.alnedex.hmreader.app.config.callback.AppConfigCallback;
import com.alnedex.hmreader.app.search.adapter.SearchAdCallback;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.common.media.view.ListenAdsCallback;

/**
 * The ad placements the server configures, and the loading of their ads. The configuration is
 * null until it has been loaded, which keeps every placement off. The ad network (the Baidu ad
 * SDK) serves no ad in this build, so a placement that is on stays empty.
 */
public class AppContext {

    private static final String TAG = "AppContext";

    /** The configuration last loaded; null before. */
    public static volatile AppContext instance;

    public Placement bookContentLastPageConfig;
    private Placement bookDetailConfig;
    private Placement bookContentConfig;
    private Placement bookContentMenuConfig;
    private Placement bookBottomConfig;
    private Placement playerConfig;
    private Placement searchConfig;

    /**
     * One placement: whether it is on (ifOpen 1), and for list placements the first position and
     * the interval of the ads.
     */
    public static class Placement {
        /**
         * Only 1 means on. Any other value, including 0 when the field is absent, keeps the
         * placement off.
         */
        private int ifOpen;
        private int start;
        private int interval;

        public int getIfOpen() {
            return ifOpen;
        }

        public int getStart() {
            return start;
        }

        public int getInterval() {
            return interval;
        }
    }

    public Placement getBookDetailConfig() {
        return bookDetailConfig;
    }

    public Placement getBookContentConfig() {
        return bookContentConfig;
    }

    public Placement getBookContentMenuConfig() {
        return bookContentMenuConfig;
    }

    public Placement getPlayerConfig() {
        return playerConfig;
    }

    public Placement getSearchConfig() {
        return searchConfig;
    }

    /**
     * Loads the configuration ("data") and makes it current; the callback may be null.
     */
    public static void requestConfig(Context context, final AppConfigCallback callback) {
        RequestManager.getInstance().enqueue(Request.newInstance().get()
                .url(ApiUrls.getAdConfigUrl())
                .callback(new ActionCallback<AppContext>() {
                    @Override
                    public void onResponse(AppContext config) {
                        // A later success replaces the current configuration. A failure leaves the
                        // previous one, or null, in place.
                        instance = config;
                        if (callback != null) {
                            callback.onConfigLoaded(config);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        // getMessage may be null; the log then reads "ad config: null".
                        Logging.e(TAG, "ad config: " + e.getMessage());
                        if (callback != null) {
                            callback.onConfigFailed(e);
                        }
                    }
                }));
    }

    private static boolean isOpen(Placement placement) {
        // An absent placement (null) counts as off.
        return placement != null && placement.getIfOpen() == 1;
    }

    /**
     * Whether the reader keeps a bar for an ad below the page.
     */
    public static boolean isBottomAdEnabled() {
        // A single read of the volatile, so a replace between the null check and the field read
        // cannot give a null config.
        AppContext config = instance;
        return config != null && isOpen(config.bookBottomConfig);
    }

    /**
     * Whether the device draws its own navigation buttons on screen.
     */
    public static boolean hasNavigationBar() {
        Context context = IflyApplication.getContext();
        // The bar is assumed when the device has neither a permanent menu key nor a hardware back
        // key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * The handle of the ad shown in the view with the given id; null when no ad came.
     */
    public static Object loadBottomAd(Activity activity, int containerId, AdCallback callback) {
        // Always null, and the callback is never told.
        Logging.d(TAG, "bottom ad: none served");
        return null;
    }

    /**
     * Removes a shown ad from its parent.
     */
    public static void destroyAd(Object adHandle) {
        // Does nothing unless the handle is a View whose parent is a ViewGroup; null and other
        // handles are ignored.
        if (adHandle instanceof View && ((View) adHandle).getParent() instanceof ViewGroup) {
            ((ViewGroup) ((View) adHandle).getParent()).removeView((View) adHandle);
        }
    }

    /**
     * The ad for the reader's last page; null when no ad came, and the listener is then not told.
     */
    public static AdView loadLastPageAd(Activity activity, int width, int height, AdImage.LoadListener listener) {
        // Always null; the listener is never called.
        Logging.d(TAG, "last page ad: none served");
        return null;
    }

    public static void loadSearchAd(Context context, SearchAdCallback callback) {
        // Fails at once, on the calling thread. The callback must not be null.
        callback.onAdFailed();
    }

    /**
     * The page ads of the readers and the menu and listen slots: with no ad served their views
     * stay as they are and their listeners have nothing to hear.
     */
    public static void loadContentAd(Activity activity, AdCallback callback) {
        // The callback is never called.
        Logging.d(TAG, "content ad: none served");
    }

    public static void loadContentMenu(Context context, ContentMenuLoader.Callback callback) {
        // The callback is never called.
        Logging.d(TAG, "content menu ad: none served");
    }

    public static void loadListenAds(Context context, ListenAdsCallback callback) {
        // The callback is never called.
        Logging.d(TAG, "listen ad: none served");
    }
}
