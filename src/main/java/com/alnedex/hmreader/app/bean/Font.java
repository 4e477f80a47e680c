package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.config.ApiUrls;

/**
 * A reader font of the font list; an empty id is the built-in font.
 */
public class Font {

    /**
     * An empty id is the built-in font, which has nothing to download.
     */
    private String id;
    private String name;
    private String iconUrl;
    private String downloadUrl;

    public String absoluteIconUrl() {
        return ApiUrls.toAbsoluteUrl(iconUrl);
    }

    /**
     * Download from this rather than from the raw field as stored.
     */
    public String absoluteDownloadUrl() {
        return ApiUrls.toAbsoluteUrl(downloadUrl);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
