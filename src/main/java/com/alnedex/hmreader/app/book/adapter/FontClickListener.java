/*
 * Handles a tap on a font row. When the row's checkbox is visible, the font can be used, so it
 * becomes the adapter's selection, the listener gets its file path, and the list is rebound.
 * Otherwise the listener swaps the download button for the progress ring and starts or resumes the
 * download through the adapter.
 */
package com.alnedex.hmreader.app.book.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.iflytek.lab.widget.RoundProgressBar;
import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

class FontClickListener implements View.OnClickListener {
    final FontAdapter adapter;
    final CheckBox checkBox;
    final int position;
    final Font font;
    final ImageView btnDownload;
    final RoundProgressBar progressBar;

    FontClickListener(FontAdapter adapter, CheckBox checkBox, int position, Font font, ImageView btnDownload, RoundProgressBar progressBar) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.position = position;
        this.font = font;
        this.btnDownload = btnDownload;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View v) {
        if (checkBox.getVisibility() == View.VISIBLE) {
            // Tapping the font that is already selected does nothing.
            if (adapter.selectedPosition != position) {
                adapter.selectedPosition = position;
                if (adapter.fontSelectListener != null) {
                    String fontPath = "";
                    // Position 0 is treated as the built-in font and is reported with an empty
                    // path.
                    if (position != 0) {
                        // The path is the font directory plus the file name derived from the URL,
                        // matching where downloadFont saves the file.
                        fontPath = ChapterFileStore.getInstance().getFontDirectory() + "/" + ChapterFileStore.getInstance().getFileName(font.absoluteDownloadUrl());
                    }
                    adapter.fontSelectListener.onFontChanged(fontPath, font);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            // The views are swapped at once, before the rebind finds the download task and shows
            // its progress.
            btnDownload.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            adapter.downloadFont(font);
            adapter.notifyDataSetChanged();
        }
    }

}
