/*
 * Forwards each checked-state change to readMenu.onAutoBrightnessChanged, casting the button to
 * CheckBox, so it must only be attached to a CheckBox.
 */
package com.alnedex.hmreader.common.widget;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class AutoBrightnessListener implements CompoundButton.OnCheckedChangeListener {

    final ReadMenuView_ readMenu;

    AutoBrightnessListener(ReadMenuView_ readMenu) {
        this.readMenu = readMenu;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        readMenu.onAutoBrightnessChanged((CheckBox) buttonView);
    }

}
