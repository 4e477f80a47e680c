package com.alnedex.hmreader.common.config;

import com.iflytek.lab.IflyApplication;
import com.iflytek.sunflower.FlowerCollector;

/**
 * Feature switches, set remotely through the statistics SDK's online parameters ("0" off, "1"
 * on); a switch that was never set keeps its default.
 */
public class ConfigFlags {

    /** The voice bundled with the app counts as downloaded. */
    public static boolean isBuiltInVoiceEnabled() {
        return isOn("builtin_voice_enabled", true);
    }

    /** The book detail page shows its promotion image. */
    public static boolean isPromoEnabled() {
        return isOn("promo_enabled", false);
    }

    /** The share sheet offers the social share targets. */
    public static boolean isShareEnabled() {
        return isOn("share_enabled", true);
    }

    private static boolean isOn(String name, boolean defaultValue) {
        // The parameter is read on every call, so a newly fetched value applies at the next check.
        String value = FlowerCollector.getOnlineParams(IflyApplication.getContext(), name);
        // Only an unset parameter (null) gives the default. Any set value other than "1", "0"
        // included, turns the switch off.
        return value == null ? defaultValue : "1".equals(value);
    }
}
