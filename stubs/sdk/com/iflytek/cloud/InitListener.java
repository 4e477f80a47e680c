package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's init callback: told once, on the main thread, whether the synthesizer
 * made by {@link SpeechSynthesizer#createSynthesizer} is ready (code 0) or not.
 */
public interface InitListener {

    void onInit(int code);
}
