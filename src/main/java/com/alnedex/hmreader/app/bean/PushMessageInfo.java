/*
 * Plain mutable holder for one push message in the user's list. Every field is a string with a
 * matching getter and setter, stays null until set, and is never checked or derived here.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A push message kept in the user's message list.
 */
public class PushMessageInfo {

    private String msgId;
    private String msgTitle;
    private String msgContent;
    private String msgCover;
    private String msgTime;
    /**
     * Kept as raw text; this class does not interpret the message type.
     */
    private String msgType;
    /**
     * Spelled msghtml with a lowercase h in the field, getter and setter alike; renaming one of
     * them breaks the match with the others.
     */
    private String msghtml;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgCover() {
        return msgCover;
    }

    public void setMsgCover(String msgCover) {
        this.msgCover = msgCover;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsghtml() {
        return msghtml;
    }

    public void setMsghtml(String msghtml) {
        this.msghtml = msghtml;
    }
}
