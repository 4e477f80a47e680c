package com.alnedex.hmreader.common.parser;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookUpdateInfoWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The shelf's books as the server has them (bookId, latest chapters, updateStatus), from "books".
 */
public class BookUpdateInfoParser extends AbstractParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // A null json, or one without "books", hands null to parseList. The wrapper is built from
        // whatever list comes back.
        List<Book> books = new BookListParser().parseList(json == null ? null : json.optJSONArray("books"));
        return new BookUpdateInfoWrapper(books);
    }
}
