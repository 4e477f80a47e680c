/*
 * Dialog click handler that accepts switching a book to text-to-speech. It dismisses ttsDialog,
 * broadcasts a local listen-start intent with the book id and chapter index, and clears
 * audio_to_tts_book_id. It then marks an audio chapter load as in progress and asks the owner's
 * chapterPresenter to load the owner's current chapter.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;

class StartTtsListener implements AlertDialog.OnClickListener {
    final BookReadActivity owner;
    final Book book;
    final int chapterIndex;

    StartTtsListener(BookReadActivity owner, Book book, int chapterIndex) {
        this.owner = owner;
        this.book = book;
        this.chapterIndex = chapterIndex;

    }

    @Override
    public void onClick(View v) {
        ((BookReadActivity) owner).ttsDialog.dismiss();
        Intent intent = new Intent("com.iflytek.ggread.ACTION_TTS_LISTEN_START");
        intent.putExtra("bookId", book.getBookId());
        intent.putExtra("chapterIndex", chapterIndex);
        LocalBroadcastManager.getInstance(owner).sendBroadcast(intent);
        PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
        ((BookReadActivity) owner).isAudioChapterLoading = true;
        Log.d("yyy", "BookChapterPresenter.load5");
        // The broadcast carries the chapterIndex given to the constructor, but the order and the
        // load both use the owner's chapterId.
        int chapterOrder = owner.getChapterOrder(book.getBookId(), book.isVt9Book(), owner.chapterId);
        ((BookReadActivity) owner).chapterPresenter.loadChapter(book.getBookId(), book.getContentId(),
                owner.chapterId, book.isVt9Book(), "", chapterOrder, owner);
    }
}
