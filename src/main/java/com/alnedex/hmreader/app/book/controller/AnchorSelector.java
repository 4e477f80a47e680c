/*
 * Builds a dialog with a grid of voices and turns each tap into closing the dialog, starting a
 * download, or choosing a voice. show() fills the list from VirtualAnchorData when the caller
 * passes none, builds the selector and shows it straight away. Tapping a voice that still needs
 * downloading hands a DownloadCallback to AnchorDownloader. That callback redraws the grid on
 * progress and calls select() when the voice arrives. select() sets the voice on the running
 * PlayerService, tells the select callback and dismisses the dialog, and every dismissal, however
 * it happens, reaches the optional Listener.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.book.model.AnchorItems.VoiceConfig;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.service.AnchorDownloadCallback;
import com.alnedex.hmreader.app.service.AnchorDownloader;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.List;

/**
 * The voice picker shown over the player: the recorded voice first, then the book's TTS voices.
 * Choosing a TTS voice downloads it first when it is an offline one that is not on the device, then
 * makes it the player's voice and hands it to the success callback.
 */
public class AnchorSelector implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    /**
     * Receives the chosen voice after it has been set on the player service, if one is running.
     */
    public interface SelectCallback {
        void onAnchorSelected(VoiceConfig config);
    }

    /**
     * Receives download failures of offline voices; the field holding it may be null.
     */
    public interface ErrorCallback {
        void onAnchorError(Exception e);
    }

    /**
     * Told each time the dialog is dismissed, whether or not a voice was chosen.
     */
    public interface Listener {
        void onSelectorClosed();
    }

    final Book book;
    final String source;
    final SelectCallback selectCallback;
    final ErrorCallback errorCallback;
    final Dialog dialog;
    final AnchorGridAdapter adapter;
    /**
     * Set only after show() returns, so it is optional; while it is null, dismissals notify no
     * one.
     */
    private Listener listener;

    public static AnchorSelector show(Context context, Book book, String source, VirtualAnchorData data,
                                      List<VoiceConfig> anchors, SelectCallback selectCallback, ErrorCallback errorCallback) {
        // Only an empty caller list is replaced: a non-empty one wins over data, and with no data
        // the empty list goes to the adapter as it is.
        if (ListUtils.isEmpty(anchors) && data != null) {
            anchors = AnchorItems.toVoiceConfigList(data.anchors);
        }
        AnchorSelector selector = new AnchorSelector(context, book, source, anchors, selectCallback, errorCallback);
        selector.dialog.show();
        return selector;
    }

    private AnchorSelector(Context context, Book book, String source, List<VoiceConfig> anchors,
                           SelectCallback selectCallback, ErrorCallback errorCallback) {
        this.book = book;
        this.source = source;
        this.selectCallback = selectCallback;
        this.errorCallback = errorCallback;
        dialog = new Dialog(context);
        dialog.setTitle(R.string.anchor_select_title);
        dialog.setContentView(R.layout.dialog_anchor_selector);
        GridView grid = (GridView) dialog.findViewById(R.id.anchor_selector_grid);
        // The last argument is true exactly when PlayerService.isTtsActive() returns false.
        adapter = new AnchorGridAdapter(context, grid, anchors, !PlayerService.isTtsActive());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        dialog.setOnDismissListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the recorded voice, which the audio chapters already use.
        if (position == 0) {
            dialog.dismiss();
            return;
        }
        VoiceConfig config = (VoiceConfig) adapter.getItem(position);
        // An offline voice in any state other than 1 is downloaded first; online voices, and
        // offline ones in state 1, are selected straight away. The grid is refreshed after the
        // download starts so the cell can show it.
        if (config.voice.isOffline() && VoiceConfig.getOfflineState(config) != 1) {
            AnchorDownloader.getInstance().startDownload(config, new DownloadCallback(this));
            refresh();
        } else {
            select(config);
        }
    }

    void select(VoiceConfig config) {
        // With no running player service, the voice still goes to the callback and the dialog
        // still closes.
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            service.setVoiceConfig(config);
        }
        if (selectCallback != null) {
            selectCallback.onAnchorSelected(config);
        }
        // Dismissing comes last and triggers onDismiss, so the Listener hears about the close
        // after the select callback has run.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (listener != null) {
            listener.onSelectorClosed();
        }
    }

    /** Shows an offline voice's download on its cell and selects the voice once it is there. */
    static class DownloadCallback implements AnchorDownloadCallback {

        final AnchorSelector selector;

        DownloadCallback(AnchorSelector selector) {
            this.selector = selector;
        }

        @Override
        public void onDownloaded(VoiceConfig anchor) {
            // This voice's progress entry is dropped from the adapter before select() applies the
            // voice and closes the dialog.
            selector.adapter.removeProgress(anchor);
            selector.select(anchor);
        }

        @Override
        public void onProgress(int progress, int total, int downloaded) {
            // Each progress report only redraws the grid; the counts themselves are not used here.
            selector.refresh();
        }

        @Override
        public void onError(Exception e) {
            // On failure the grid is redrawn and the dialog stays open, so the user can pick
            // again.
            selector.refresh();
            if (selector.errorCallback != null) {
                selector.errorCallback.onAnchorError(e);
            }
        }
    }
}
