package com.alnedex.hmreader.common.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alnedex.hmreader.app.service.PlayerService;

/**
 * Hands the bound PlayerService to the application, and clears it when the service goes away.
 */
class PlayerServiceConnection implements ServiceConnection {
    final HMApp app;

    PlayerServiceConnection(HMApp app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of another kind (or none, as a test host may hand over) leaves no service.
        app.playerService = service instanceof PlayerService.PlayerBinder
                ? ((PlayerService.PlayerBinder) service).getService() : null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the service's process goes away; playerService may therefore be null at any
        // time after binding.
        app.playerService = null;
    }
}
