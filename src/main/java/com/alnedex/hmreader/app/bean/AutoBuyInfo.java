/*
 * Holds a book's auto-buy setting; the static isAutoBuy reads the switch and also accepts a null
 * info.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A book's auto-buy switch: "1" buys the next paid chapter without asking.
 */
public class AutoBuyInfo {

    private String bookId;
    private String bookName;
    private String switchValue;
    //首次进入购买页时的默认设置
    private boolean first;

    public static boolean isAutoBuy(AutoBuyInfo info) {
        // Only the exact string "1" turns auto-buy on; a null info, a null switch, "0" or " 1" all
        // read as off.
        return info != null && "1".equals(info.switchValue);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(String switchValue) {
        this.switchValue = switchValue;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
