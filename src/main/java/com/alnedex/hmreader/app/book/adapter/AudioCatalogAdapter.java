/*
 * Binds one row of a book's combined audio and text chapter catalog. Audio rows show name,
 * duration and size and never show a lock. Text rows show only the name, and their lock icon is
 * decided from the charge switch, the book's charge mode, whether the chapter is at or past the
 * first charged chapter, whether its content is already on the device, and the purchase records.
 * The row whose chapter id equals the book's listen-chapter id gets the playing color and an
 * animation that runs or stops with PlayerService's playing state.
 */
package com.alnedex.hmreader.app.book.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Chapter;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;
import java.util.Map;

public class AudioCatalogAdapter extends BaseListAdapter<Chapter> {

    private Book book;
    /**
     * Keys are chapter ids as strings, and only whether a value is non-null is checked. Charge
     * mode "1" looks up each chapter here, while the other charging modes only check whether the
     * map has any entry.
     */
    Map<String, String> purchasedChapters;
    private int normalTextColor, playingTextColor;

    public AudioCatalogAdapter(Context context, Book book, List<Chapter> list, Map<String, String> purchasedChapters) {
        super(context, list, R.layout.item_list_book_audio_catalog);
        // The BookManager's cached copy of the book is preferred, so the listen-chapter and charge
        // fields come from it. The passed book is used only when findBook returns null.
        this.book = BookManager.getInstance().findBook(book.getBookId());
        if(this.book == null) {
            this.book = book;
        }
        this.purchasedChapters = purchasedChapters;
        this.playingTextColor = context.getResources().getColor(R.color.search_hot_red);
        this.normalTextColor = context.getResources().getColor(R.color.white);
    }


    @Override
    public void convert(ViewHolder holder, Chapter chapter, int position) {
        // Rows matching neither branch below leave name, time, size and lock as they were, and
        // only get their color and animation reset.
        boolean isPlaying = false;
        ImageView animationView = holder.getView(R.id.animation);
        TextView tvName = holder.getView(R.id.name);
        TextView tvTime = holder.getView(R.id.time);
        TextView tvSize = holder.getView(R.id.size);
        ImageView lockView = holder.getView(R.id.lock);
        // The row is an audio row only when the type is "2" and the audio chapter object is
        // present.
        if ("2".equals(chapter.getType()) && chapter.getAudioChapter() != null) {
            tvName.setText(chapter.getAudioChapter().getName());
            tvTime.setVisibility(View.VISIBLE);
            tvSize.setVisibility(View.VISIBLE);
            tvTime.setText(HMApp.getApp().getString(R.string.duration, chapter.getAudioChapter().getDuration()));
            tvSize.setText(HMApp.getApp().getString(R.string.audio_sum_size, chapter.getAudioChapter().getSize()));
            // The same listen-chapter id is compared against audio chapter ids here and text
            // chapter ids below, so either kind of row can be marked as playing.
            if(book != null && book.getListenAudioChapterId() == chapter.getAudioChapter().getChapterId()) {
                isPlaying = true;
            }
            lockView.setVisibility(View.GONE);
        } else if ("1".equals(chapter.getType()) && chapter.getTextChapter() != null) {
            tvName.setText(chapter.getTextChapter().getName());
            tvTime.setVisibility(View.GONE);
            tvSize.setVisibility(View.GONE);
            if(book != null && book.getListenAudioChapterId() == chapter.getTextChapter().getChapterId()) {
                isPlaying = true;
            }
            // Integer.parseInt on the chapter index or the start charge chapter can throw, and the
            // catch below then hides the lock rather than leaving it in its recycled state.
            try {
                boolean isDownloaded = ChapterFileStore.getInstance().isChapterDownloaded(book.getBookId(), Integer.parseInt(chapter.getTextChapter().getChapterIndex()));
                boolean isHasContentBefore = ChapterFileStore.getInstance().hasChapterContent(book.getBookId(), Integer.parseInt(chapter.getTextChapter().getChapterIndex()));
                // The lock logic runs only when the charge switch is 1. Any other value hides the
                // lock.
                if (1 == UserSession.getConfig().getChargeSwitch()) {
                    if("0".equals(book.getChargeMode())){
                        lockView.setVisibility(View.GONE);
                    }else if("1".equals(book.getChargeMode())){
                        // Only chapters whose id is at or past the first charged chapter can be
                        // locked. For example, with a start of "20", chapter 19 stays unlocked and
                        // chapter 20 goes on to the checks below. An empty start value means
                        // nothing is locked.
                        if (!TextUtils.isEmpty(book.getStartChargeChapter()) && chapter.getTextChapter().getChapterId() >= Integer.parseInt(book.getStartChargeChapter())) {
                            // Content already on the device unlocks the chapter whatever the
                            // purchase state.
                            if (isDownloaded || isHasContentBefore) {
                                //已下载
                                lockView.setVisibility(View.GONE);
                            } else {
                                // For these books, the chapter's own fee type decides the lock:
                                // "1" locks and any other value unlocks.
                                if (book.isVt9Book()) {
                                    if("1".equals(chapter.getTextChapter().getFeeType())) {
                                        lockView.setVisibility(View.VISIBLE);
                                    }else {
                                        lockView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // The chapter unlocks only when its own id has a purchase
                                    // record.
                                    if (purchasedChapters != null && purchasedChapters.get("" + chapter.getTextChapter().getChapterId()) != null) {
                                        lockView.setVisibility(View.GONE);
                                    } else {
                                        lockView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            lockView.setVisibility(View.GONE);
                        }
                    }else {
                        // Any charge mode other than "0" and "1", including null, lands here. It
                        // follows the same rules as mode "1" except for the purchase check.
                        if (!TextUtils.isEmpty(book.getStartChargeChapter()) && chapter.getTextChapter().getChapterId() >= Integer.parseInt(book.getStartChargeChapter())) {
                            if (isDownloaded || isHasContentBefore) {
                                //已下载
                                lockView.setVisibility(View.GONE);
                            } else {
                                if (book.isVt9Book()) {
                                    if("1".equals(chapter.getTextChapter().getFeeType())) {
                                        lockView.setVisibility(View.VISIBLE);
                                    }else {
                                        lockView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // In this mode a single purchase record of any chapter unlocks
                                    // every charged chapter.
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
                } else {
                    lockView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lockView.setVisibility(View.GONE);
            }
        }
        if (isPlaying) {
            animationView.setVisibility(View.VISIBLE);
            tvName.setTextColor(playingTextColor);
            Drawable drawable = animationView.getDrawable();
            // Only an AnimationDrawable can be started or stopped. Stopping it when the service is
            // not playing keeps a paused chapter's icon still.
            if(drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
                if (PlayerService.isServicePlaying()) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                }
            }
        } else {
            // Both branches set color and visibility, so a reused row view never keeps the playing
            // style from an earlier binding.
            tvName.setTextColor(normalTextColor);
            animationView.setVisibility(View.GONE);
        }
    }
}
