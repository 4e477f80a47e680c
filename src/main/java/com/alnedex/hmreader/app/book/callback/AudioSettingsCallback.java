/*
 * Combines show, hide, refresh and error notices with getters through which the implementer
 * supplies book and voice details such as id, name, author, cover and source tag.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;

public interface AudioSettingsCallback {

    void onShow();

    void onHide();

    void onError(IflyException exception);

    String getBookId();

    String getBookName();

    String getAuthor();

    String getCoverUrl();

    String getVoiceId();

    String getVoiceName();

    String getDescription();

    String getSourceTag();

    void onRefresh();
}
