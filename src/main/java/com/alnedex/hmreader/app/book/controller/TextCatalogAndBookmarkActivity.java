/*
 * Launches a two-tab screen built on a ViewPager whose FragmentPagerAdapter creates a
 * CatalogFragment at position 0 and a BookmarkListFragment at any other position. The book travels
 * to the activity as the "book" extra, and to each page as a fragment argument of the same name.
 * CatalogFragment asks a ChapterListPresenter for the chapters, then builds a TextCatalogAdapter
 * and scrolls to the entry of the chapter being read. Picking an entry launches BookReadController
 * at that chapter and finishes the host activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.adapter.TextCatalogAdapter;
import com.alnedex.hmreader.app.book.callback.TextChapterListCallback;
import com.alnedex.hmreader.app.book.chapter.ChapterListPresenter;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;

import java.util.List;

/**
 * The catalog and bookmarks of a book, as two tabs. A chapter or a bookmark opens the reader there.
 * The layout and the book extra are set by TextCatalogAndBookmarkActivity_.
 */
public class TextCatalogAndBookmarkActivity extends BaseActivity {

    Book book;
    TabLayout tabs;
    ViewPager viewPager;

    /**
     * The intent targets the underscore subclass, not this class. With a non-Activity context
     * there is no current task, so FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void launch(Context context, Book book) {
        Intent intent = new Intent(context, TextCatalogAndBookmarkActivity_.class);
        intent.putExtra("book", book);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Runs on each setContentView; tabs and viewPager may be missing from a layout.
     */
    void initViews() {
        // Both pages are built from the book, so the pager is left without an adapter when the
        // layout has no pager or the extra had no book.
        if (viewPager == null || book == null) {
            return;
        }
        // The order of the titles fixes the page order: index 0 is the catalog and index 1 the
        // bookmarks. getCount uses the array's length, so there are two pages.
        final String[] titles = {getString(R.string.catalog_tab), getString(R.string.bookmark_tab)};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only position 0 gives the catalog; every other position gives the bookmark page.
                return position == 0 ? CatalogFragment.newInstance(book) : BookmarkListFragment.newInstance(book);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // The tabs take their labels from getPageTitle, so they are set up only after the adapter
        // is in place.
        if (tabs != null) {
            tabs.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected String getPageName() {
        return "PAGE_CATALOG_BOOKMARK";
    }

    /**
     * The book's chapters with the one being read marked; a chapter opens the reader at it. The
     * chapters come from the local store, or from the server when the book has none stored yet.
     */
    public static class CatalogFragment extends Fragment implements AdapterView.OnItemClickListener, TextChapterListCallback {
        Book book;
        ListView listView;

        public static CatalogFragment newInstance(Book book) {
            CatalogFragment fragment = new CatalogFragment();
            Bundle args = new Bundle();
            args.putParcelable("book", book);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The book is read back from the arguments on each view creation, not kept from
            // newInstance.
            book = getArguments().getParcelable("book");
            listView = new ListView(getContext());
            listView.setOnItemClickListener(this);
            // The list stays empty until the presenter calls back. Each view creation makes a new
            // presenter and a new load.
            new ChapterListPresenter(this).loadChapters(book);
            return listView;
        }

        @Override
        public void onChapterInfosLoaded(List<TextChapterInfo> chapters) {
            // The answer can arrive after the view is gone or the fragment is detached, so it is
            // dropped in that case.
            if (listView == null || getContext() == null) {
                return;
            }
            // current is the index of the chapter being read, as text. It is compared with each
            // chapter's index below and is also given to the adapter.
            String current = String.valueOf(TextChapterInfoHelper.getInstance().getIntChapterIndex(book.getBookId(), book.isVt9Book(), book.getReadTextChapterId()));
            listView.setAdapter(new TextCatalogAdapter(getContext(), chapters, current, book, null));
            // Selects the first entry whose index equals current and then stops. If no entry
            // matches, the list keeps its first position.
            for (int i = 0; i < chapters.size(); i++) {
                if (current.equals(chapters.get(i).getChapterIndex())) {
                    listView.setSelection(i);
                    break;
                }
            }
        }

        /**
         * Errors and the load's start and end show nothing, so on a failure the list simply stays
         * empty.
         */
        @Override
        public void onChapterInfosError(IflyException exception) {
        }

        @Override
        public void onChapterInfosLoadStart() {
        }

        @Override
        public void onChapterInfosLoadEnd() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chapter is taken from the adapter, so position indexes the loaded chapters.
            TextChapterInfo chapter = (TextChapterInfo) parent.getAdapter().getItem(position);
            // The reader opens with "from_catalog" as its source. Finishing the host activity
            // closes the catalog and bookmark tabs with it.
            BookReadController.launchFromChapter(getContext(), book, chapter.getChapterIndex(), "from_catalog");
            getActivity().finish();
        }
    }
}
