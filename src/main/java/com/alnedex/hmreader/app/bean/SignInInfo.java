package com.alnedex.hmreader.app.bean;

/**
 * The reward of a daily sign-in.
 */
public class SignInInfo {

    private int bookToken;
    private String description;

    public int getBookToken() {
        return bookToken;
    }

    public String getDescription() {
        return description;
    }
}
