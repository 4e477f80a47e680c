package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * The price of buying chargeChapters chapters from a start chapter; passed as "multi.chapter".
 */
public class ChaptersChargeInfo implements Serializable {

    public String bookId;
    //需付费章节数
    public int chargeChapters;
    //可下载章节数
    public int downChapters;
    /**
     * The mode and both prices are kept as text as received and are not parsed here.
     */
    public String chargeMode;
    public String totalPrice;
    public String totalPromotionPrice;
}
