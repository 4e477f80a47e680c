package com.alnedex.hmreader.app.book.parser;

import com.google.gson.Gson;
import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.ErrorType;

import org.json.JSONObject;

/**
 * One error type a user can report: id and name.
 */
public class ErrorTypeParser extends AbstractParser {

    @Override
    public Object parse(JSONObject json) {
        // Gson fills ErrorType by field name; a null object gives null.
        return json == null ? null : new Gson().fromJson(json.toString(), ErrorType.class);
    }
}
