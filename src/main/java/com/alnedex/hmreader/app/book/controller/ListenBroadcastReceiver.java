/*
 * Passes listen book broadcasts to the presenter, choosing the handling by the intent action
 * string. Sentence changes and buffering or failure states go to the audio view, and timer updates
 * refresh its timer icon. A start from the catalog leaves TTS mode, closes the menu, plays the
 * chosen audio chapter and loads the matching text chapter. Unmatched actions are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnedex.hmreader.app.bean.Chapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

class ListenBroadcastReceiver extends BroadcastReceiver {
    private final BookReadActivity presenter;

    ListenBroadcastReceiver(BookReadActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE": {
                int[] sentence = intent.getIntArrayExtra("sentence");
                // A missing extra defaults to true, so false is passed as highlightSentence's
                // second argument.
                boolean isFirstSentence = intent.getBooleanExtra("isFirstSentence", true);
                presenter.audioView.highlightSentence(sentence, !isFirstSentence);
                presenter.audioView.updateSentenceView();
                break;
            }
            case "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME":
                presenter.audioView.hideLoading();
                break;
            case "com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES":
                presenter.audioView.hideLoading();
                presenter.audioView.showPlayState();
                // After repeated failures, the loading indicator gives way to the play state and
                // the view's failure flag is set.
                presenter.audioView.setFailedAfterRetryManyTimes(true);
                break;
            case "com.iflytek.ggread.action.PLAY_MEDIA_TIMER": {
                // Both extras default to 0 when absent.
                int type = intent.getIntExtra("type", 0);
                int playTime = intent.getIntExtra("playTime", 0);
                presenter.audioView.updateTimerIcon(type, playTime);
                break;
            }
            case "com.iflytek.ggread.action.LISTEN_AUDIO_CATALOG_NOT_READY": {
                String audioChapterId = intent.getStringExtra("audioChapterId");
                break;
            }
            case "com.iflytek.ggread.ACTION_LISTEN_BOOK_START_FROM_CATALOG": {
                // Leaves TTS mode and records the catalog as the source before the menu is closed
                // and the play state is reset.
                presenter.ttsMode = false;
                presenter.fromSource = "from_book_text_catalog";
                presenter.toggleMenu(false, false);
                presenter.updatePlayState(false);
                Chapter chapter = (Chapter) intent.getParcelableExtra("audioChapter");
                // The chapter may carry audio, text or both; each part that is present is handled
                // on its own.
                if (chapter.getAudioChapter() != null) {
                    presenter.playAudioChapter(chapter.getAudioChapter());
                }
                if (chapter.getTextChapter() != null) {
                    presenter.isListenMode = true;
                    Log.d("yyy", "BookChapterPresenter.load6");
                    TextChapterInfo textChapter = chapter.getTextChapter();
                    // The chapter index is looked up from the book id, the Vt9 flag and the text
                    // chapter id. It is then passed to loadChapter with an empty string, and the
                    // presenter receives the result.
                    int chapterIndex = presenter.getChapterOrder(presenter.book.getBookId(), presenter.book.isVt9Book(), textChapter.getChapterId());
                    presenter.chapterPresenter.loadChapter(textChapter.getBookId(), presenter.book.getContentId(), textChapter.getChapterId(), presenter.book.isVt9Book(), "", chapterIndex, presenter);
                }
                break;
            }
            case "com.iflytek.ggread.ACTION_UI_AUDIO_TO_TTS_NEXT_CHAPTER": {
                presenter.showAudioToTtsDialog();
                break;
            }
        }
    }
}
