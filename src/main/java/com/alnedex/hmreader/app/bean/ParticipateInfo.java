package com.alnedex.hmreader.app.bean;

/**
 * The reward of taking part in a campaign.
 */
public class ParticipateInfo {

    /**
     * The number of book tokens granted for taking part.
     */
    private int bookToken;

    public int getBookToken() {
        return bookToken;
    }
}
