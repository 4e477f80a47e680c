/*
 * Decides, when the chapter loader starts a text or audio chapter, whether the player service
 * should resume, start that chapter from the controller's position, or be left alone. Both
 * callbacks follow the same shape. Events from any loader other than the controller's bookLoader
 * are ignored. Nothing is played without a service from HMApp. A chapter that is already playing
 * is acted on only according to the play state, unless autoPlay is set.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

class PlayStartListener implements BookChapterLoader.ChapterListener {

    final BookReadController controller;
    /**
     * Makes both callbacks resume or restart a chapter even when it is already the one the service
     * is playing.
     */
    final boolean autoPlay;
    /**
     * Lets a chapter the service already holds continue with start() rather than being played
     * again from the controller's position.
     */
    final boolean autoResume;
    /**
     * Used only on the audio path: listenTime is recomputed from the lyric timing of the chapter
     * on screen before playing.
     */
    final boolean syncLrc;

    PlayStartListener(BookReadController controller, boolean autoPlay, boolean autoResume, boolean syncLrc) {
        this.controller = controller;
        this.autoPlay = autoPlay;
        this.autoResume = autoResume;
        this.syncLrc = syncLrc;
    }

    @Override
    public void onTextChapterStart(BookChapterLoader loader, TextChapter textChapter) {
        if (loader == controller.bookLoader) {
            Log.d("playdebug", "开始播放TTS");
            PlayerService playerService = HMApp.getPlayerService();
            if (playerService != null) {
                controller.playerView.setTextChapter(textChapter);
                if (autoPlay || !PlayerService.isPlayingChapter(controller.book, textChapter)) {
                    // Resuming requires the service to be on this same chapter id; otherwise
                    // playTextChapter starts the chapter at controller.chapterOffset.
                    if (autoResume && playerService.isPlayingChapterId(controller.book, textChapter.getChapterId())) {
                        playerService.start();
                    } else {
                        controller.playTextChapter(controller.book, controller.chapterInfos, controller.audioChapters, textChapter, controller.chapterOffset);
                    }
                } else {
                    // 状态5时恢复播放，状态4、3时不重复播放
                    int playState = playerService.getPlayState();
                    if (playState == 5) {
                        playerService.start();
                    } else if (!NumberUtils.isIn(playState, 4, 3)) {
                        if (autoResume && playerService.isPlayingChapterId(controller.book, textChapter.getChapterId())) {
                            playerService.start();
                        } else {
                            controller.playTextChapter(controller.book, controller.chapterInfos, controller.audioChapters, textChapter, controller.chapterOffset);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAudioChapterStart(BookChapterLoader loader, AudioChapter audioChapter) {
        if (loader == controller.bookLoader) {
            Log.d("playdebug", "开始播放Audio");
            // The chapter is recorded on the controller and in the player view even when no
            // service is available.
            controller.audioChapter = audioChapter;
            controller.playerView.setAudioChapter(audioChapter);
            PlayerService playerService = HMApp.getPlayerService();
            if (playerService != null) {
                if (syncLrc) {
                    TextChapter textChapter = controller.bookView.getCurrentChapter();
                    AudioLrc audioLrc = controller.playerView.getLrc();
                    long currentMillis = BookReadController.calcLrcTimeMillis(controller.chapterOffset, audioLrc, textChapter, false);
                    // A negative result keeps the earlier listenTime, which playAudioChecked below
                    // then uses as the start position.
                    if (currentMillis >= 0) {
                        controller.listenTime = currentMillis;
                    }
                }
                if (autoPlay || !PlayerService.isPlayingAudioStatic(controller.book, audioChapter)) {
                    if (autoResume && playerService.isPlayingAudio(controller.book, audioChapter)) {
                        playerService.start();
                    } else {
                        controller.playAudioChecked(controller.book, controller.chapterInfos, controller.audioChapters, audioChapter, controller.listenTime);
                    }
                } else {
                    // 状态5时恢复播放，状态4、3时不重复播放
                    int playState = playerService.getPlayState();
                    if (playState == 5) {
                        playerService.start();
                    } else if (!NumberUtils.isIn(playState, 4, 3)) {
                        if (autoResume && playerService.isPlayingAudio(controller.book, audioChapter)) {
                            playerService.start();
                        } else {
                            controller.playAudioChecked(controller.book, controller.chapterInfos, controller.audioChapters, audioChapter, controller.listenTime);
                        }
                    }
                }
            }
        }
    }
}
