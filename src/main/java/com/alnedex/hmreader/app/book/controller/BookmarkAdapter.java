/*
 * Binds each bookmark to a list row. A row shows the chapter name, the add time formatted as
 * year-month-day hours:minutes, the reading progress as a whole percentage, and the label.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;

import com.iflytek.lab.util.DateTimeUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;

import java.util.List;

class BookmarkAdapter extends BaseListAdapter<Bookmark> {

    /**
     * Held only to resolve the progress format string through the fragment's resources.
     */
    final BookmarkListFragment fragment;

    BookmarkAdapter(BookmarkListFragment fragment, Context context, List<Bookmark> bookmarks, int layoutResId) {
        super(context, bookmarks, layoutResId);
        this.fragment = fragment;
    }

    @Override
    public void convert(ViewHolder viewHolder, Bookmark item, int position) {
        viewHolder.setText(R.id.chapter, item.getChapterName());
        // getAddTime is passed to millsToTime as a millisecond value.
        viewHolder.setText(R.id.date, DateTimeUtil.millsToTime(item.getAddTime(), "yyyy-MM-dd HH:mm"));
        // Percent through the chapter, truncated. Offset 250 of total 1000 gives 25. A total of
        // zero gives 0.
        int progress = item.getTotal() == 0 ? 0 : (int) (item.getOffset() * 100.0F / item.getTotal());
        // The truncated percentage fills the bookmark_progress format string.
        viewHolder.setText(R.id.progress, fragment.getString(R.string.bookmark_progress, progress));
        viewHolder.setText(R.id.label, item.getLabel());
    }
}
