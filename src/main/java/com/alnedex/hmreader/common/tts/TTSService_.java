package com.alnedex.hmreader.common.tts;

/**
 * The subclass AndroidAnnotations generates for the TTSService @EService: the class the manifest
 * declares and that the start and stop intents name.
 */
public final class TTSService_ extends TTSService {
}
