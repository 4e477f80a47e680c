/*
 * Keeps push messages as one JSON list in the preferences. save reads the list through load, drops
 * any entry that has the new message's id, puts the message first, trims the tail to MAX_MESSAGES
 * and writes the list back.
 */
package com.alnedex.hmreader.app.mine.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.PushMessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's push messages, newest first, kept in the preferences (at most MAX_MESSAGES).
 */
public class UserMessageModel {

    static final String KEY_MESSAGES = "user_push_messages";
    static final int MAX_MESSAGES = 100;

    private List<PushMessageInfo> load() {
        String json = PreferenceUtils.getInstance().getString(KEY_MESSAGES);
        List<PushMessageInfo> messages = StringUtils.isBlank(json) ? null
                : new Gson().<List<PushMessageInfo>>fromJson(json, new TypeToken<List<PushMessageInfo>>() {
                }.getType());
        // A missing or blank entry, or JSON that parses to null, gives an empty list, so save
        // never works on null.
        return messages == null ? new ArrayList<PushMessageInfo>() : messages;
    }

    /**
     * A message with the id of a kept one replaces it.
     */
    public synchronized void save(PushMessageInfo message) {
        // Being synchronized keeps this read, change and write whole only among calls on the same
        // instance.
        List<PushMessageInfo> messages = load();
        // The loop walks backward so that removing an index does not skip the next entry; a null
        // or empty id matches nothing, so such a message is never replaced.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (!StringUtils.isEmpty(message.getMsgId()) && message.getMsgId().equals(messages.get(i).getMsgId())) {
                messages.remove(i);
            }
        }
        messages.add(0, message);
        // The oldest entries are dropped from the end: with 100 kept and a new id, the list
        // reaches 101 and the last entry is removed.
        while (messages.size() > MAX_MESSAGES) {
            messages.remove(messages.size() - 1);
        }
        PreferenceUtils.getInstance().putString(KEY_MESSAGES, new Gson().toJson(messages));
    }
}
