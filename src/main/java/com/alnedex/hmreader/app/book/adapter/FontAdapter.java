/*
 * Lists the fonts in the reader's picker. A font with an empty id is the built-in one and is
 * always selectable. Other fonts show an icon and then one of three things: a download button, a
 * progress ring while DownloadTaskManager holds an unfinished task for their URL, or a checkbox
 * once that task is finished. FontClickListener reads and writes selectedPosition, calls
 * fontSelectListener, and calls downloadFont. A visible checkbox is the signal it uses to tell
 * that a font can be chosen.
 */
package com.alnedex.hmreader.app.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.download2.DownloadState;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.widget.RoundProgressBar;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.app.book.controller.ReaderController;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

import java.io.File;
import java.util.List;

public class FontAdapter extends BaseListAdapter<Font> {
    /**
     * Written by FontClickListener when the user picks a font.
     */
    int selectedPosition = 0;
    ReaderController.FontChangeListener fontSelectListener;

    public FontAdapter(Context context, List<Font> list, int layoutResId, int selectedPosition, ReaderController.FontChangeListener fontSelectListener) {
        super(context, list, layoutResId);
        this.selectedPosition = selectedPosition;
        this.fontSelectListener = fontSelectListener;
    }

    @Override
    public void convert(ViewHolder holder, Font font, int position) {
        CheckBox checkBox = holder.getView(R.id.checkbox);
        RelativeLayout fontLayout = holder.getView(R.id.font_layout);
        RoundProgressBar progressBar = holder.getView(R.id.progress_bar);
        SimpleDraweeView viewIcon = holder.getView(R.id.icon);
        ImageView btnDownload = holder.getView(R.id.btn_download);
        if (selectedPosition == position) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        //默认字体
        if (TextUtils.isEmpty(font.getId())) {
            checkBox.setVisibility(View.VISIBLE);
            viewIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            btnDownload.setVisibility(View.GONE);
            holder.getView(R.id.name).setVisibility(View.VISIBLE);
            holder.setText(R.id.name, font.getName());
        }
        //第三方字体
        else {
            checkBox.setVisibility(View.GONE);
            viewIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
            holder.getView(R.id.name).setVisibility(View.GONE);
            viewIcon.setImageURI(font.absoluteIconUrl());
            //字体是否下载中,或已下载
            DownloadTask task = DownloadTaskManager.getInstance(HMApp.getApp()).getDownloadingTask(font.absoluteDownloadUrl());
            if (task != null) {
                //已下载，显示选择checkBox
                if (task.getDownloadState() == DownloadState.FINISHED) {
                    checkBox.setVisibility(View.VISIBLE);
                    btnDownload.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
                //正在下载中
                else {
                    // A listener is registered each time an in-progress row is bound, tied to this
                    // binding's progress bar and checkbox.
                    DownloadTaskManager.getInstance(HMApp.getApp()).registerListener(task, new FontDownloadListener(this, progressBar, checkBox));
                    progressBar.setStatus(2);
                    progressBar.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                    btnDownload.setVisibility(View.GONE);
                    // A total size that is not positive would divide by zero, so progress is set
                    // only when it is known. For example, 512 of 2048 bytes gives 25.
                    if (task.getTotalSize() > 0) {
                        int progress = (int) (task.getFinishedSize() * 100f / task.getTotalSize());
                        progressBar.setProgress(progress);
                    }
                }
            }

        }
        // Each binding attaches a new listener that carries this row's views, position and font.
        fontLayout.setOnClickListener(new FontClickListener(this, checkBox, position, font, btnDownload, progressBar));
    }

    /**
     * A task already known for the URL is resumed. Otherwise a new one saves into the font
     * directory under a name derived from the URL, which is the same path FontClickListener builds
     * when the font is selected.
     */
    void downloadFont(Font font) {
        File path = new File(ChapterFileStore.getInstance().getFontDirectory());
        String fileName = ChapterFileStore.getInstance().getFileName(font.absoluteDownloadUrl());
        DownloadTask task = DownloadTaskManager.getInstance(HMApp.getApp()).getDownloadingTask(font.absoluteDownloadUrl());
        if (task == null) {
            task = new DownloadTask(font.absoluteDownloadUrl(), path.getAbsolutePath(), fileName, font.getName(), font.absoluteIconUrl());
            DownloadTaskManager.getInstance(HMApp.getApp()).startDownload(task);
        }
        //之前下载过的
        else {
            DownloadTaskManager.getInstance(HMApp.getApp()).continueDownload(task);
        }
    }

}
