package com.alnedex.hmreader.app.bean;

/**
 * The server's reply to a location upload; the app reads nothing from it.
 */
public class LocationInfo {
}
