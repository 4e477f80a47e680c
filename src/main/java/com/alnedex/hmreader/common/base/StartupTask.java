package com.alnedex.hmreader.common.base;

import android.os.AsyncTask;

import com.alnedex.hmreader.app.core.AppContext;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * Start-up work off the main thread: restores the session (the stored user and the voices kept
 * in the database) and asks for the ad configuration.
 */
class StartupTask extends AsyncTask<Void, Void, Void> {
    final HMApp app;

    StartupTask(HMApp app) {
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Both calls run in doInBackground, so the restore and the request stay off the main
        // thread.
        UserSession.restore(app);
        AppContext.requestConfig(app, null);
        // There is no result, so nothing is handed to onPostExecute.
        return null;
    }
}
