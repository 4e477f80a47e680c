/*
 * Base for anchor download strategies, built on a shared download task manager keyed by the
 * voice's absolute offline URL. Both entry points reuse an existing task for that URL when there
 * is one, and otherwise create a task that saves the voice as its voice name plus ".jet" in the
 * voice directory. Progress and results reach the AnchorDownloadCallback through a
 * DownloadCallbackListener. Any exception thrown while doing this is passed to callback.onError.
 * startDownload from the strategy interface is left to subclasses.
 */
package com.alnedex.hmreader.app.service;

import com.iflytek.lab.download2.DownloadListener;
import com.iflytek.lab.download2.DownloadState;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

import java.io.File;

public abstract class BaseAnchorDownloader implements AnchorLoader.AnchorDownloadStrategy {

    /**
     * Unlike resumeDownload, this always calls continueDownload on an unfinished existing task,
     * even one whose anchor state says it is downloading.
     */
    protected void downloadOfflineAnchor(final AnchorItems.VoiceConfig anchor, final AnchorDownloadCallback callback) {
        try {
            DownloadTask task = DownloadTaskManager.getInstance(HMApp.getApp()).getDownloadingTask(anchor.voice.absoluteOffLineUrl());
            if (task != null) {
                int anchorState = AnchorItems.VoiceConfig.getOfflineState(anchor);
                // Success needs both the task finished and the anchor state reporting 1. A
                // finished task whose file state disagrees is continued again.
                if (task.getDownloadState() == DownloadState.FINISHED && anchorState == 1) { //已经下载好
                    callback.onDownloaded(anchor);
                } else {
                    DownloadTaskManager.getInstance(HMApp.getApp()).continueDownload(task);
                    DownloadTaskManager.getInstance(HMApp.getApp()).registerListener(task, createDownloadListener(anchor, callback));
                }
            } else {
                String idString = anchor.voice.voiceName + ".jet";
                File dir = ChapterFileStore.getInstance().getVoiceDir();
                // The voice name plus ".jet" serves as both the task's second and third arguments.
                // The anchor icon URL is passed along with the task.
                DownloadTask downloadTask = new DownloadTask(anchor.voice.absoluteOffLineUrl(), dir.getAbsolutePath(), idString, idString, anchor.anchor.absoluteIconUrl());
                DownloadTaskManager.getInstance(HMApp.getApp()).startDownload(downloadTask);
                DownloadTaskManager.getInstance(HMApp.getApp()).registerListener(downloadTask, createDownloadListener(anchor, callback));
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }


    @Override
    public void resumeDownload(AnchorItems.VoiceConfig anchor, AnchorDownloadCallback callback) {
        try {
            DownloadTask task = DownloadTaskManager.getInstance(HMApp.getApp()).getDownloadingTask(anchor.voice.absoluteOffLineUrl());
            if (task != null) {
                int anchorState = AnchorItems.VoiceConfig.getOfflineState(anchor);
                if (task.getDownloadState() == DownloadState.FINISHED && anchorState == 1) { //已经下载
                    callback.onDownloaded(anchor);
                } else {
                    // State 0 means the task is already running, so only a listener is added.
                    // Other states restart the task first.
                    if (anchorState == 0) { //表示正在下载
                        DownloadTaskManager.getInstance(HMApp.getApp()).registerListener(task, createDownloadListener(anchor, callback));
                    } else {
                        DownloadTaskManager.getInstance(HMApp.getApp()).continueDownload(task);
                        DownloadTaskManager.getInstance(HMApp.getApp()).registerListener(task, createDownloadListener(anchor, callback));
                    }
                }
            } else {
                String idString = anchor.voice.voiceName + ".jet";
                File dir = ChapterFileStore.getInstance().getVoiceDir();
                DownloadTask downloadTask = new DownloadTask(anchor.voice.absoluteOffLineUrl(), dir.getAbsolutePath(), idString, idString, anchor.anchor.absoluteIconUrl());
                DownloadTaskManager.getInstance(HMApp.getApp()).startDownload(downloadTask);
                DownloadTaskManager.getInstance(HMApp.getApp()).registerListener(downloadTask, createDownloadListener(anchor, callback));
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    private DownloadListener createDownloadListener(final AnchorItems.VoiceConfig anchor, final AnchorDownloadCallback callback) {
        return new DownloadCallbackListener(this, callback, anchor);
    }
}
