package com.alnedex.hmreader.app.bean;

/**
 * Whether the user can sign in today: signStatus 1 shows the sign-in banner.
 */
public class CheckSignInfo {

    /**
     * Compared with 1 to decide whether the sign-in banner shows.
     */
    private int signStatus;
    private String description;

    public int getSignStatus() {
        return signStatus;
    }

    public String getDescription() {
        return description;
    }
}
