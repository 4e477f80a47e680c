/*
 * Broadcast receiver that reloads the fragment's books on every broadcast it receives. Which
 * actions arrive depends on the filter it is registered with.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshShelfReceiver extends BroadcastReceiver {
    final BookShelfFragment fragment;
    RefreshShelfReceiver(BookShelfFragment fragment){this.fragment=fragment;}
    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.reloadBooks();
    }
};
