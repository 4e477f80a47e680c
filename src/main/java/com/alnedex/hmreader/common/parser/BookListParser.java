package com.alnedex.hmreader.common.parser;

import com.google.gson.Gson;
import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.Book;

import org.json.JSONObject;

/**
 * A book of a list, its fields named as Book's.
 */
public class BookListParser extends AbstractParser {

    @Override
    public Object parse(JSONObject json) {
        // Also used for each element of "books" by BookUpdateInfoParser, and inherited by
        // SyncBookParser.
        return json == null ? null : new Gson().fromJson(json.toString(), Book.class);
    }
}
