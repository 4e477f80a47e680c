/*
 * Applies a new speech speed to the TTS player. It takes the parameters from the live player when
 * there is one and otherwise loads the stored parameters for the current voice. Nothing is saved
 * or pushed when the value has not changed.
 */
package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.player.TtsPlayerParams;

class ApplySettingTask implements Runnable {

    final PlayerService service;

    final int settingValue;

    ApplySettingTask(PlayerService service, int settingValue) {
        this.service = service;
        this.settingValue = settingValue;
    }

    @Override
    public void run() {
        // Prefers the live player's parameters so that the saved copy matches what is actually
        // playing.
        TtsPlayerParams ttsParams = service.ttsPlayer == null ? null : service.ttsPlayer.getParams();
        if (ttsParams == null) {
            ttsParams = TtsPlayerParams.load(service.voiceConfig);
        }

        // Example: stored speed 50 and settingValue 50 means no save and no player call. With
        // settingValue 60 the speed is saved and, if a player exists, set on it.
        if (ttsParams.speed != settingValue) {
            ttsParams.speed = settingValue;
            TtsPlayerParams.save(ttsParams);
            if (service.ttsPlayer != null) {
                service.ttsPlayer.setSpeed(settingValue);
            }
        }
    }
}
