/*
 * Builds a Fresco request with an IterativeBoxBlurPostProcessor of the given radius and sets it on
 * the drawee view through a new controller.
 */
package com.alnedex.hmreader.common.util.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Shows an image blurred (a box blur of the given radius), e.g. a book cover as the player's
 * background.
 */
public class BlurImageLoader {

    public static void loadBlurImage(Context context, String url, SimpleDraweeView view, int radius) {
        // A null url or view leaves the view as it was.
        if (url == null || view == null) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(radius))
                .build();
        // Passing the old controller lets Fresco reuse it when the view is loaded again.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }
}
