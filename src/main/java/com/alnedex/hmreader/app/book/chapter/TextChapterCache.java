/*
 * Loads text chapters for reading from three tiers: a small in-memory SparseArray holding one
 * book's chapters, chapter files on disk, and the server through BookApiClient. A single instance,
 * built lazily from the "books" SharedPreferences, tracks which chapter ids of each book have
 * files, and saveState writes that map back as comma-separated lists. loadChapter registers the
 * caller's listener under a bookId:chapterIndex key, then reads the file in LoadChapterTask or
 * fetches it remotely through ChapterFetchCallback. Both paths deliver to the listeners under that
 * key and then drop the key. SaveChapterTask writes fetched chapters to disk and records the id
 * once the write succeeds.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.model.BookApiClient;
import com.alnedex.hmreader.common.cache.BookPurchaseManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.StringEncoder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 采用单例模式
 */
public class TextChapterCache {

    /**
     * Created by the first getInstance call and reused afterwards; the Context passed on later
     * calls is ignored.
     */
    private static TextChapterCache instance;
    /**
     * Per book id, the chapter ids known to have a file on disk; loadChapter reads from file only
     * for ids in this set.
     */
    private ConcurrentHashMap<String, Set<Integer>> loadedChapters = new ConcurrentHashMap<>();
    /**
     * Listeners waiting on a chapter, keyed by bookId:chapterIndex; they are held weakly, so a
     * listener that has been collected is skipped.
     */
    ConcurrentHashMap<String,List<WeakReference<ChapterLoadListener>>> listeners = new ConcurrentHashMap<>();
    /**
     * Recent chapters of a single book keyed by chapter id; cacheChapter keeps them to one book
     * and trims the array once it grows past five entries.
     */
    private SparseArray<TextChapter> chapterCache = new SparseArray<>();
    private BookApiClient chapterModel;
    private ChapterFileStore fileStore;

