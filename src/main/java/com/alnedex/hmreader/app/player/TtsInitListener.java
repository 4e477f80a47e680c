/*
 * Receives the synthesizer's init result for TtsPlayer and only logs non-zero codes; neither
 * outcome changes anything in the player.
 */
package com.alnedex.hmreader.app.player;

import com.iflytek.cloud.InitListener;
import com.iflytek.lab.util.Logging;

class TtsInitListener implements InitListener {

    final TtsPlayer player;

    TtsInitListener(TtsPlayer player) {
        this.player = player;
    }

    @Override
    public void onInit(int code) {
        if (code != 0) {
            Logging.e("TTSPlayer", "初始化失败,错误码：" + "MscSpeechLog " + code);
        }
    }
}
