/*
 * Shows a campaign as a popup with an image and a close button. Either tap closes it first. A tap
 * on the image then passes the screen, the campaign and the callback to the handler set through
 * setHandler.
 */
package com.alnedex.hmreader.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.activityaction.ActivityActionCallback;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.mine.callback.ActivityCallback;

/**
 * The campaign popup: tapping the campaign closes the popup and hands the campaign to the handler,
 * which acts on its link type; the close button only closes it.
 */
public class ActivityDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final ActivityInfo info;
    private final ActivityCallback callback;
    private ActivityActionCallback handler;

    public ActivityDialog(Activity activity, ActivityInfo info, ActivityCallback callback) {
        super(activity);
        this.activity = activity;
        this.info = info;
        this.callback = callback;
        // This must run before setContentView; Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activity);
        findViewById(R.id.activity_image).setOnClickListener(this);
        findViewById(R.id.activity_close).setOnClickListener(this);
    }

    /**
     * Returns the dialog so that the handler can be set in the same expression that creates and
     * shows it.
     */
    public ActivityDialog setHandler(ActivityActionCallback handler) {
        this.handler = handler;
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Without a handler, a tap on the image only closes the popup.
        if (v.getId() == R.id.activity_image && handler != null) {
            handler.handleClick(activity, info, callback);
        }
    }
}
