package com.alnedex.hmreader.app.book.parser;

import com.google.gson.Gson;
import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import org.json.JSONObject;

/**
 * One entry of a book's text catalog: chapterId, name, feeType ("0" free, "1" unpaid, "2" paid)
 * and words. The caller links the entries and numbers them.
 */
public class ChapterCatalogParser extends AbstractParser {

    @Override
    public Object parse(JSONObject json) {
        // Gson fills TextChapterInfo by field name; a null object gives null.
        return json == null ? null : new Gson().fromJson(json.toString(), TextChapterInfo.class);
    }
}
