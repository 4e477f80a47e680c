/*
 * A click listener that passes a click to onDebouncedClick only when more than 500 ms have gone by
 * since the last accepted click.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentClickTime = Calendar.getInstance().getTimeInMillis();
        // The check is strictly greater, so a click exactly 500 ms later is dropped. Dropped
        // clicks do not move lastClickTime.
        if (currentClickTime - lastClickTime > 500) {
            lastClickTime = currentClickTime;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
