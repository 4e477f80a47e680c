/*
 * Shows the font list dialog. onCreateView wires the close button and asks FontPresenter for
 * fonts, which come back through the FontListCallback methods. A loaded list goes into a
 * FontAdapter with the saved font's row marked and the change listener handed down. An empty list
 * or an error shows the tip text instead. The listener is given only through create and is not
 * stored in the arguments.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.app.book.adapter.FontAdapter;
import com.alnedex.hmreader.app.book.callback.FontListCallback;
import com.alnedex.hmreader.app.book.chapter.FontPresenter;
import com.alnedex.hmreader.common.config.ReaderConfig;

import java.util.List;

/**
 * 在线字体选择框：加载字体列表（有缓存时离线也可用），已下载的字体可直接选用，其余点击后下载。
 * 选中的字体通过 FontChangeListener 回传给阅读菜单。
 */
public class ReaderController extends DialogFragment implements FontListCallback {

    /**
     * 字体改变的监听，fontPath 为空表示系统默认字体
     */
    public interface FontChangeListener {
        void onFontChanged(String fontPath, Font font);
    }

    private FontChangeListener fontChangeListener;

    private ListView fontList;

    private View loadingView;

    private TextView tipView;

    /**
     * The listener is kept in a plain field, so only a dialog made through create has one.
     */
    public static ReaderController create(FontChangeListener fontChangeListener) {
        ReaderController dialog = new ReaderController();
        dialog.fontChangeListener = fontChangeListener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar; theme 0 keeps the default theme for that
        // style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reader_font, container, false);
        fontList = (ListView) view.findViewById(R.id.font_list);
        loadingView = view.findViewById(R.id.font_loading);
        tipView = (TextView) view.findViewById(R.id.font_tip);
        view.findViewById(R.id.btn_close).setOnClickListener(new FontDialogCloseListener(this));
        new FontPresenter(this).loadFonts(getContext());
        return view;
    }

    @Override
    public void onLoadStart() {
        // The views are null until onCreateView has run.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadEnd() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFontsLoaded(List<Font> fonts) {
        // A list that arrives after the view is gone or the fragment is detached is ignored.
        if (getContext() == null || fontList == null) {
            return;
        }
        // With no fonts the tip shows the empty-list text, and the list keeps any adapter it
        // already had.
        if (ListUtils.isEmpty(fonts)) {
            tipView.setText(R.string.font_list_empty);
            tipView.setVisibility(View.VISIBLE);
            return;
        }
        // The saved font name marks the chosen row; without one the built-in font (row 0) is chosen.
        String fontName = ReaderConfig.getFontName();
        // For example, if the saved name equals fonts.get(3).getName(), row 3 is marked; with no
        // match or no saved name, row 0 stays marked.
        int selected = 0;
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i) != null && fontName != null && fontName.equals(fonts.get(i).getName())) {
                selected = i;
                break;
            }
        }
        // Hides any earlier empty-list or error text now that the list is filled.
        tipView.setVisibility(View.GONE);
        fontList.setAdapter(new FontAdapter(getContext(), fonts, R.layout.item_reader_font, selected, fontChangeListener));
    }

    @Override
    public void onError(IflyException exception) {
        if (getContext() != null && tipView != null) {
            // Shows the exception's message when it has one, otherwise the network-unavailable
            // text.
            tipView.setText(exception != null && exception.getMessage() != null ? exception.getMessage() : getString(R.string.network_not_available));
            tipView.setVisibility(View.VISIBLE);
        }
    }
}
