package com.alnedex.hmreader.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.playback.SleepTimerManager;

/**
 * The listening settings opened from the player's timer button: the sleep timer, off, at the end
 * of the chapter, or after 20, 40 or 90 minutes.
 */
public class SettingsDialog implements DialogInterface.OnClickListener {

    private final Context context;

    public SettingsDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Cancel closes the dialog and leaves the timer as it is. Picking an option takes effect
        // at once in onClick.
        new AlertDialog.Builder(context)
                .setTitle(R.string.sleep_timer_title)
                .setSingleChoiceItems(R.array.sleep_timer_options, currentChoice(), this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The option that matches the running timer, in the order of the options array. */
    private int currentChoice() {
        // The checks run in this order, so if more than one reports true, the earlier one wins.
        // With no timer running the result is 0, which is "off".
        SleepTimerManager timer = SleepTimerManager.getInstance();
        if (timer.isEndOfChapter()) {
            return 1;
        } else if (timer.isShortTimer()) {
            return 2;
        } else if (timer.isMediumTimer()) {
            return 3;
        } else if (timer.isLongTimer()) {
            return 4;
        }
        return 0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SleepTimerManager timer = SleepTimerManager.getInstance();
        // The values of which follow the order of R.array.sleep_timer_options, the same values
        // currentChoice returns. Any other value, 0 included, clears the timer.
        switch (which) {
            case 1:
                timer.setEndOfChapter();
                break;
            case 2:
                timer.setShortTimer();
                break;
            case 3:
                timer.setMediumTimer();
                break;
            case 4:
                timer.setLongTimer();
                break;
            default:
                timer.clearTimer();
                break;
        }
        // A single-choice list does not close by itself when an item is picked.
        dialog.dismiss();
    }
}
