package com.alnedex.hmreader.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One list row: the inflated item view, kept as its tag, and the child views looked up in it.
 */
public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get() recognises a row it can reuse.
        convertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or of a newly inflated one when there is none.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view carrying any other tag is not reused, and a new row is inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutId);
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // Lookups are cached per id. A missing view is cached as null, so it is looked up
            // again on the next call.
            views.put(viewId, view);
        }
        // Unchecked cast: a wrong T throws ClassCastException in the caller.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextResource(int viewId, int textId) {
        TextView view = getView(viewId);
        view.setText(textId);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
