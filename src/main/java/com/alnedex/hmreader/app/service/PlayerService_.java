package com.alnedex.hmreader.app.service;

/**
 * The subclass AndroidAnnotations generates for the PlayerService @EService: the class the
 * manifest declares and that HMApp starts and binds.
 */
public final class PlayerService_ extends PlayerService {
}
