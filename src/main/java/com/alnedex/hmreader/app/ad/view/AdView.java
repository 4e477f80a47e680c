package com.alnedex.hmreader.app.ad.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.util.ActivityLogger;

import java.util.HashMap;

/**
 * An ad shown over the reader's last page: its image (R.id.image), with or without a title
 * (R.id.title) and a line of detail (R.id.detail).
 */
public class AdView extends RelativeLayout {

    private final TextView titleView;

    private final TextView detailView;

    private boolean shown = false;

    public AdView(Context context) {
        super(context);
        // view_ad must hold title and detail, or the setVisibility calls below fail on null.
        inflate(context, R.layout.view_ad, this);
        titleView = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);
    }

    public void showWithTitle() {
        titleView.setVisibility(VISIBLE);
        detailView.setVisibility(VISIBLE);
    }

    public void showWithoutTitle() {
        titleView.setVisibility(GONE);
        detailView.setVisibility(GONE);
    }

    /**
     * Counts the ad as seen the first time it becomes visible.
     */
    public void onShow() {
        // Only the first call logs; the flag is never reset, so showing the same view again does
        // not count twice.
        if (!shown) {
            shown = true;
            HashMap<String, String> map = new HashMap<>();
            // The title text is logged even when the title is hidden.
            map.put("EVENT_AD_TITLE", String.valueOf(titleView.getText()));
            ActivityLogger.onEvent("EVENT_AD_SHOW", map);
        }
    }
}
