package com.alnedex.hmreader.common.parser;

import com.google.gson.Gson;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;

/**
 * Reads a legacy book info file (a book's JSON, its fields named as Book's).
 */
public class BookInfoParser {

    /**
     * The book in json, or when json is null in the file at path; null when there is none or it
     * does not parse.
     */
    public static Book parse(String json, String path) {
        // Any failure, in reading the file or in the JSON, is logged and becomes null, so callers
        // need only check for null.
        try {
            if (json == null) {
                json = FileUtils.readDataFromFile(path);
            }
            // Blank content, such as an empty file, gives null without calling Gson.
            return StringUtils.isBlank(json) ? null : new Gson().fromJson(json, Book.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
