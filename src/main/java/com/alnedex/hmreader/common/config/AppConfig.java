package com.alnedex.hmreader.common.config;

/**
 * Process-wide playback flags.
 */
public class AppConfig {

    /** Set while one of the playback services is playing. */
    public static volatile boolean isPlaying;
    /** When set, the reader starts listening as soon as a book opens. */
    public static volatile boolean autoPlay;
    /** Set when the reader screen has been destroyed. */
    public static volatile boolean readerDestroyed;
}
