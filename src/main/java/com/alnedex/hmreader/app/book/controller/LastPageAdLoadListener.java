/*
 * Lays out the last page ad once its image has loaded. Two remote parameters decide whether the ad
 * shows a title and whether it sits at the top or the bottom of the page. The image is scaled to
 * fit inside an adMaxWidth by adMaxHeight box, the ad view is sized to match, and the ad is
 * centred horizontally within that box. Only onAdLoaded does any work.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.imagepipeline.image.ImageInfo;

import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.image.AdImage;

class LastPageAdLoadListener implements AdImage.LoadListener {
    /**
     * Bounding box in pixels that the scaled image must fit inside; adMaxWidth also sets the
     * horizontal centring.
     */
    private final int adMaxWidth;
    private final int adMaxHeight;

    private final int topOffset;
    private final int sidePadding;

    private final DisplayMetrics displayMetrics;
    private final int bottomOffset;
    private final BookReadController activity;

    LastPageAdLoadListener(BookReadController activity, int adMaxWidth, int adMaxHeight, int topOffset, int sidePadding, DisplayMetrics displayMetrics, int bottomOffset) {
        this.activity = activity;
        this.adMaxWidth = adMaxWidth;
        this.adMaxHeight = adMaxHeight;
        this.topOffset = topOffset;
        this.sidePadding = sidePadding;
        this.displayMetrics = displayMetrics;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void onAdLoadStarted(AdImage adImage) {

    }

    @Override
    public void onAdProgress(int i) {

    }

    @Override
    public void onAdLoaded(AdImage adImage, ImageInfo imageInfo) {
        // Without a sticky ad view, the loaded image is ignored.
        if (activity.stickAdView != null) {
            String doubleTitle = FlowerCollector.getOnlineParams(activity.context, "book_last_page_ad_with_title");
            // Boolean.parseBoolean yields true only for the text true, in any letter case, so a
            // missing or unexpected parameter means no title.
            boolean doubleTitleAd = Boolean.parseBoolean(doubleTitle);
            Logging.d("djtang", "book_last_page_ad_with_title : " + doubleTitleAd);
            if (doubleTitleAd) {
                activity.stickAdView.showWithTitle();
            } else {
                activity.stickAdView.showWithoutTitle();
            }

            ImageView image = (ImageView) activity.stickAdView.findViewById(R.id.image);
            ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
            // Uniform scale that fits the box without distortion. For a 1200 by 400 image in a 600
            // by 300 box, scale is min(0.5, 0.75) = 0.5, giving 600 by 200.
            final float scale = Math.min(adMaxWidth / (1f * imageInfo.getWidth()), adMaxHeight / (1f * imageInfo.getHeight()));
            imageLayoutParams.width = (int) (imageInfo.getWidth() * scale);
            imageLayoutParams.height = (int) (imageInfo.getHeight() * scale);
            image.setLayoutParams(imageLayoutParams);

            Logging.d("xxx", "real size " + imageInfo.getWidth() + "*" + imageInfo.getHeight() + ", scale:" + scale + ", scale size:" + imageLayoutParams.width + "*"
                    + imageLayoutParams.height);

            activity.bookView.setStickADView(activity.stickAdView);
            RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) activity.stickAdView.getLayoutParams();
            adLayoutParams.width = imageLayoutParams.width;
            adLayoutParams.height = imageLayoutParams.height;

            String alignBottom = FlowerCollector.getOnlineParams(activity.context, "book_last_page_ad_align_bottom");
            boolean alignBottomAd = Boolean.parseBoolean(alignBottom);
            Logging.d("djtang", "book_last_page_ad_align_bottom : " + alignBottomAd);

            // Top alignment places the ad at topOffset plus sidePadding. Bottom alignment puts its
            // lower edge bottomOffset above the screen bottom, for example 1920 - 100 - 200 =
            // 1620.
            if(!alignBottomAd){
                adLayoutParams.topMargin = topOffset + sidePadding;
            }else{
                adLayoutParams.topMargin = displayMetrics.heightPixels - bottomOffset - adLayoutParams.height;
            }

            // Centres the ad inside the box: a 300 wide image in a 600 wide box gets a left margin
            // of sidePadding + 150.
            adLayoutParams.leftMargin = sidePadding + (adMaxWidth - imageLayoutParams.width) / 2;
            activity.stickAdView.setLayoutParams(adLayoutParams);
        }
    }
}
