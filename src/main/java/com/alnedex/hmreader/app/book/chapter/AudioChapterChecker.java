/*
 * Decides whether a book's audio chapter list must be fetched from the server or can be served
 * from the local audio chapter cache, and reports the outcome to a weakly held callback. A book
 * without audio gets an error with a null exception and then a load-end notice. A stale cache on a
 * connected device starts a catalog fetch. Any other case delivers the cached chapters
 * synchronously, between load-start and load-end notices.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.callback.AudioChapterListCallback;
import com.alnedex.hmreader.app.book.model.AudioChapterRepository;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.AudioChapterCache;

import java.lang.ref.WeakReference;

public class AudioChapterChecker {

  private AudioChapterRepository model;
  /**
   * The view is held weakly so this checker does not keep it alive; callers check get() before
   * notifying.
   */
  WeakReference<AudioChapterListCallback> viewRef;

  public AudioChapterChecker(AudioChapterListCallback callback) {
    viewRef = new WeakReference<>(callback);
    model = new AudioChapterRepository();
  }

  public void checkAudio(Book book) {
    //没有audio
    if(book == null || !book.hasAudio()) {
      AudioChapterListCallback view = viewRef == null ? null : viewRef.get();
      if(view != null) {
        view.onChapterListError(null);
        view.onChapterListLoadEnd();
      }
    } else {
      // Example: latest 0 with cache 0 fetches, latest 120 with cache 100 fetches, latest 100 with
      // cache 100 reads the cache; offline devices always read the cache, even when it is stale.
      long count = AudioChapterCache.getInstance().getChapterCount(book.getBookId());
      // fetch the catalog only when the cache is outdated and the network is available
      if (((book.getAudioLatestChapterCount() == 0 && count == 0)
          || book.getAudioLatestChapterCount() > count)
          && IflyHelper.isConnectNetwork(HMApp.getApp())) {
        // Page 1 with a page size of 10000 asks for the whole catalog in one request.
        model.fetchCatalog(book.getBookId(), 1, 10000,
            new com.alnedex.hmreader.app.book.chapter.AudioChapterListCallback(this, book));
      } else {
        if (viewRef != null && viewRef.get() != null) {
          viewRef.get().onChapterListLoadStart();
          // A failing cache read becomes onChapterListError, and onChapterListLoadEnd still
          // follows.
          try {
            viewRef.get().onChaptersLoaded(AudioChapterCache.getInstance().getChapters(book.getBookId()));
          } catch (Exception ex) {
            ex.printStackTrace();
            viewRef.get().onChapterListError(IflyException.getException(ex));
          }
          viewRef.get().onChapterListLoadEnd();
        }
      }
    }
  }

}
