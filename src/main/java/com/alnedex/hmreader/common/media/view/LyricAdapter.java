/*
 * Each row is cut from its chapter's text using the line's own positions, and its colour is chosen
 * on every bind by comparing the line with the owner's current sentence range.
 */
package com.alnedex.hmreader.common.media.view;

import android.content.Context;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;

import java.util.List;

/**
 * The lines of the chapter text shown as lyrics under the player; the lines of the sentence being
 * read are lit. Before any sentence is known, the line shown in the middle (centerLine) is lit.
 */
class LyricAdapter extends BaseListAdapter<TextChapter.LineInfo> {

    private static final int COLOR_LIT = 0xFFFFFFFF;
    private static final int COLOR_DIM = 0x99FFFFFF;

    final AudioPlayerView owner;

    final int centerLine;

    LyricAdapter(AudioPlayerView owner, Context context, List<TextChapter.LineInfo> lines, int layoutId, int centerLine) {
        super(context, lines, layoutId);
        this.owner = owner;
        this.centerLine = centerLine;
    }

    @Override
    public void convert(ViewHolder holder, TextChapter.LineInfo line, int position) {
        String content = line.chapter == null ? null : line.chapter.content();
        // The bounds are clamped to the text: for content of length 100, start -3 and end 120 give
        // substring(0, 100). A line with no chapter text shows empty.
        String text = content == null ? "" : content.substring(Math.max(0, line.startPosition), Math.min(content.length(), line.endPosition));
        TextView view = holder.getView(R.id.lyric_line);
        view.setText(text.trim());
        view.setTextColor(isLit(line, position) ? COLOR_LIT : COLOR_DIM);
    }

    private boolean isLit(TextChapter.LineInfo line, int position) {
        int[] range = owner.sentenceRange;
        // A missing range, or one that ends at 0 or below, means no sentence is known yet.
        if (range == null || range[1] <= 0) {
            return position == centerLine;
        }
        TextChapter current = owner.getCurrentTextChapter();
        // Only lines of the chapter being read can be lit.
        if (current == null || line.chapter == null || current.getChapterId() != line.chapter.getChapterId()) {
            return false;
        }
        int start = line.startPosition + line.positionOffset;
        int end = line.endPosition + line.positionOffset;
        // This is a half-open overlap test after shifting by positionOffset. A line at 10..30 with
        // offset 100 spans 110..130; the sentence 120..140 lights it, but 130..150 does not.
        return start < range[1] && end > range[0];
    }
}
