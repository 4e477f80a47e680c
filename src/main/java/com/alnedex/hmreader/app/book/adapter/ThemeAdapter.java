/*
 * Fills a grid with one swatch per theme, in list order, using each theme's background drawable.
 * The theme whose name equals selectedTheme gets the selected marker. setSelectedTheme only stores
 * the name, so the marker moves only after the caller calls notifyDataSetChanged.
 */
package com.alnedex.hmreader.app.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ReadTheme;

import java.util.List;

/**
 * The read menu's theme grid: one swatch of each theme's background, the selected one marked.
 */
public class ThemeAdapter extends BaseAdapter {

    private final Context context;
    private final List<ReadTheme> themes;
    /**
     * Matched by name, as ReadTheme's equality is; while it is null no theme is marked, because
     * equals(null) is false.
     */
    private String selectedTheme;

    public ThemeAdapter(Context context, List<ReadTheme> themes) {
        this.context = context;
        // The list is kept by reference rather than copied, and getCount and getView read it live.
        this.themes = themes;
    }

    public void setSelectedTheme(String name) {
        this.selectedTheme = name;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, but looks views up by id on every call because
        // no holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_read_theme, parent, false);
        }
        ReadTheme theme = themes.get(position);
        ImageView swatch = (ImageView) convertView.findViewById(R.id.theme_image);
        swatch.setImageResource(theme.getBackground());
        // Visibility is set on both branches, so a recycled row never keeps the marker left by
        // another theme.
        convertView.findViewById(R.id.theme_selected).setVisibility(theme.getName().equals(selectedTheme) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
