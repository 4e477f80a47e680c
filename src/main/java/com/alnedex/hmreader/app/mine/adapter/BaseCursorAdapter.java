/*
 * A ResourceCursorAdapter that maps cursor columns (from) to child view ids (to) in the manner of
 * SimpleCursorAdapter. newView and newDropDownView look up each child view once and cache the
 * array per row view in a weak map. bindView reads that cache and, for each child, lets an
 * optional ViewBinder claim it before falling back to setting text or an image. Column names are
 * turned into indices at construction and again after changeCursor. The class also holds
 * selection-mode state and helpers that count download rows and tidy audio download records;
 * subclasses supply onEditStart and onEditEnd.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.AudioRecordManager;
import com.alnedex.hmreader.common.download.DownloadStatusUris;
import com.alnedex.hmreader.common.download.DownloadUris;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class BaseCursorAdapter extends ResourceCursorAdapter {

    protected Context context;
    /**
     * Index of the "_id" column in the cursor given to the constructor, or -1 if it has none; it
     * is not updated when the cursor changes.
     */
    protected int idColumnIndex;
    /**
     * Parallel to viewIds: entry i is the cursor column bound to viewIds[i]. It is null while
     * there is no cursor.
     */
    protected int[] columnIndices;
    protected OnSelectionChangedListener selectionListener;
    private ViewBinder viewBinder;
    private int displayColumnIndex = -1;
    private CursorStringConverter converter;
    protected Bitmap placeholderBitmap;
    protected int[] viewIds;
    private String[] columnNames;
    /**
     * Keyed weakly by row view, so a cached child array is dropped once its row view is no longer
     * referenced.
     */
    private final WeakHashMap<View, View[]> viewHolderCache = new WeakHashMap<View, View[]>();
    protected boolean selectMode;
    /**
     * Ids of the checked rows in select mode; an id is present at most once because
     * toggleSelection removes it when it is already there.
     */
    protected List<String> selectedIds = new ArrayList<String>();

    public BaseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c);
        this.context = context;
        // Decoded once per adapter so subclasses can share one placeholder bitmap across rows.
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_loading_placeholder);
        if (c != null) {
            this.idColumnIndex = c.getColumnIndex("_id");
        }
        this.viewIds = to;
        this.columnNames = from;
        // After super has run, getCursor returns c, so the indices resolve against the same
        // cursor; with a null cursor they stay null.
        resolveColumnIndices(from);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cacheViews(super.newView(context, cursor, parent));
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return cacheViews(super.newDropDownView(context, cursor, parent));
    }

    /**
     * A view id missing from the layout leaves a null entry, which bindView then skips.
     */
    private View cacheViews(View view) {
        int count = viewIds.length;
        View[] views = new View[count];
        for (int i = 0; i < count; ++i) {
            views[i] = view.findViewById(viewIds[i]);
        }
        viewHolderCache.put(view, views);
        return view;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The row view must have come from newView or newDropDownView, because only those put an
        // entry in the cache.
        View[] viewHolder = viewHolderCache.get(view);
        final ViewBinder binder = this.viewBinder;
        final int count = this.viewIds.length;
        final int[] from = this.columnIndices;
        // Loops over the view ids and indexes the columns by the same i, so from must have at
        // least as many names as to has ids.
        for (int i = 0; i < count; i++) {
            final View v = viewHolder[i];
            if (v == null) {
                continue;
            }
            boolean bound = false;
            // A binder that returns true has fully handled the view and the default text or image
            // binding is skipped.
            if (binder != null) {
                bound = binder.setViewValue(v, cursor, from[i]);
            }
            if (!bound) {
                // A null column value becomes an empty string, so a row bound after another row
                // clears the earlier text instead of throwing.
                String text = cursor.getString(from[i]);
                if (text == null) {
                    text = "";
                }
                if (v instanceof TextView) {
                    setText((TextView) v, text);
                } else if (v instanceof ImageView) {
                    setImage((ImageView) v, text);
                } else {
                    // Only TextView and ImageView are handled by default; any other view type must
                    // be claimed by the binder or binding throws.
                    throw new IllegalStateException(v.getClass().getName() +
                            " is not a  view that can be bounds by this SimpleCursorAdapter");
                }
            }
        }
    }

    public void setImage(ImageView v, String value) {
        try {
            // A value that parses as an integer is used as a drawable resource id; any other
            // string is parsed as a Uri instead.
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            v.setImageURI(Uri.parse(value));
        }
    }

    public void setText(TextView v, String text) {
        v.setText(text);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // A converter takes precedence over the display column, and the base conversion is used
        // only when neither is set.
        if (converter != null) {
            return converter.convert(cursor);
        } else if (displayColumnIndex > -1) {
            return cursor.getString(displayColumnIndex);
        }
        return super.convertToString(cursor);
    }

    private void resolveColumnIndices(String[] from) {
        final Cursor c = getCursor();
        if (c != null) {
            int i;
            int count = from.length;
            // The index array is reused when the column count is unchanged and is reallocated
            // otherwise.
            if (this.columnIndices == null ||
                    this.columnIndices.length != count) {
                this.columnIndices = new int[count];
            }
            for (i = 0; i < count; i++) {
                // Throws IllegalArgumentException if a requested column is not in the cursor.
                this.columnIndices[i] = c.getColumnIndexOrThrow(from[i]);
            }
        } else {
            this.columnIndices = null;
        }
    }

    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        // Runs after super so getCursor returns the new cursor; passing null clears the indices.
        resolveColumnIndices(columnNames);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Entering select mode starts from an empty selection; leaving it keeps the ids. Either way
     * the list is redrawn.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (selectMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the id when absent and removes it when present, so two taps on the same row leave the
     * selection unchanged; the selection listener is not called here.
     */
    protected void toggleSelection(String id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    public abstract void onEditStart();

    public abstract void onEditEnd();

    /**
     * Counts the rows in the download content provider with this outer id and type; if the query
     * gives no cursor the count is 0, and the cursor is closed after counting.
     */
    protected int countDownloadTasks(String id, String type) {
        int count = 0;
        Cursor taskCursor = HMApp.getApp().getContentResolver().query(DownloadUris.CONTENT_URI, null, "outer_id=? AND outer_type=?", new String[]{id, type}, null);
        if (taskCursor != null) {
            count = taskCursor.getCount();
            taskCursor.close();
        }
        return count;
    }

    /**
     * Same count as countDownloadTasks, but run against the download status provider.
     */
    protected int countDownloadRecords(String id, String type) {
        int count = 0;
        Cursor taskCursor = HMApp.getApp().getContentResolver().query(DownloadStatusUris.CONTENT_URI, null, "outer_id=? AND outer_type=?", new String[]{id, type}, null);
        if (taskCursor != null) {
            count = taskCursor.getCount();
            taskCursor.close();
        }
        return count;
    }

    /**
     * Reads outer_id and outer_type from the cursor's current row, so the cursor must be
     * positioned on a row that has those columns.
     */
    protected void updateDownloadState(Cursor cursor) {
        String articleId = cursor.getString(cursor.getColumnIndex("outer_id"));
        String articleType = cursor.getString(cursor.getColumnIndex("outer_type"));
        int taskCount = countDownloadTasks(articleId, articleType);
        int recordCount = countDownloadRecords(articleId, articleType);
        // Records are touched only once no download task rows remain. If status rows also number
        // 0, the record is deleted; otherwise, say with 2 status rows, it is hidden and saved.
        // While tasks remain, nothing changes.
        if (taskCount == 0) {
            AudioDownloadRecord downloadRecord = AudioRecordManager.getInstance().getRecord(articleId, articleType);
            if (downloadRecord != null) {
                if (recordCount == 0) {
                    AudioRecordManager.getInstance().delete(downloadRecord);
                } else {
                    downloadRecord.setVisibility(false);
                    AudioRecordManager.getInstance().update(downloadRecord);
                }
            }
        }
    }

    /**
     * Returns true when it has set the view itself, which stops the default binding for that
     * column.
     */
    public interface ViewBinder {
        boolean setViewValue(View view, Cursor cursor, int columnIndex);
    }

    public interface CursorStringConverter {
        CharSequence convert(Cursor cursor);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int checkedCount);
    }
}
