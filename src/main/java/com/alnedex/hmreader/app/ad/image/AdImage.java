package com.alnedex.hmreader.app.ad.image;

import com.facebook.imagepipeline.image.ImageInfo;

/**
 * The picture of an ad, and the listener that follows its loading.
 */
public class AdImage {

    /**
     * Follows an ad image's loading: its start, its progress, and the loaded image's info from
     * Fresco.
     */
    public interface LoadListener {
        void onAdLoadStarted(AdImage adImage);

        void onAdProgress(int progress);

        void onAdLoaded(AdImage adImage, ImageInfo imageInfo);
    }

    private final String url;

    public AdImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
