package com.alnedex.hmreader.app.player;

/**
 * Shared by AudioPlayer and TtsPlayer. Each callback carries the playerId given to the player's
 * constructor.
 */
public interface PlayerListener {

    void onStateChanged(int playerId, int oldState, int newState);

    /**
     * 发生错误
     *
     * @param errorType 异常类型
     * @param throwable 异常信息
     */
    void onError(int playerId, int errorType, Throwable throwable);

    /**
     * 回调音乐播放进度
     *
     * @param sum      音乐总时长
     * @param progress 当前进度
     */
    void onProgress(int playerId, int sum, int progress);

    /**
     * @param type     类型
     * @param progress 进度
     */
    void onBuffering(int playerId, int type, int progress);

    /**
     * @param start 起始处
     * @param end   结束处
     */
    void onSentenceHighlight(int playerId, int start, int end);
}
