package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.config.ApiUrls;

/**
 * A campaign shown on the shelf. linkType: 1 participate, 2 web page, 3 share, 4 book detail
 * (link is the book id), 5 account binding.
 */
public class ActivityInfo {

    private String code;
    private int linkType;
    private String link;

    public String absoluteLinkUrl() {
        // Useful only for link types that hold a URL; for type 4 link is a book id.
        return ApiUrls.toAbsoluteUrl(link);
    }

    public String getCode() {
        return code;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getLink() {
        return link;
    }
}
