package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek speech SDK's synthesizer callbacks. {@link SpeechSynthesizer} calls them on the main
 * thread; positions are offsets in the text handed to {@code startSpeaking}, percentages run from 0 to 100.
 */
public interface SynthesizerListener {

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakBegin();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onSpeakPaused();

    void onSpeakResumed();

    /** @param error null when the whole text was spoken */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
