/*
 * Links a brightness SeekBar to readMenu: every progress change is forwarded together with
 * fromUser, and lifting the finger calls saveBrightness.
 */
package com.alnedex.hmreader.common.widget;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

    final ReadMenuView_ readMenu;

    BrightnessSeekListener(ReadMenuView_ readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        readMenu.onBrightnessChanged(seekBar, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saving only on release stores one value per drag rather than one per progress step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        readMenu.saveBrightness();
    }

}