    private TextChapterCache(Context context) {
        chapterModel = new BookApiClient();
        Map<String, ?> maps = context.getSharedPreferences("books", Context.MODE_PRIVATE).getAll();
        fileStore = ChapterFileStore.getInstance();
        for (String bookId : maps.keySet()) {
            // Each value is a list written by saveState, such as "3,4,7,"; split drops the
            // trailing empty string.
            String[] chapterIds = ((String) maps.get(bookId)).split(",");
            Set<Integer> chapters = new HashSet<>();
            for (String chapterId : chapterIds) {
                try {
                    int id = Integer.parseInt(chapterId);
                    // Ids whose file is found at neither location are dropped, and entries that do
                    // not parse as ints are skipped by the catch.
                    if(fileStore.isChapterCached(bookId, id) || fileStore.hasChapter(bookId, id)){
                        chapters.add(Integer.parseInt(chapterId));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            loadedChapters.put(bookId, chapters);
        }
    }

    public void saveState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("books", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String bookId : loadedChapters.keySet()) {
            Set<Integer> chapters = loadedChapters.get(bookId);
            StringBuilder builder = new StringBuilder();
            // An empty set is written as "", which reads back as one unparsable entry and so as an
            // empty set again.
            for (int chapterId : chapters) {
                builder.append(chapterId).append(",");
            }
            editor.putString(bookId, builder.toString());
        }
        editor.commit();
    }

    public static TextChapterCache getInstance(Context context) {
        if (instance == null) {
            instance = new TextChapterCache(context);
        }
        return instance;
    }

    public void loadChapter(String bookId, String contentId, int chapterId, boolean newBook, String from, int chapterIndex, ChapterLoadListener listener) {
        // The memory cache is keyed by chapter id alone, so the book id check keeps a chapter with
        // the same id from another book from being returned.
        TextChapter chapterCached = chapterCache.get(chapterId);
        if (chapterCached != null && bookId.equals(chapterCached.getBookId())) {
            if (listener != null) {
                listener.onChapterLoaded(chapterCached);
                listener.onLoadFinish();
            }
        } else {
            String key = bookId + ":" + chapterIndex;
            if(listener != null){
                // For a key already in the map, a non-empty list is replaced by this listener
                // alone, so an earlier waiter for the same chapter is not notified; an empty list
                // stays empty.
                if(listeners.containsKey(key)){
                    List<WeakReference<ChapterLoadListener>> chapterLoadListeners = listeners.get(key);
                    if(!ListUtils.isEmpty(chapterLoadListeners)) {
                        chapterLoadListeners.clear();
                        chapterLoadListeners.add(new WeakReference<>(listener));
                    }
                } else {
                    List<WeakReference<ChapterLoadListener>> list = new LinkedList<>();
                    list.add(new WeakReference<>(listener));
                    listeners.put(key, list);
                }
            }
            // After a failed file read, deliverChapter removes the id from this set, so the next
            // request for that chapter goes to the server.
            if (loadedChapters.containsKey(bookId) && loadedChapters.get(bookId).contains(chapterId)) {
                new LoadChapterTask(key).execute(bookId, chapterIndex, chapterId);
            } else {

                // The key and source travel with the callback so the response can notify the
                // listeners under the key and decide how a "6004" failure is reported.
                chapterModel.loadChapter(bookId, contentId, chapterId, newBook, from, chapterIndex, new ChapterFetchCallback(this, listener, chapterId, contentId, bookId, chapterIndex, key, from));
            }
        }
    }

    /**
     * Only chapters with non-blank content are kept. A chapter from a different book than the one
     * at index 0 empties the cache first, so the cache holds one book at a time.
     */
    void cacheChapter(TextChapter chapter) {
        try{
            if (chapter != null && !StringUtils.isBlank(chapter.content())) {
                if (chapterCache != null && chapterCache.size() > 0) {
                    TextChapter firstChapter = chapterCache.valueAt(0);
                    if (!firstChapter.getBookId().equals(chapter.getBookId())) {
                        chapterCache.clear();
                        if (!StringUtils.isBlank(chapter.content())) {
                            chapterCache.put(chapter.getChapterId(), chapter);
                        }
                        return;
                    }
                }
                if (!StringUtils.isBlank(chapter.content())) {
                    chapterCache.put(chapter.getChapterId(), chapter);
                }

                // Past five entries, the entry at the far end from the new chapter is dropped:
                // adding 2 to ids 3..7 removes 7, and adding 8 removes 3. A chapter inserted in
                // the middle removes nothing, so the size can go beyond six.
                if (chapterCache != null && chapterCache.size() > 5) {
                    int min = chapter.getChapterId();
                    int max = chapter.getChapterId();
                    for (int i = 0; i < chapterCache.size(); i++) {
                        int key = chapterCache.keyAt(i);
                        if (key > max) {
                            max = key;
                        }
                        if (key < min) {
                            min = key;
                        }
                    }
                    if (chapter.getChapterId() == min) {
                        chapterCache.remove(max);
                    } else if (chapter.getChapterId() == max) {
                        chapterCache.remove(min);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Callbacks for one chapter request; a memory-cache hit gets only onChapterLoaded and then
     * onLoadFinish, without onLoadStart.
     */
    public interface ChapterLoadListener {
        void onLoadStart();
        void onLoadFinish();
        void onLoadError(IflyException e);
        void onChapterLoaded(TextChapter chapter);
        void onChapterLocked(TextChapter chatper);
        void onOrderRequired(TextChapter chapter);
    }

    /**
     * Reads a saved chapter file off the main thread; onPreExecute and onPostExecute run on the
     * main thread and notify the listeners registered under cacheKey.
     */
    private class LoadChapterTask extends AsyncTask {

        private String cacheKey;
        private String loadBookId;
        private int loadChapterId;

        public LoadChapterTask(String key){
            this.cacheKey = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            List<WeakReference<ChapterLoadListener>> list = listeners.get(cacheKey);
            if(!ListUtils.isEmpty(list)){
                for(WeakReference<ChapterLoadListener> weakReference : list){
                    ChapterLoadListener listener = weakReference.get();
                    if(listener != null){
                        listener.onLoadStart();
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChapterFromFile(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverChapter((TextChapter) o);
        }

        /**
         * Params are bookId, chapterIndex and chapterId in that order, as passed by loadChapter;
         * the file path uses the index, and the returned chapter uses the id.
         */
        protected TextChapter loadChapterFromFile(Object... params) {
            TextChapter chapter = null;
            String bookId = (String) params[0];
            int chapterIndex = (int) params[1];
            int chapterId = (int) params[2];
            loadBookId = bookId;
            loadChapterId = chapterId;
            String path;
            // The cache path is tried first, with a fallback to the path SaveChapterTask uses for
            // paid books.
            if(fileStore.isChapterCached(bookId, chapterIndex)){
                path = fileStore.getChapterCachePath(bookId, chapterIndex);
            } else {
                path = fileStore.getChapterFilePath(bookId, chapterIndex);
            }
            try {
                File file = new File(path);
                if(!file.exists()){
                    String message = "[BLANK_SCREEN]章节文件不存在 bookId = " + bookId + "chapterId = " + chapterId + "\n";
                    throw new Exception(message);
                }
                String content = FileUtils.readDataFromFile(path);
                if(StringUtils.isBlank(content)){
                    throw new Exception("\t[BLANK_SCREEN]章节文件内容为空 bookId = " + bookId + "chapterId = " + chapterId + "\n");
                }
                content = StringEncoder.decode(content);
                Logging.d("AESUtil encrypt", "第"+ chapterId +"章 content = " + content);
                chapter = new TextChapter(content);
                chapter.setBookId(bookId);
                chapter.setChapterId(chapterId);
                chapter.setChapterIndex(String.valueOf(chapterIndex));
            } catch (Throwable e) {
                String message = "\t[BLANK_SCREEN]阅读出现白屏 bookId = " + bookId + "chapterId = " + chapterId + "\n";
                ExceptionHandler.report("BLANK_SCREEN", new Exception(message, e));
                chapter = null;
            }
            return chapter;
        }

        protected void deliverChapter(TextChapter chapter) {
            try{
                // A null chapter means the read failed: the id leaves the saved set, the key is
                // dropped, and each waiting listener gets onLoadError(null) and then onLoadFinish.
                if (chapter == null) {
                    Set<Integer> ids = loadedChapters.get(loadBookId);
                    if (ids != null) {
                        ids.remove(loadChapterId);
                    }
                    List<WeakReference<ChapterLoadListener>> failed = listeners.remove(cacheKey);
                    if (failed != null) {
                        for (WeakReference<ChapterLoadListener> weakReference : failed) {
                            ChapterLoadListener listener = weakReference.get();
                            if (listener != null) {
                                listener.onLoadError(null);
                                listener.onLoadFinish();
                            }
                        }
                    }
                    return;
                }
                if (chapter != null) {
                    if (loadedChapters != null) {
                        // A chapter whose decoded text is blank is not delivered; its id is
                        // dropped from the saved set, and its listeners stay registered.
                        if (StringUtils.isBlank(chapter.content())) {
                            loadedChapters.get(chapter.getBookId()).remove(chapter.getChapterId());
                        } else {
                            try{
                                if (listeners != null) {
                                    List<WeakReference<ChapterLoadListener>> list = listeners.get(cacheKey);
                                    if (list != null) {
                                        for(WeakReference<ChapterLoadListener> weakReference : list){
                                            ChapterLoadListener listener = weakReference.get();
                                            if(listener != null) {
                                                listener.onChapterLoaded(chapter);
                                                listener.onLoadFinish();
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The key is removed even if a listener threw; only after that is the
                            // chapter put in the memory cache.
                            listeners.remove(cacheKey);
                            cacheChapter(chapter);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * Writes a fetched chapter to disk in the background and records its id in loadedChapters on
     * success; ChapterFetchCallback starts it with the chapter as its only parameter.
     */
    class SaveChapterTask extends AsyncTask {

        private TextChapter chapter;

        @Override
        protected Object doInBackground(Object[] params) {
            return writeChapter(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onChapterSaved((Boolean) o);
        }

        protected Boolean writeChapter(Object... params) {
            chapter = (TextChapter) params[0];
            try {

                if(!StringUtils.isBlank(chapter.htmlText())){
                    Logging.d("TTS_PAY", chapter.getChapterId() + " chapter ："+ chapter.htmlText());
                    // Paid books are written to the file path and others to the cache path, both
                    // keyed by chapter index; an index that does not parse as an int makes the
                    // catch skip the write.
                    if(BookPurchaseManager.getInstance().isPaidBook(chapter.getBookId())) {
                        FileUtils.writeDataToFile(fileStore.getChapterFilePath(chapter.getBookId(), Integer.parseInt(chapter.getChapterIndex())), StringEncoder.encode(chapter.htmlText()));
                    } else {
                        FileUtils.writeDataToFile(fileStore.getChapterCachePath(chapter.getBookId(), Integer.parseInt(chapter.getChapterIndex())), StringEncoder.encode(chapter.htmlText()));
                    }
                    return true;
                }
                Logging.d("TTS_PAY", chapter.getChapterId() + " chapter没有内容不缓存 ："+ "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onChapterSaved(Boolean result) {
            // The id is recorded on the main thread after a successful write, so from then on
            // loadChapter reads this chapter from file.
            if (chapter != null && result && !StringUtils.isBlank(chapter.content())) {
                if (loadedChapters.containsKey(chapter.getBookId())) {
                    loadedChapters.get(chapter.getBookId()).add(chapter.getChapterId());
                } else {
                    Set<Integer> chapters = new HashSet<>();
                    chapters.add(chapter.getChapterId());
                    loadedChapters.put(chapter.getBookId(), chapters);
                }
            }
        }
    }
}
