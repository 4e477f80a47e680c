package com.alnedex.hmreader.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.tts.TTSService;

import java.util.List;

/**
 * A list adapter over items of one layout: subclasses fill each row in convert. It also knows
 * which row is current and which article of a list is playing.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected final int layoutId;
    /**
     * -1 means no row is current.
     */
    private int currentPosition = -1;
    /** While set, a refresh selects the playing article again; a play click clears it once. */
    public boolean autoUpdateSelection = true;
    /** Set until the user first opens an item. */
    public boolean firstLoad = true;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // position must be below getCount(). A null list reports no rows, so get is never asked
        // for one.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * The index in the list of the article the audio or the TTS service is playing; -1 if none.
     */
    public int findPlayingPosition(List<Article> articles) {
        // The audio service takes precedence when both it and TTS are running.
        Article playing = AudioService.isServing() ? AudioService.currentArticle
                : TTSService.isRunning() ? TTSService.currentArticle : null;
        // indexOf relies on Article equality. The result is also -1 when the playing article is
        // not in this list.
        return playing == null || articles == null ? -1 : articles.indexOf(playing);
    }
}
