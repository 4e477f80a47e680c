/*
 * Drives loading a book for reading or listening as a chain of asynchronous callbacks that share
 * this loader's fields. loadText or loadPlay fetches the catalog, CatalogCallback picks a chapter
 * through loadChapterTexts, and ChapterTextCallback delivers its text. In listening mode,
 * loadAudioForChapter then finds the audio chapter, and requestLrc and loadTextForLrc fetch the
 * lrc and each text chapter it spans, one after another. Set the listeners before a load starts,
 * since most callbacks skip a null listener.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.AudioChapterListCallback;
import com.alnedex.hmreader.app.book.callback.AudioPlayCallback;
import com.alnedex.hmreader.app.book.callback.LrcCallback;
import com.alnedex.hmreader.app.book.callback.TextChapterListCallback;
import com.alnedex.hmreader.app.mine.controller.MineNavigator;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.cache.AudioChapterCache;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节加载器
 * 实现流程管理
 *
 * @see ChapterListPresenter
 * @see TextChapterCache
 * @see AudioChapterLoader
 */
public class BookChapterLoader {

    /**
     * The book being loaded, set by loadText, loadPlay or loadAudio and read by the callbacks
     * through this package-private field.
     */
    Book book;
    /**
     * The audio chapter to play. Null means it is taken later from the listen history cache or
     * looked up for the opened text chapter.
     */
    private AudioChapter audioChapter;
    private Context context;
    ChapterListener chapterListener;
    TextLoadListener textListener;
    AudioLoadListener audioListener;
    private TextChapterListCallback catalogListener;
    private AudioChapterListCallback audioCatalogListener;
    private LrcCallback lrcListener;
    private AudioPlayCallback orderListener;

    /**
     * The 1-based chapter position as a string, so "3" selects chapterInfos.get(2). An invalid
     * value makes loadChapterTexts fall back to the book's history or the first chapter.
     */
    private String chapterIndex = null;
    /**
     * Passed unchanged to AudioChapterLoader when the audio chapter has to be looked up.
     */
    private int startIndex = 0;

    /**
     * Text chapters collected for the current lrc, keyed by chapter id. Null means no collection
     * has started, and LrcChaptersCallback relies on that to ignore repeated lrc results.
     */
    SparseArray<TextChapter> textChapters = null;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Text load callbacks still awaited; TextForLrcCallback ignores a result whose callback is no
     * longer listed.
     */
    List<TextChapterCache.ChapterLoadListener> pendingTasks = new ArrayList<>();

    public BookChapterLoader(Context context) {
        this.context = context;
    }

    public BookChapterLoader setOrderInfoListener(TextLoadListener textListener) {
        this.textListener = textListener;
        return this;
    }

    public BookChapterLoader setPlayStartListener(ChapterListener chapterListener) {
        this.chapterListener = chapterListener;
        return this;
    }

    public BookChapterLoader setAudioLoadListener(AudioLoadListener audioListener) {
        this.audioListener = audioListener;
        return this;
    }

    /**
     * Opens the book for reading; audioChapter is cleared so the later steps stay in text mode.
     */
    public BookChapterLoader loadText(Book book, String chapterIndex) {
        this.book = book;
        this.audioChapter = null;
        this.chapterIndex = chapterIndex;
        loadCatalog(true);
        return this;
    }

    /**
     * Opens the book for listening. audioChapter may be null, in which case it is resolved from
     * history or looked up after the text chapter loads.
     */
    public void loadPlay(Book book, AudioChapter audioChapter, String chapterIndex, int startIndex) {
        this.book = book;
        this.chapterIndex = chapterIndex;
        this.audioChapter = audioChapter;
        this.startIndex = startIndex;
        loadCatalog(false);
    }

    private void loadCatalog(boolean isText) {
        if (book == null) {
            return;
        }
        catalogListener = new CatalogCallback(this, isText);
        new ChapterListPresenter(catalogListener).refreshChapters(book);
    }

    /**
     * Chooses which chapter to open and starts loading its text. chapterInfos must hold at least
     * one entry because several fallbacks read get(0); CatalogCallback calls this only with a
     * non-empty list.
     */
    void loadChapterTexts(List<TextChapterInfo> chapterInfos, boolean isText) {
        if (context == null) {
            return;
        }
        TextChapterCache textCache = TextChapterCache.getInstance(context);
        String chapterIndex = null;

        if (isText) {
            if (TextChapter.isValidChapterIndex(this.chapterIndex)) {
                chapterIndex = this.chapterIndex;
            } else {
                chapterIndex = String.valueOf(book.getReadTextChapterId());
                if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                    chapterIndex = chapterInfos.get(0).getChapterIndex();
                }
            }
        } else {
            // In listening mode, a missing audio chapter is fetched from the cache by the last
            // listened id. An audio chapter found either way picks the text chapter through its
            // starting text chapter id.
            if (audioChapter == null) {
                if (book.getListenAudioChapterId() > 0) {
                    audioChapter = AudioChapterCache.getInstance().getChapter(book.getBookId(), book.getListenAudioChapterId());
                }
            }
            if (audioChapter == null) {
                if (TextChapter.isValidChapterIndex(this.chapterIndex)) {
                    chapterIndex = this.chapterIndex;
                } else {
                    chapterIndex = chapterInfos.get(0).getChapterIndex();
                }
            } else {
                int startTextChapterId = audioChapter.getStartTextChapterId();
                chapterIndex = String.valueOf(startTextChapterId);
            }
        }

