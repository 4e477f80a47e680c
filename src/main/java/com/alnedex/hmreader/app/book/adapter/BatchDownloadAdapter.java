/*
 * Shows a grid of batch-download choices, where each item is a number of chapters counted from the
 * current chapter. An item of 0 stands for the free chapters before charging starts, and the last
 * item, when there is more than one, means the rest of the book. A single selected position is
 * kept. Each binding hands a ChapterDownloadChecker to the background executor, and it records
 * into downloadedStates whether every chapter the item covers is already stored; isDownloaded
 * reads that result.
 */
package com.alnedex.hmreader.app.book.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.TextView;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.List;

public class BatchDownloadAdapter extends BaseListAdapter<Integer> {

    private int selectedPosition = -1;
    /**
     * The key is the item position. The checker writes it off the binding path, and a position not
     * checked yet reads as false.
     */
    SparseBooleanArray downloadedStates = new SparseBooleanArray();
    Book book;
    TextChapter chapter;

    public BatchDownloadAdapter(Context context, Book book, TextChapter chapter, List<Integer> charges) {
        super(context, charges, R.layout.item_grid_batch_download);
        this.book = book;
        this.chapter = chapter;
    }

    @Override
    public void convert(ViewHolder holder, Integer charge, int position) {
        // Only enabled item views get the selected or normal background. Disabled ones keep
        // whatever they have.
        if (holder.getConvertView().isEnabled()) {
            TextView count = holder.getView(R.id.count);
            if (selectedPosition == position) {
                holder.getConvertView().setBackgroundResource(R.drawable.btn_batch_order_selected);
                count.setSelected(true);
            } else {
                holder.getConvertView().setBackgroundResource(R.drawable.btn_batch_order_normal);
                count.setSelected(false);
            }
        }

        int realCharge = charge;

        //第一个设置为收费起始章节之前的免费章节
        if (charge == 0) {
            // The free count is the distance from the current chapter to the first charged one.
            // For example, a start of "30" and a current chapter 25 give 5. A start that cannot be
            // parsed becomes 0, which makes the count zero or negative.
            realCharge = NumberUtils.parseInt(book.startChargeChapter, 0) - chapter.chapterId;
            holder.setTextResource(R.id.count, R.string.download_free_chapters);
        } else {
            //最后一个设置为下载剩余章节
            if (position > 0 && position == items.size() - 1) {
                holder.setText(R.id.count, HMApp.getApp()
                        .getString(R.string.download_rest_chapters));
            } else {
                holder.setText(R.id.count, HMApp.getApp()
                        .getString(R.string.download_chapter_next, charge));
            }
        }

        // The checker gets the real chapter count, so for item 0 it checks the free chapters
        // rather than zero.
        Runnable downloadChecker = new ChapterDownloadChecker(this, realCharge, position);
        CommonExecutor.execute(new ChapterDownloadTask(this, position, holder), downloadChecker);

    }

    /**
     * Rebinding every visible item moves the selected style from the old item to the new one.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null while nothing is selected (the initial -1), when the list is empty, or when the
     * position is out of range.
     */
    public Integer getSelectedItem() {
        if (!ListUtils.isEmpty(items) && selectedPosition >= 0 && selectedPosition < items.size()) {
            return items.get(selectedPosition);
        }
        return null;
    }

    public boolean isDownloaded(int position) {
        return downloadedStates.get(position);
    }
}
