package com.alnedex.hmreader.app.bean;

/**
 * The partner app that offers free data: its package and whether it is offered for text and audio
 * downloads (1 = on).
 */
public class FlowMsg {

    private String flowAppPackageName;
    /**
     * Only 1 offers the partner app for that kind of download (text or audio); any other value
     * does not.
     */
    private int downloadWordIsOpen;
    private int downloadAudioIsOpen;

    public String getFlowAppPackageName() {
        return flowAppPackageName;
    }

    public int getDownloadWordIsOpen() {
        return downloadWordIsOpen;
    }

    public int getDownloadAudioIsOpen() {
        return downloadAudioIsOpen;
    }
}
