package com.alnedex.hmreader.app.book.parser;

import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.TextChapter;

import org.json.JSONObject;

/**
 * A chapter of text: its HTML in "content", with the price fields and, for a chapter that must be
 * bought first, a non-blank "orderUrl".
 */
public class ChapterParser extends AbstractParser {

    @Override
    public Object parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        TextChapter chapter = new TextChapter(json.optString("content"));
        String name = json.optString("name");
        // A blank name keeps whatever the TextChapter constructor set.
        if (!StringUtils.isBlank(name)) {
            chapter.setName(name);
        }
        // optString gives an empty string for a missing key, so these fields are never set to
        // null.
        chapter.setPrice(json.optString("price"));
        chapter.setPromotionPrice(json.optString("promotionPrice"));
        chapter.setChargeMode(json.optString("chargeMode"));
        chapter.setOrderUrl(json.optString("orderUrl"));
        return chapter;
    }
}
