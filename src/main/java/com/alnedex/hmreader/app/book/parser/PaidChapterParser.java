package com.alnedex.hmreader.app.book.parser;

import com.alnedex.hmreader.app.bean.TextChapter;

import org.json.JSONObject;

/**
 * A VT9 chapter: as {@link ChapterParser}, plus its contentId and the order code the server gives
 * with it; a blank orderUrl means the chapter is paid for.
 */
public class PaidChapterParser extends ChapterParser {

    @Override
    public Object parse(JSONObject json) {
        // super.parse can give null; the two extra fields are then skipped and null is returned as
        // is.
        TextChapter chapter = (TextChapter) super.parse(json);
        if (chapter != null) {
            // optString gives an empty string, not null, when the key is missing.
            chapter.setContentId(json.optString("contentId"));
            chapter.setCode(json.optString("code"));
        }
        return chapter;
    }
}
