/*
 * Holds the text-to-speech playback settings with built-in defaults, loads them from preferences,
 * saves them asynchronously, and builds the resource path for the local engine. load reads the
 * engine type, anchor, avatar, effect, speed, volume and voice id, falls back to the default
 * voice's name when no anchor is stored, and reduces the engine type to "local" or "cloud". save
 * and load use the same seven keys, while pitch, quality, sample rate, timeout, voiceName, playing
 * and localResourcePath are not stored. applyBookVoice overrides the anchor, voice id and avatar
 * from a chosen voice configuration.
 */
package com.alnedex.hmreader.app.player;

import android.util.Log;

import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

public class TtsPlayerParams {

    /**
     * After load this is only ever "local" or "cloud".
     */
    public String engineType = "cloud";
    /**
     * Names the voice; for the local engine it also picks the resource file through
     * buildResourcePath.
     */
    public String anchorIdentifier;
    public String voiceName = null;
    // 主播ID
    public String voiceId;
    // 本地资源路径
    public String localResourcePath;
    // 特效,滤镜ID
    public int effect = -1;
    // 语速
    public int speed = 55;

    /**
     * Not stored, so every loaded instance starts at this default.
     */
    public String pitch = "50";
    // 音量
    public int volume = 50;
    // 主播头像
    public String anchorAvatar;

    public String quality = "3";
    // 采样率
    public String sampleRate = "8000";
    // 等待超时
    public String timeout = "10000";
    //是否播放中
    public boolean playing = false;

    public static TtsPlayerParams load(AnchorItems.VoiceConfig defaultVoice) {
        TtsPlayerParams params = new TtsPlayerParams();
        params.engineType = PreferenceUtils.getInstance().getString("engine_type", "cloud");
        params.anchorIdentifier = PreferenceUtils.getInstance().getString("anchor_identifier");
        params.anchorAvatar = PreferenceUtils.getInstance().getString("anchor_avatar");
        // A missing default voice is only logged; loading goes on, and the anchor may then stay
        // blank.
        if (defaultVoice == null) {
            Log.w("TTSPlayerParams", "找不到默认的主播");
        }
        // The default voice is used only when nothing is stored and a default exists; a stored
        // anchor always wins.
        if (StringUtils.isBlank(params.anchorIdentifier) && defaultVoice != null) {
            params.anchorIdentifier = defaultVoice.voice.voiceName;
        }
        // Any stored value other than "local", including a missing one, becomes "cloud". Only the
        // local engine gets a resource path.
        if ("local".equals(params.engineType)) {
            params.engineType = "local";
            params.localResourcePath = buildResourcePath(params.anchorIdentifier);
        } else {
            params.engineType = "cloud";
        }
        params.effect = PreferenceUtils.getInstance().getInt("effect", -1);
        // When a key is absent, the field defaults of 55 for speed and 50 for volume are passed
        // through as the fallback.
        params.speed = PreferenceUtils.getInstance().getInt("speed", params.speed);
        params.volume = PreferenceUtils.getInstance().getInt("volume", params.volume);
        params.voiceId = PreferenceUtils.getInstance().getString("voice.id", null);
        return params;
    }

    /**
     * A null argument writes nothing. The writes are queued asynchronously, one key at a time.
     */
    public static void save(TtsPlayerParams params) {
        if (params != null) {
            PreferenceUtils.getInstance().putStringAsync("engine_type", params.engineType);
            PreferenceUtils.getInstance().putStringAsync("anchor_identifier", params.anchorIdentifier);
            PreferenceUtils.getInstance().putStringAsync("voice.id", params.voiceId);
            PreferenceUtils.getInstance().putStringAsync("anchor_avatar", params.anchorAvatar);
            PreferenceUtils.getInstance().putIntAsync("effect", params.effect);
            PreferenceUtils.getInstance().putIntAsync("speed", params.speed);
            PreferenceUtils.getInstance().putIntAsync("volume", params.volume);
        }
    }

    /**
     * Writes only the speed key and leaves the other stored settings as they are.
     */
    public static void saveSpeed(int speed) {
        PreferenceUtils.getInstance().putIntAsync("speed", speed);
    }

    /**
     * Returns "common;anchor", two resource paths joined by a semicolon. The common part comes
     * from the asset "tts/common.jet". An anchor path starting with "tts/" is resolved as an
     * asset, and any other value, null included, is resolved as a file system path.
     */
    public static String buildResourcePath(String anchorIdentifier) {
        StringBuilder sb = new StringBuilder();
        // 基础资源
        String commonPath = ResourceUtil.generateResourcePath(HMApp.getApp(), ResourceUtil.RESOURCE_TYPE.assets,
                String.format("tts/%s.jet", "common"));
        sb.append(commonPath).append(";");

        // 主播资源
        String anchorPath = ChapterFileStore.getInstance().getAnchorResourcePath(anchorIdentifier);
        if (anchorPath != null && anchorPath.startsWith("tts/")) {
            anchorPath = ResourceUtil.generateResourcePath(HMApp.getApp(), ResourceUtil.RESOURCE_TYPE.assets, anchorPath);
        } else {
            anchorPath = ResourceUtil.generateResourcePath(HMApp.getApp(), ResourceUtil.RESOURCE_TYPE.path, anchorPath);
        }
        sb.append(anchorPath);
        return sb.toString();
    }

    /**
     * Applied only when the voice and its name are present; the three identity fields change,
     * while engineType and localResourcePath keep their current values.
     */
    public void applyBookVoice(AnchorItems.VoiceConfig voice) {
        if (voice != null && voice.voice.voiceName != null) {
            anchorIdentifier = voice.voice.voiceName;
            voiceId = voice.voice.voiceId;
            anchorAvatar = voice.anchor.absoluteIconUrl();
        }
    }

}