        // A null index here can only come from the first catalog entry, so a null first index ends
        // in onQueryChapterFailed and nothing loads.
        if (chapterIndex == null) {
            chapterIndex = chapterInfos.get(0).getChapterIndex();
            if (chapterIndex == null) {
                if (textListener != null) {
                    IflyException error = new IflyException("-1", "chapterIndex为空");
                    textListener.onQueryChapterFailed(this, error);
                }
                return;
            }
        }
        // The 1-based index selects the entry at index - 1, so "3" picks chapterInfos.get(2). An
        // unparsable index parses to 0 and asks for position -1.
        TextChapterInfo chapterInfo = ListUtils.getItem(chapterInfos, NumberUtils.parseInt(chapterIndex, 0) - 1);
        int chapterId;
        // When no entry comes back, the first catalog entry supplies both the index and the
        // chapter id.
        if (chapterInfo == null) {
            chapterInfo = chapterInfos.get(0);
            chapterIndex = chapterInfo.getChapterIndex();
            chapterId = chapterInfo.getChapterId();
        } else {
            chapterId = chapterInfo.getChapterId();
        }

        int index = NumberUtils.parseInt(chapterIndex, 0);
        TextChapterCache.ChapterLoadListener textCallback = new ChapterTextCallback(this, isText, chapterInfos, index);
        pendingTasks.add(textCallback);
        Logging.d("jdoe", "加载章节ID:" + chapterId + ", index = " + index);

        TextChapterInfoHelper infoHelper = TextChapterInfoHelper.getInstance();
        TextChapterInfo textChapterInfo = infoHelper.queryChapter(book.getBookId(), book.isVt9Book(), chapterId);

