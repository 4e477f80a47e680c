package com.ant.topnotifyview;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the TopNotifyView library: a short notice across the top of an activity. {@code a(activity, text)}
 * prepares it and {@code a()} shows it over the activity's content for {@value #DURATION_MS} ms.
 */
public class TopNotifyView {

    static final long DURATION_MS = 2000;

    private final Activity activity;
    private final CharSequence text;

    private TopNotifyView(Activity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    public static TopNotifyView a(Activity activity, String text) {
        return new TopNotifyView(activity, text);
    }

    public static TopNotifyView a(Activity activity, int textId) {
        return new TopNotifyView(activity, activity.getText(textId));
    }

    /** Shows the notice; nothing happens once the activity is gone or finishing. */
    public void a() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final TextView notice = new TextView(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());
        notice.setPadding(padding, padding, padding, padding);
        notice.setGravity(Gravity.CENTER);
        notice.setTextColor(Color.WHITE);
        notice.setBackgroundColor(0xE0333333);
        notice.setText(text);
        content.addView(notice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        notice.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(notice);
            }
        }, DURATION_MS);
    }
}
