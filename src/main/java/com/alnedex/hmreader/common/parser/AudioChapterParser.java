package com.alnedex.hmreader.common.parser;

import com.google.gson.Gson;
import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.AudioChapter;

import org.json.JSONObject;

/**
 * An audio chapter: chapterId, name, duration, size, audioUrl, lrcUrl and the text chapters it
 * covers (startTextChapterId, endTextChapterId).
 */
public class AudioChapterParser extends AbstractParser {

    @Override
    public Object parse(JSONObject json) {
        // A null node gives null. Fields map to AudioChapter by their JSON names.
        return json == null ? null : new Gson().fromJson(json.toString(), AudioChapter.class);
    }
}
