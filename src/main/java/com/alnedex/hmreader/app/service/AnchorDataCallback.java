/*
 * Receives the result of fetching virtual anchor data for one playback session and turns it into a
 * chosen voice. On success it starts an AnchorLoader backed by the shared AnchorDownloader, and
 * PlayerAnchorCallback reports the outcome through this object's fields. The session id is
 * captured when this object is created. onSuccess or onFailure runs only while it still matches
 * the service's current session, so results from a superseded request are dropped.
 */
package com.alnedex.hmreader.app.service;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.book.model.VirtualAnchorModel;

class AnchorDataCallback implements VirtualAnchorModel.VirtualAnchorCallback {


    /**
     * Session id at creation time, compared with service.sessionId to detect stale results.
     */
    final PlayerService service;

    final int sessionId;

    final Runnable onSuccess;

    final Runnable onFailure;

    AnchorDataCallback(PlayerService service, int sessionId, Runnable onSuccess, Runnable onFailure) {
        this.service = service;
        this.sessionId = sessionId;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onAnchorDataLoaded(VirtualAnchorData voiceData) {
        AnchorLoader anchor = new AnchorLoader();
        anchor.setStrategy(AnchorDownloader.getInstance());
        anchor.loadAnchor(voiceData, new PlayerAnchorCallback(this));
    }

    @Override
    public void onAnchorDataError(IflyException e) {
        Log.d("devuser1", e == null ? "" : e.toString());
        // A null onFailure or a newer session makes the error a log-only event.
        if (sessionId == service.sessionId && onFailure != null) {
            onFailure.run();
        }
    }

}
