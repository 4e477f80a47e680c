package com.alnedex.hmreader.app.bean;

/**
 * A channel tab of the home screen: a web page with a title.
 */
public class Channel {

    /**
     * name is the tab title; url is the page the tab loads.
     */
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
