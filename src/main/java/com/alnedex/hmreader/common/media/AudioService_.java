package com.alnedex.hmreader.common.media;

/**
 * The subclass AndroidAnnotations generates for the AudioService @EService: the class the manifest
 * declares and that the start and stop intents name.
 */
public final class AudioService_ extends AudioService {
}
