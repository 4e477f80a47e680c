/*
 * Builds one of two dialogs: a notice that the chapter is already on the device, or a confirmation
 * that shows its size. Only the confirmation's download button calls back into onClick. The book
 * and chapter travel as fragment arguments, so they survive the fragment being recreated. onClick
 * reads them back to build the target file and start a DownloadTaskManager task.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

import java.io.File;

/**
 * Offers to download the audio chapter being played, so it plays from the device afterwards; the
 * download runs in the download manager into the chapter's audio path.
 */
public class AudioDownloadDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static AudioDownloadDialog newInstance(Book book, AudioChapter chapter) {
        AudioDownloadDialog dialog = new AudioDownloadDialog();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateDialog and onClick.
        args.putParcelable("book", book);
        args.putParcelable("audioChapter", chapter);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AudioChapter chapter = getArguments().getParcelable("audioChapter");
        boolean downloaded = ChapterFileStore.getInstance().isChapterDownloaded(chapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(chapter.getName());
        // A chapter that is already downloaded gets only an OK button with no listener, so no
        // download can start from this dialog.
        if (downloaded) {
            return builder.setMessage(R.string.audio_downloaded).setPositiveButton(android.R.string.ok, null).create();
        }
        // The chapter size fills the placeholder in audio_download_confirm.
        return builder.setMessage(getString(R.string.audio_download_confirm, chapter.getSize()))
                .setPositiveButton(R.string.audio_download, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Book book = getArguments().getParcelable("book");
        AudioChapter chapter = getArguments().getParcelable("audioChapter");
        // The store's audio path for this book and chapter is split into its directory and file
        // name for the download task.
        File file = new File(ChapterFileStore.getInstance().getChapterAudioPath(book.getBookId(), chapter.getChapterId()));
        DownloadTaskManager manager = DownloadTaskManager.getInstance(getActivity());
        // A task already downloading the same URL is left alone, so a second tap does not start a
        // duplicate download.
        if (manager.getDownloadingTask(chapter.absoluteAudioUrl()) == null) {
            manager.startDownload(new DownloadTask(chapter.absoluteAudioUrl(), file.getParent(), file.getName(),
                    chapter.getName(), book.absoluteCoverUrl()));
        }
    }
}
