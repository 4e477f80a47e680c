/*
 * Public-field, @Keep data holder for one voice option of a VirtualAnchor, with helpers that
 * interpret audioMode (1 online, 2 offline synthesis) and effect, and resolve offlineUrl to an
 * absolute URL.
 */
package com.alnedex.hmreader.app.book.model;

import android.support.annotation.Keep;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.config.ApiUrls;

@Keep
public class VirtualAnchorIdentifierInfo {

    //识别ID
    public long identiferId;
    //语音ID
    public String voiceId;
    //语音名称
    public String voiceName;
    //离线地址
    public String offlineUrl;
    //模式，1：在线合成，2：离线合成
    public int audioMode;
    //包大小
    public String packetSize;
    //是否是默认的
    public boolean isDefault;
    //1：新音效，0：老音效
    public int effect;

    public static final int TTS_ONLINE = 1;
    public static final int TTS_OFFLINE = 2;


    public boolean isOffline() {
        return TTS_OFFLINE == audioMode;
    }

    /**
     * A blank offlineUrl yields null instead of a resolved URL.
     */
    public String absoluteOffLineUrl() {
        return StringUtils.isBlank(offlineUrl)?null:ApiUrls.toAbsoluteUrl(offlineUrl);
    }

    /**
     * True only for audioMode 1 or 2; any other value, e.g. 0, is unsupported.
     */
    public boolean support() {
        return NumberUtils.isIn(audioMode,TTS_ONLINE,TTS_OFFLINE);
    }

    /**
     * Same test as isOffline.
     */
    public boolean isLocal() {
        return audioMode == TTS_OFFLINE;
    }

    public boolean isNewEffect() {
        return effect == 1;
    }


}
