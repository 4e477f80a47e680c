/*
 * Shows the voice grid and handles choosing a voice. Cell 0 is the recorded voice, and cells 1 to
 * n map to anchors index n-1, a list loaded once in onCreate. Picking a TTS voice goes through
 * applyAnchor's confirm dialog, and onAnchorChanged redraws, returns the switch result to the
 * caller and closes the screen. startDownload hands a voice to the repository. When a cell is
 * drawn while its voice file is downloading, a progress listener is attached so the bar follows
 * the running task.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.book.model.AnchorRepository;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.UserSession;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.widget.RoundProgressBar;

import java.util.List;

/**
 * The voice picker: the recorded voice (tag 0) and the TTS voices (tag n for the n-th voice). A
 * voice is downloaded first when it is an offline one; choosing a voice keeps it for listening.
 */
public class AnchorHost extends BaseActivity {

    /**
     * Result extra, true only when the change code equals UserSession.ANCHOR_SWITCHED.
     */
    public static final String EXTRA_ANCHOR_SWITCHED = "anchor_switched";

    /**
     * A single repository instance for this screen answers download-state queries and starts
     * downloads, while the voice list comes from the static loadAllAnchors.
     */
    final AnchorRepository anchorManager = new AnchorRepository();
    List<Anchor> anchors;
    GridView anchorGrid;

    public static void start(Context context) {
        Intent intent = new Intent(context, AnchorHost.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws; an Activity context keeps the new screen in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor);
        // Loaded before the adapter is set, so the first getCount sees the list; if the list is
        // null the grid still shows the recorded-voice cell.
        anchors = AnchorRepository.loadAllAnchors();
        anchorGrid = (GridView) findViewById(R.id.anchor_grid);
        anchorGrid.setAdapter(new AnchorCellAdapter());
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Tag 0 keeps the recorded voice; tag n asks to confirm the n-th TTS voice.
     */
    void applyAnchor(int tag) {
        // The recorded voice needs no confirmation, so the picker just closes without setting a
        // result.
        if (tag == 0) {
            finish();
            return;
        }
        // Tag n maps to anchors index n-1, matching the cell positions; for example, tag 3 picks
        // anchors.get(2), and a tag past the end of the list throws IndexOutOfBoundsException.
        Anchor anchor = anchors.get(tag - 1);
        new AlertDialog(this)
                .setMessage(R.string.anchor_select_confirm)
                .setLeftButton(R.string.cancel, null)
                .setRightButton(R.string.anchor_select, new AnchorSelectListener(this, anchor))
                .show();
    }

    /**
     * Redraws, then sets RESULT_OK with the switched flag, then finishes, so the caller reads the
     * flag from its result; a change code other than ANCHOR_SWITCHED still returns RESULT_OK, but
     * with false.
     */
    void onAnchorChanged(int change) {
        ((BaseAdapter) anchorGrid.getAdapter()).notifyDataSetChanged();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ANCHOR_SWITCHED, change == UserSession.ANCHOR_SWITCHED));
        finish();
    }

    class AnchorCellAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Adds one cell for the recorded voice ahead of the TTS voices, so a null list gives
            // exactly one cell.
            return (anchors == null ? 0 : anchors.size()) + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 has no Anchor behind it, so it returns null there.
            return position == 0 ? null : anchors.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and inflates a fresh cell every time, so each cell's views and
            // listeners belong to that call only.
            View view = getLayoutInflater().inflate(R.layout.item_grid_anchor, parent, false);
            SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            SimpleDraweeView avatarLayer = (SimpleDraweeView) view.findViewById(R.id.avatar_layer);
            RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.round_pregress_bar);
            ImageView downloadTag = (ImageView) view.findViewById(R.id.download_tag);
            TextView name = (TextView) view.findViewById(R.id.name);
            // Stores the cell position as the view's tag, numbered the same way as the tag
            // applyAnchor takes.
            view.setTag(position);
            if (position == 0) {
                name.setText(R.string.anchor_real);
                progressBar.setVisibility(View.GONE);
                downloadTag.setVisibility(View.GONE);
                // The recorded-voice cell gets an empty Anchor, hides the bar and download tag,
                // and returns before any download lookup.
                view.setOnClickListener(new AnchorClickListener(AnchorHost.this, new Anchor(), progressBar, avatarLayer, downloadTag, avatar));
                return view;
            }
            Anchor anchor = anchors.get(position - 1);
            name.setText(anchor.getName());
            avatar.setImageURI(anchor.absoluteAvatar());
            // Online voices count as ready; offline ones count as ready only when getDownloadState
            // returns 1. The bar and the download tag show only while a voice is not ready.
            boolean downloaded = !anchor.isOffLine() || anchorManager.getDownloadState(anchor) == 1;
            progressBar.setVisibility(downloaded ? View.GONE : View.VISIBLE);
            progressBar.setFileSize(anchor.getPacketSize());
            downloadTag.setVisibility(downloaded ? View.GONE : View.VISIBLE);
            view.setOnClickListener(new AnchorClickListener(AnchorHost.this, anchor, progressBar, avatarLayer, downloadTag, avatar));
            // Looks up a running download by the voice's absolute offline URL; if one is found, a
            // listener ties this freshly inflated cell's views to it, so the bar keeps following
            // the task after every redraw.
            DownloadTask task = DownloadTaskManager.getInstance(AnchorHost.this).getDownloadingTask(anchor.absoluteOffLineUrl());
            if (task != null) {
                DownloadTaskManager.getInstance(AnchorHost.this).registerListener(task,
                        new DownloadProgressListener(AnchorHost.this, progressBar, avatarLayer, downloadTag, avatar));
            }
            return view;
        }
    }

    /**
     * Starts the voice's download; its progress shows on the voice's cell.
     */
    void startDownload(Anchor anchor) {
        // Redraws right away so getView runs again and can attach a listener to the task the
        // repository just started, if it already shows up as downloading.
        anchorManager.startDownload(anchor);
        ((BaseAdapter) anchorGrid.getAdapter()).notifyDataSetChanged();
    }
}
