package com.alnedex.hmreader.app.bean;

/**
 * A newer app version: what it brings and where to download it.
 */
public class UpdateMsg {

    private String description;
    /**
     * Where the newer version is fetched from; description lists what it brings.
     */
    private String downloadUrl;

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