        // An unpaid chapter of a vt9 book needs a logged-in user. The login screen opens only when
        // the context is a BaseActivity, and LoginResultCallback retries this method after a
        // successful login. Otherwise the text cache loads the chapter and reports to
        // ChapterTextCallback.
        if (textChapterInfo != null && book.isVt9Book() && textChapterInfo.isUnpaid() && !UserSession.loggedIn) {
            if (context != null && context instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) context;
                MineNavigator.startForResult(baseActivity, baseActivity, new LoginResultCallback(this, chapterInfos, isText));
            }
        } else {
            textCache.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", index, textCallback);
        }
    }

    OrderInfoListener createOrderListener(boolean isText, List<TextChapterInfo> chapterInfos) {
        return new OrderCallback(this, isText, chapterInfos);
    }

    final void loadAudioCatalog() {
        audioCatalogListener = new AudioCatalogCallback(this);
        new AudioChapterChecker(audioCatalogListener).checkAudio(book);
    }

    /**
     * Goes straight to the lrc step for a known audio chapter; a null book or chapter, or an empty
     * catalog, makes this a no-op.
     */
    public void loadAudio(Book book, AudioChapter audioChapter, List<TextChapterInfo> chapterInfos) {
        if (ListUtils.hasNull(book, audioChapter) || ListUtils.isEmpty(chapterInfos)) {
            return;
        }
        this.book = book;
        requestLrc(audioChapter, chapterInfos);
    }

    /**
     * Finds the audio chapter for an opened text chapter. With none set, TextChapterInfoHelper
     * counts the chapters up to this one and that count goes to AudioChapterLoader together with
     * startIndex. With one set, AudioUrlCallback is invoked at once.
     */
    void loadAudioForChapter(TextChapter textChapter, List<TextChapterInfo> chapterInfos) {
        orderListener = new AudioUrlCallback(this, textChapter, chapterInfos);
        if (audioChapter == null) {
            AudioChapterLoader audioChapterLoader = new AudioChapterLoader(orderListener);
            int toChapterIndex = TextChapterInfoHelper.getInstance().countChaptersUpTo(book.getBookId(), book.isVt9Book(), textChapter.getChapterId());
            audioChapterLoader.loadAudioChapter(book.getBookId(), toChapterIndex, startIndex);
        } else {
            orderListener.onChapterReady(audioChapter);
        }
    }

    void requestLrc(AudioChapter audioChapter, List<TextChapterInfo> chapterInfos) {
        Log.d("jdoe", "正在请求lrc");
        lrcListener = new LrcChaptersCallback(this, audioChapter, chapterInfos);
        new LrcPresenter(lrcListener).loadLrc(audioChapter);
    }

    /**
     * Loads one text chapter of the lrc range per call and chains to the next through
     * TextForLrcCallback and LrcChapterPoster, which calls this again with chapterIndex + 1. For a
     * range of 4 to 6, chapters 4, 5 and 6 load, and the call with 7 delivers them to
     * onAudioTextLoaded. An empty catalog stops the chain without any event.
     */
    void loadTextForLrc(AudioLrc lrc, AudioChapter audioChapter, List<TextChapterInfo> chapterInfos, final int chapterIndex) {
        if (ListUtils.isEmpty(chapterInfos)) {
            return;
        }

        TextChapterCache textCache = TextChapterCache.getInstance(context);
        TextChapterCache.ChapterLoadListener textCallback = new TextForLrcCallback(this, lrc, audioChapter, chapterInfos, chapterIndex);
        pendingTasks.add(textCallback);

        if (chapterIndex <= lrc.getToChapterIndex()) {
            // Stays 0 when no catalog entry parses to chapterIndex.
            int chapterId = 0;
            for (TextChapterInfo chapterInfo : chapterInfos) {
                int index = NumberUtils.parseInt(chapterInfo.getChapterIndex(), -1);
                if (index == chapterIndex) {
                    chapterId = chapterInfo.getChapterId();
                    break;
                }
            }
            Log.d("jdoe", "正在为了lrc而加载文本: id = " + chapterId + ", index = " + chapterIndex);
            textCache.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", chapterIndex, textCallback);
        } else {
            List<TextChapter> chapterList = toOrderedList(textChapters);
            if (audioListener != null) {
                audioListener.onAudioTextLoaded(this, audioChapter, lrc, chapterList);
            }
        }
    }

    /**
     * Builds the list in ascending key order by repeatedly taking the smallest remaining key and
     * removing it, so the given array is empty afterwards. A null array gives an empty list.
     */
    static List<TextChapter> toOrderedList(SparseArray<TextChapter> textChapters) {
        List<TextChapter> textChapterList = new ArrayList<>();
        if (textChapters != null) {
            while (textChapters.size() > 0) {
                int chapterId = Integer.MAX_VALUE;
                for (int i = 0, size = textChapters.size(); i < size; i++) {
                    int j = textChapters.keyAt(i);
                    if (j < chapterId) {
                        chapterId = j;
                    }
                }
                textChapterList.add(textChapters.get(chapterId));
                textChapters.remove(chapterId);
            }
        }
        return textChapterList;
    }

    public interface TextLoadListener {

        /**
         * CatalogCallback passes true here only for a non-empty catalog, and sets error when the
         * catalog is empty or failed.
         */
        void onCatalogLoaded(BookChapterLoader loader, boolean isText, List<TextChapterInfo> chapterInfos, IflyException error);

        void onQueryChapterFailed(BookChapterLoader loader, IflyException error);

        void onChapterContent(BookChapterLoader loader, TextChapter textChapter);

        /**
         * chapterIndex is the 1-based position the text load started with; orderListener continues
         * loading once it is told the purchase outcome.
         */
        void onBuyBook(BookChapterLoader loader, Book book, TextChapter textChapter, int chapterIndex, List<TextChapterInfo> chapterInfos, OrderInfoListener orderListener);

    }

    public interface ChapterListener {

        void onTextChapterStart(BookChapterLoader loader, TextChapter textChapter);

        void onAudioChapterStart(BookChapterLoader loader, AudioChapter audioChapter);

    }

    public interface AudioLoadListener {

        void onAudioLrcFailed(BookChapterLoader loader, IflyException error);

        void onAudioCatalogLoaded(BookChapterLoader loader, List<AudioChapter> audioChapterList);

        void onAudioLrcLoaded(BookChapterLoader loader, final AudioChapter audioChapter, final AudioLrc lrc);

        void onAudioTextLoaded(BookChapterLoader loader, AudioChapter audioChapter, AudioLrc lrc, List<TextChapter> textChapterList);

        void onAudioTextFailed(BookChapterLoader loader, AudioChapter audioChapter, AudioLrc lrc, IflyException error);

    }

    public interface OrderInfoListener {

        void onOrderStart();

        void onOrderSuccess(TextChapter textChapter, OrderChapterInfo orderInfo);

        void onOrderFailure(IflyException error);

        void onOrderFinish();

    }

}
