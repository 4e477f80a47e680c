/*
 * Binds one row of a text chapter catalog. The name gets one of three colors: one for the current
 * chapter, one for a chapter whose content is not on the device, and one for the rest. The lock
 * icon depends on the support-charge flag and the book's charge mode. Mode "1" checks each
 * chapter's own purchase record, while other charging modes treat any purchase as unlocking. The
 * current chapter index is set at construction or through the setter.
 */
package com.alnedex.hmreader.app.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;
import java.util.Map;

public class TextCatalogAdapter extends BaseListAdapter<TextChapterInfo> {
    /**
     * Compared as a string with each row's chapter index, so the two values must use the same
     * format.
     */
    private String currentChapterIndex = "0";
    public Context context;
    public Book book;
    private int currentChapterColor;
    private int normalTextColor;
    private int lockedTextColor;

    private Map<String, String> purchasedChapters;
    /**
     * Holds the lock view of the row being bound. convert assigns it before calling the two update
     * methods, which write only to this field.
     */
    private ImageView lockView;

    public TextCatalogAdapter(Context context, List<TextChapterInfo> list, String currentChapterIndex, Book book, Map<String, String> purchasedChapters) {
        super(context, list, R.layout.item_list_text_catalog);
        this.context = context;
        this.book = book;
        this.purchasedChapters = purchasedChapters;
        this.currentChapterIndex = currentChapterIndex;
        this.currentChapterColor = context.getResources().getColor(R.color.search_hot_red);
        this.normalTextColor = context.getResources().getColor(R.color.detail_black);
        this.lockedTextColor = context.getResources().getColor(R.color.gray_10);
    }

    /**
     * Does not rebind rows, so the caller must refresh the list for the new highlight to show.
     */
    public void setCurrentChapterIndex(String currentChapterIndex) {
        this.currentChapterIndex = currentChapterIndex;
    }

    @Override
    public void convert(ViewHolder holder, TextChapterInfo chapter, int position) {
        try {
            TextView name = holder.getView(android.R.id.text1);
            lockView = holder.getView(R.id.lock);

            name.setText(chapter.getName());
            //是否下载
            boolean isDownloaded = ChapterFileStore.getInstance().isChapterDownloaded(book.getBookId(), Integer.parseInt(chapter.getChapterIndex()));
            boolean isHasContentBefore = ChapterFileStore.getInstance().hasChapterContent(book.getBookId(), Integer.parseInt(chapter.getChapterIndex()));

            //是否为当前章节
            if(TextUtils.equals(currentChapterIndex, chapter.getChapterIndex())) {
                name.setTextColor(currentChapterColor);
            }else {
                if (!isDownloaded && !isHasContentBefore) {
                    name.setTextColor(lockedTextColor);
                }else {
                    name.setTextColor(normalTextColor);
                }
            }

            // The inner catch hides the lock when the start charge chapter cannot be parsed.
            try {
                if(UserSession.getConfig().isSupportCharge()){
                    if("0".equals(book.getChargeMode())){
                        lockView.setVisibility(View.GONE);
                    }else if("1".equals(book.getChargeMode())){
                        updateLockByChapterMap(chapter, isDownloaded, isHasContentBefore);
                    }else {
                        // Any mode other than "0" and "1", including null, uses the count rule.
                        updateLockByChapterCount(chapter, isDownloaded, isHasContentBefore);
                    }
                }else {
                    lockView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
                lockView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateLockByChapterMap(TextChapterInfo chapter, boolean isDownloaded, boolean isHasContentBefore) {
        // Only chapters at or past the first charged chapter can be locked. For example, with a
        // start of "20", chapter 19 is unlocked. Content already on the device unlocks first, then
        // the fee type for these books, then this chapter's own purchase record.
        if (!TextUtils.isEmpty(book.getStartChargeChapter()) && chapter.getChapterId() >= Integer.parseInt(book.getStartChargeChapter())) {
            if (isDownloaded || isHasContentBefore) {
                lockView.setVisibility(View.GONE);
            } else {
                if (book.isVt9Book()) {
                    if("1".equals(chapter.getFeeType())) {
                        lockView.setVisibility(View.VISIBLE);
                    }else {
                        lockView.setVisibility(View.GONE);
                    }
                } else {
                    if (purchasedChapters != null && purchasedChapters.get(String.valueOf(chapter.getChapterId())) != null) {
                        lockView.setVisibility(View.GONE);
                    } else {
                        lockView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            lockView.setVisibility(View.GONE);
        }
    }

    private void updateLockByChapterCount(TextChapterInfo chapter, boolean isDownloaded, boolean isHasContentBefore) {
        // Same rules as updateLockByChapterMap, except that any entry at all in the purchase map
        // unlocks every charged chapter.
        if (!TextUtils.isEmpty(book.getStartChargeChapter()) && chapter.getChapterId() >= Integer.parseInt(book.getStartChargeChapter())) {
            if (isDownloaded || isHasContentBefore) {
                lockView.setVisibility(View.GONE);
            } else {
                if (book.isVt9Book()) {
                    if("1".equals(chapter.getFeeType())) {
                        lockView.setVisibility(View.VISIBLE);
                    }else {
                        lockView.setVisibility(View.GONE);
                    }
                } else {
                    if (purchasedChapters != null && purchasedChapters.size() > 0) {
                        lockView.setVisibility(View.GONE);
                    } else {
                        lockView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            lockView.setVisibility(View.GONE);
        }
    }
}
