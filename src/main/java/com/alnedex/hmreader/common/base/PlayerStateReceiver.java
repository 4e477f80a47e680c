/*
 * Local broadcast receiver owned by BaseFragment. It refreshes the fragment's player animation
 * whenever a play-state or state-changed action arrives and ignores all other actions.
 */
package com.alnedex.hmreader.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerStateReceiver extends BroadcastReceiver {
    final BaseFragment fragment;

    PlayerStateReceiver(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.alnedex.hmread.PLAYER_PLAY_STATE":
            case "action.state.changed":
                fragment.btnPlayFragment();
                break;
        }
    }
}
