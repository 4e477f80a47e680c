package com.alnedex.hmreader.app.service;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.article.view.ArticleCallback;

/**
 * Reads an article aloud (mode 3) once its text has arrived and the voice config is known. Results
 * of a load that a later playback replaced are dropped.
 */
class ArticleLoadCallback implements ArticleCallback, Runnable {

    final PlayerService service;

    final int oldSessionId;

    ArticleLoadCallback(PlayerService service, int oldSessionId) {
        this.service = service;
        this.oldSessionId = oldSessionId;
    }

    @Override
    public void onArticleLoading() {
        Logging.d("devuser2", "load article start");
    }

    @Override
    public void onArticleLoaded(String text) {
        // A newer playback changes service.sessionId. Text for an older one is dropped so it can't
        // overwrite the current chapter text.
        if (oldSessionId != service.sessionId) {
            return;
        }
        service.chapterText = text;
        // run() is the success path of ensureLoaded. When no voice config can be loaded, the
        // failure runnable reports an error instead.
        service.ensureLoaded(this, new CreateTtsPlayerFailedRunnable(service));
    }

    /** Runs when the voice config is known, so the player is made at once. */
    @Override
    public void run() {
        // restartPlayer comes first, so the voice and the text go to the player it leaves in
        // service.ttsPlayer.
        service.restartPlayer(3);
        service.ttsPlayer.applyVoice(service.voiceConfig);
        service.ttsPlayer.speak(service.chapterText);
    }

    @Override
    public void onArticleLoadFailed(IflyException e) {
        // Only a failure of the current session is reported, as a mode 3 error.
        if (oldSessionId == service.sessionId) {
            service.onError(3, 1, e);
        }
    }

    @Override
    public void onArticleLoadFinished() {
        Logging.d("devuser2", "load article end");
    }
}
