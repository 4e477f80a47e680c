/*
 * Builds a BookDetailInfo with Gson from the two sub-objects. A null JSON gives null, and a
 * missing part becomes a null field rather than an error.
 */
package com.alnedex.hmreader.common.parser;

import com.google.gson.Gson;
import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.bean.CopyRightInfo;

import org.json.JSONObject;

/**
 * A book's detail: the book under "book" and its copyright note under "copyRightInfo".
 */
public class BookDetailParser extends AbstractParser {

    @Override
    public Object parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        JSONObject copyRight = json.optJSONObject("copyRightInfo");
        // A missing book object gives the string "null", which Gson reads as a null Book.
        return new BookDetailInfo(gson.fromJson(String.valueOf(json.optJSONObject("book")), Book.class),
                copyRight == null ? null : gson.fromJson(copyRight.toString(), CopyRightInfo.class));
    }
}
